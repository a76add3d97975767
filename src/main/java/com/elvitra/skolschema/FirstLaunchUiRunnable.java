/*
 * UI-thread follow-up to FirstLaunchLoadRunnable: when both school and restaurant data are loaded
 * it opens the source dialog in first-launch mode; otherwise it shows a retry snackbar that starts
 * the background task again.
 */
package com.elvitra.skolschema;

import android.os.Bundle;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

class FirstLaunchUiRunnable implements Runnable {
    final FirstLaunchLoadRunnable task;
    
    FirstLaunchUiRunnable(final FirstLaunchLoadRunnable task) {
        this.task = task;
    }
    
    public void run() {
        if (SchoolManager.isLoaded() && RestaurantMenuManager.isLoaded()) {
            if (MainActivity.snackbar != null) {
                MainActivity.snackbar.dismiss();
            }
            MainActivity.needsSync = true;
            // dialogShowing keeps a second source dialog from opening if this runs again.
            if (!this.task.activity.dialogShowing.get()) {
                final SourceDialogFragment sourceDialogFragment = new SourceDialogFragment();
                final Bundle args = new Bundle();
                args.putBoolean("firstLaunch", true);
                args.putInt("signatureMode", 0);
                args.putString("appTheme", MainActivity.defaultPrefs.getString("app_theme", "STANDARD"));
                sourceDialogFragment.setArguments(args);
                try {
                    sourceDialogFragment.show(this.task.activity.getSupportFragmentManager(), "source");
                    // Marked only after show returns, so a failed show leaves the flag clear and a
                    // retry can open the dialog.
                    this.task.activity.dialogShowing.set(true);
                }
                catch (IllegalStateException e) {
                    Common.logException(e);
                    MainActivity.snackbar = Common.showSnackbarWithAction(this.task.activity.findViewById(R.id.container), this.task.activity.getString(R.string.unknown_error), Snackbar.LENGTH_INDEFINITE, true, this.task.activity.getString(R.string.try_again), new FirstLaunchDialogRetryListener(this));
                }
            }
        }
        else {
            // Hides the loading indicator; the indefinite snackbar says no network when none is
            // available, else a fetch error.
            this.task.activity.findViewById(R.id.main_loading).setVisibility(View.GONE);
            MainActivity.snackbar = Common.showSnackbarWithAction(this.task.activity.findViewById(R.id.container), this.task.activity.getString((!Helpers.isNetworkAvailable(this.task.context)) ? R.string.no_network : R.string.data_fetch_error), Snackbar.LENGTH_INDEFINITE, true, this.task.activity.getString(R.string.try_again), new FirstLaunchLoadRetryListener(this));
        }
    }
}

/*
 * UI-thread end of a reload: with both data sets loaded it dismisses any error snackbar and sets
 * up the pagers; otherwise it hides the spinner and shows an indefinite snackbar whose Try again
 * calls startLoading.
 */
package com.elvitra.skolschema;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

class LoadingUiRunnable implements Runnable {
    final LoadingRunnable task;

    LoadingUiRunnable(final LoadingRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (SchoolManager.isLoaded() && RestaurantMenuManager.isLoaded()) {
            if (MainActivity.snackbar != null) {
                MainActivity.snackbar.dismiss();
            }
            this.task.activity.setUpPagers();
        } else {
            this.task.activity.findViewById(R.id.main_loading).setVisibility(View.GONE);
            // The message says no network when none is available, else a fetch error.
            MainActivity.snackbar = Common.showSnackbarWithAction(this.task.activity.findViewById(R.id.container), this.task.activity.getString((!Helpers.isNetworkAvailable(this.task.context)) ? R.string.no_network : R.string.data_fetch_error), Snackbar.LENGTH_INDEFINITE, true, this.task.activity.getString(R.string.try_again), new LoadingRetryListener(this));
        }
    }
}

/*
 * Runs on a background thread. It clears the school spinner, reloads schools and restaurants
 * through SchoolManager and RestaurantMenuManager, and waits out a minimum display time. Then it
 * posts RefreshSpinnerRunnable, which repopulates the spinner and dismisses the progress dialog.
 */
package com.elvitra.skolschema;

import android.app.Activity;
import android.app.ProgressDialog;

class SchoolUpdateRunnable implements Runnable {
    final ReloadClickListener outer;
    final Activity activity;
    final ProgressDialog progressDialog;

    SchoolUpdateRunnable(ReloadClickListener outer, Activity activity, ProgressDialog progressDialog) {
        this.outer = outer;
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        try {
            // Spinner changes are posted to the UI thread because this code runs on a worker
            // thread.
            this.activity.runOnUiThread(new ClearSpinnerRunnable(this));
            long minTime = System.currentTimeMillis();
            SchoolManager.load(this.activity, true, false);
            RestaurantMenuManager.fetchRestaurants(this.activity, true, false);
            long advanceTime = System.currentTimeMillis() - minTime;
            // Keep the progress dialog visible for at least 1.5 seconds.
            if (advanceTime < 1500) {
                try {
                    // Example: loads taking 400 ms sleep for 1100 ms, and loads taking 2000 ms do
                    // not sleep.
                    Thread.sleep(1500 - advanceTime);
                } catch (Exception ex) {
                    Common.logException(ex);
                }
            }
            this.activity.runOnUiThread(new RefreshSpinnerRunnable(SchoolUpdateRunnable.this));
        } catch (Exception ex) {
            Common.logException(ex);
        }
    }
}

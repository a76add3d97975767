package com.elvitra.skolschema;

import android.content.Context;

class FirstLaunchLoadRunnable implements Runnable {
    final MainActivity activity;
    final Context val$context;
    final boolean val$refresh;
    
    FirstLaunchLoadRunnable(final MainActivity act, final Context val$context, final boolean val$refresh) {
        this.activity = act;
        this.val$context = val$context;
        this.val$refresh = val$refresh;
    }

    /**
     * Loads both data sets off the UI thread, then the UI step chooses between the dialog and an
     * error.
     */
    public void run() {
        SchoolManager.reload(this.val$context, this.val$refresh);
        RestaurantMenuManager.loadRestaurants(this.val$context, this.val$refresh);
        this.activity.runOnUiThread(new FirstLaunchUiRunnable(this));
    }
}

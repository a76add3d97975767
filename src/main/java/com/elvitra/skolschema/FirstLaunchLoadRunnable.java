/*
 * Worker-thread step of first launch: reloads school and restaurant data, then posts
 * FirstLaunchUiRunnable to the UI thread, which reads this object's activity, context and refresh
 * for its retries.
 */
package com.elvitra.skolschema;

import android.content.Context;

class FirstLaunchLoadRunnable implements Runnable {
    final MainActivity activity;
    final Context context;
    final boolean refresh;
    
    FirstLaunchLoadRunnable(final MainActivity act, final Context context, final boolean refresh) {
        this.activity = act;
        this.context = context;
        this.refresh = refresh;
    }

    public void run() {
        SchoolManager.reload(this.context, this.refresh);
        RestaurantMenuManager.loadRestaurants(this.context, this.refresh);
        this.activity.runOnUiThread(new FirstLaunchUiRunnable(this));
    }
}

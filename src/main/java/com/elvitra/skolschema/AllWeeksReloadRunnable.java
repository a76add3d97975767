/*
 * Calls SchoolManager.reload and RestaurantMenuManager.loadRestaurants, both with false, then
 * hands itself to an AllWeeksDrawRunnable on the UI thread.
 */
package com.elvitra.skolschema;

import androidx.fragment.app.FragmentActivity;

class AllWeeksReloadRunnable implements Runnable {
    final FragmentActivity activity;
    final boolean drawTabs;
    final boolean drawWeek;
    final boolean reloadAll;
    
    AllWeeksReloadRunnable(final FragmentActivity activity, final boolean drawWeek, final boolean drawTabs, final boolean reloadAll) {
        this.activity = activity;
        this.drawWeek = drawWeek;
        this.drawTabs = drawTabs;
        this.reloadAll = reloadAll;
    }
    
    public void run() {
        SchoolManager.reload(this.activity, false);
        RestaurantMenuManager.loadRestaurants(this.activity, false);
        // The draw event is posted only after both loads return, and it carries the flags given to
        // the constructor.
        this.activity.runOnUiThread(new AllWeeksDrawRunnable(this));
    }
}

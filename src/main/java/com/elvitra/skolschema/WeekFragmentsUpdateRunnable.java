/*
 * Runs on the main thread after WeekMenuLoadRunnable posts it. It asks the activity to update its
 * week fragments for the selected tab, using the load's reload and redraw flags. Only if that call
 * returns true does it start WeekMenuFetchRunnable on a new thread.
 */
package com.elvitra.skolschema;

import android.os.Handler;

class WeekFragmentsUpdateRunnable implements Runnable {
    final WeekMenuLoadRunnable task;
    final int offset;
    final int selectedTab;
    final int week;
    /**
     * The fetch posts its results through this handler, so the results come back to the same
     * main-looper queue.
     */
    final Handler handler;

    WeekFragmentsUpdateRunnable(final WeekMenuLoadRunnable task, final int selectedTab, final int offset, final int week, final Handler handler) {
        this.task = task;
        this.selectedTab = selectedTab;
        this.offset = offset;
        this.week = week;
        this.handler = handler;
    }

    public void run() {
        if (!this.task.activity.updateWeekFragments(this.selectedTab, this.task.reloadWeeks, this.task.redrawTabs, this.task.redrawWeeks)) {
            return;
        }
        new Thread(new WeekMenuFetchRunnable(this)).start();
    }
}

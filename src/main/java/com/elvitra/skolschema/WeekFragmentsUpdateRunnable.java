package com.elvitra.skolschema;

import android.os.Handler;

class WeekFragmentsUpdateRunnable implements Runnable {
    final WeekMenuLoadRunnable task;
    final int val$offset;
    final int val$selectedTab;
    final int val$week;
    final Handler val$handler;

    /**
     * The constructor takes selectedTab before offset, unlike the field order; keep callers in
     * step.
     */
    WeekFragmentsUpdateRunnable(final WeekMenuLoadRunnable task, final int val$selectedTab, final int val$offset, final int val$week, final Handler val$handler) {
        this.task = task;
        this.val$selectedTab = val$selectedTab;
        this.val$offset = val$offset;
        this.val$week = val$week;
        this.val$handler = val$handler;
    }

    /**
     * Runs on the main thread. Menus are fetched only if updateWeekFragments returns true, and on
     * a new thread so this thread is not blocked.
     */
    public void run() {
        if (!this.task.activity.updateWeekFragments(this.val$selectedTab, this.task.val$reloadWeeks, this.task.val$redrawTabs, this.task.val$redrawWeeks)) {
            return;
        }
        new Thread(new WeekMenuFetchRunnable(this)).start();
    }
}

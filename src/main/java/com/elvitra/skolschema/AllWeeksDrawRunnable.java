/*
 * Posts a MainActivity.SDrawEvent on the default EventBus with the week, tabs and reload-all flags
 * copied from the reload task.
 */
package com.elvitra.skolschema;

import org.greenrobot.eventbus.EventBus;

class AllWeeksDrawRunnable implements Runnable {
    final AllWeeksReloadRunnable task;

    AllWeeksDrawRunnable(final AllWeeksReloadRunnable task) {
        this.task = task;
    }

    public void run() {
        EventBus.getDefault().post(new MainActivity.SDrawEvent(this.task.drawWeek, this.task.drawTabs, this.task.reloadAll));
    }
}

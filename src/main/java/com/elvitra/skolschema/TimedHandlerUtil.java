/*
 * Schedules one fixed Runnable on a Handler after a delay. restart first removes every pending
 * post of it, so repeated calls leave only the latest one pending.
 */
package com.elvitra.skolschema;

import android.os.Handler;

public class TimedHandlerUtil {

    private Runnable task;
    private Handler handler;

    public TimedHandlerUtil(Runnable runnable, Handler handler) {
        this.task = runnable;
        this.handler = handler;
    }

    public void restart(long delay) {
        cancel();
        schedule(delay);
    }

    public void schedule(long delay) {
        handler.postDelayed(task, delay);
    }

    public void cancel() {
        handler.removeCallbacks(task);
    }
}

/*
 * Snackbar retry for a failed first-launch source dialog: it reruns the background task with the
 * original task's context and refresh flag.
 */
package com.elvitra.skolschema;

import android.view.View;

class FirstLaunchDialogRetryListener implements View.OnClickListener {
    final FirstLaunchUiRunnable parent;

    FirstLaunchDialogRetryListener(final FirstLaunchUiRunnable parent) {
        this.parent = parent;
    }

    public void onClick(final View view) {
        this.parent.task.activity.startBackgroundTask(this.parent.task.context, this.parent.task.refresh);
    }
}

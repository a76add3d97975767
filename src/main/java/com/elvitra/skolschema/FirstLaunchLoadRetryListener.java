/*
 * Snackbar retry for a failed first-launch data load: it starts the background task again with the
 * original context and refresh flag.
 */
package com.elvitra.skolschema;

import android.view.View;

class FirstLaunchLoadRetryListener implements View.OnClickListener {
    final FirstLaunchUiRunnable parent;

    FirstLaunchLoadRetryListener(final FirstLaunchUiRunnable parent) {
        this.parent = parent;
    }

    public void onClick(final View view) {
        this.parent.task.activity.startBackgroundTask(this.parent.task.context, this.parent.task.refresh);
    }
}

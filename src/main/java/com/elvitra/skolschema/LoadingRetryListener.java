/*
 * Snackbar retry for a failed reload: calls startLoading again with the original LoadingRunnable's
 * context and refresh flag.
 */
package com.elvitra.skolschema;

import android.view.View;

class LoadingRetryListener implements View.OnClickListener {
    final LoadingUiRunnable parent;

    LoadingRetryListener(final LoadingUiRunnable parent) {
        this.parent = parent;
    }

    public void onClick(final View view) {
        this.parent.task.activity.startLoading(this.parent.task.context, this.parent.task.refresh);
    }
}

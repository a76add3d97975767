package com.elvitra.skolschema;

import android.view.View;

/**
 * Retry action for a failed load: reruns it with the same context and refresh flag.
 */
class MainActivity$21$1$1 implements View.OnClickListener {
    final MainActivity$21$1 parent;

    MainActivity$21$1$1(final MainActivity$21$1 parent) {
        this.parent = parent;
    }

    public void onClick(final View view) {
        this.parent.task.activity.startLoading(this.parent.task.val$context, this.parent.task.val$refresh);
    }
}

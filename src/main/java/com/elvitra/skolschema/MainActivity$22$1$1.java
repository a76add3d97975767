package com.elvitra.skolschema;

import android.view.View;

class MainActivity$22$1$1 implements View.OnClickListener {
    final MainActivity$22$1 parent;

    MainActivity$22$1$1(final MainActivity$22$1 parent) {
        this.parent = parent;
    }

    /**
     * Retry after the source dialog could not be shown: restarts the background task.
     */
    public void onClick(final View view) {
        this.parent.task.activity.startBackgroundTask(this.parent.task.val$context, this.parent.task.val$refresh);
    }
}

package com.elvitra.skolschema;

import android.view.View;

class MainActivity$22$1$2 implements View.OnClickListener {
    final MainActivity$22$1 parent;

    MainActivity$22$1$2(final MainActivity$22$1 parent) {
        this.parent = parent;
    }

    /**
     * Retry after a failed load: restarts the background task with the same arguments.
     */
    public void onClick(final View view) {
        this.parent.task.activity.startBackgroundTask(this.parent.task.val$context, this.parent.task.val$refresh);
    }
}

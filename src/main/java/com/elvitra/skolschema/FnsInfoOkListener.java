/*
 * Handles OK on the one-time information dialog by clearing the first_time_fns preference, so
 * FnsLoginRunnable skips the notice later, then runs the login step.
 */
package com.elvitra.skolschema;

import android.content.DialogInterface;

class FnsInfoOkListener implements DialogInterface.OnClickListener {
    final FnsInfoRunnable outer;

    FnsInfoOkListener(FnsInfoRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.outer.preferences.edit().putBoolean("first_time_fns", false).apply();
        this.outer.onContinue.run();
    }
}

/*
 * Shows a non-cancelable information dialog before the first login. Its OK button hands the
 * preferences and onContinue to FnsInfoOkListener, which clears the first-time flag and then runs
 * onContinue, the login dialog.
 */
package com.elvitra.skolschema;

import android.content.SharedPreferences;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

class FnsInfoRunnable implements Runnable {
    final FnsLoginRunnable outer;
    final SharedPreferences preferences;
    final Runnable onContinue;

    FnsInfoRunnable(FnsLoginRunnable outer, SharedPreferences preferences, Runnable onContinue) {
        this.outer = outer;
        this.preferences = preferences;
        this.onContinue = onContinue;
    }

    @Override
    public void run() {
        try {
            new MaterialAlertDialogBuilder(this.outer.outer.outer.outer.fragment.getContext())
                    .setTitle(R.string.information)
                    .setMessage(R.string.login_fns_info)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok_once, new FnsInfoOkListener(FnsInfoRunnable.this))
                    .create().show();
            // busy is raised while the notice is up; the login callbacks clear it later.
            this.outer.outer.outer.outer.fragment.busy.set(true);
        } catch (Exception ex) {
            Common.logException(ex);
            // If the dialog cannot be built or shown, the spinners are re-enabled through
            // setSpinnersEnabled so the form can be used again.
            this.outer.outer.outer.outer.fragment.setSpinnersEnabled(true, false, this.outer.outer.outer.outer.countySpinner, this.outer.outer.outer.outer.schoolSpinner, this.outer.outer.outer.outer.modeSpinner, this.outer.outer.outer.outer.optionSpinner);
        }
    }
}

/*
 * Re-enables the dialog's spinners on the UI thread after the login step throws, using the same
 * setSpinnersEnabled(true, false, ...) call as the other recovery paths.
 */
package com.elvitra.skolschema;

class ResetSpinnersRunnable implements Runnable {
    final FnsLoginRunnable outer;

    ResetSpinnersRunnable(FnsLoginRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.outer.outer.outer.fragment.setSpinnersEnabled(true, false, this.outer.outer.outer.outer.countySpinner, this.outer.outer.outer.outer.schoolSpinner, this.outer.outer.outer.outer.modeSpinner, this.outer.outer.outer.outer.optionSpinner);
    }
}

/*
 * Attaches a CountySelectionListener to the county spinner, so each county choice refreshes the
 * school list and the OK button.
 */
package com.elvitra.skolschema;

class CountyListenerRunnable implements Runnable {
    final SourceDialogShowListener outer;

    CountyListenerRunnable(SourceDialogShowListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.countySpinner.setOnItemSelectedListener(new CountySelectionListener(this));
    }
}

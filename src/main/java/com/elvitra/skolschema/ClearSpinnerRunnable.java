/*
 * Clears the school spinner's items on the UI thread when a school reload starts, and logs any
 * exception instead of letting it propagate.
 */
package com.elvitra.skolschema;

class ClearSpinnerRunnable implements Runnable {
    final SchoolUpdateRunnable outer;

    ClearSpinnerRunnable(SchoolUpdateRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        try {
            this.outer.outer.outer.outer.schoolSpinner.clearItems();
        } catch(Exception ex) {
            Common.logException(ex);
        }
    }
}

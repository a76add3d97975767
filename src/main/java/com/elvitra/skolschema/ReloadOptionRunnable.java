/*
 * Refreshes the OK button state and gives the school spinner a reload button whose click is
 * handled by ReloadClickListener.
 */
package com.elvitra.skolschema;

class ReloadOptionRunnable implements Runnable {
    final SourceDialogShowListener outer;

    ReloadOptionRunnable(SourceDialogShowListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // The OK state is computed from all four spinners and the type field.
        this.outer.fragment.updateOkButton(this.outer.alertDialog, this.outer.countySpinner, this.outer.schoolSpinner, this.outer.modeSpinner, this.outer.optionSpinner, this.outer.typeEditText);


        this.outer.schoolSpinner.setPositiveButton(this.outer.fragment.getString(R.string.action_reload), new ReloadClickListener(this));
    }
}

/*
 * Finishes a school reload on the UI thread: it dismisses the progress dialog, restores
 * cancelability and refills the school spinner with the current county's schools.
 */
package com.elvitra.skolschema;

class RefreshSpinnerRunnable implements Runnable {
    final SchoolUpdateRunnable outer;

    RefreshSpinnerRunnable(SchoolUpdateRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        try {
            this.outer.progressDialog.dismiss();
            // The dialog becomes cancelable again except on first launch, undoing the
            // setCancelable(false) applied when the reload began.
            this.outer.outer.outer.outer.alertDialog.setCancelable(!this.outer.outer.outer.outer.fragment.firstLaunch);
            // If the dialog was closed during the reload, the spinner is left as it is.
            if (this.outer.outer.outer.outer.alertDialog.isShowing()) {
                this.outer.outer.outer.outer.schoolSpinner.setSelection(0);
                this.outer.outer.outer.outer.fragment.fillSchoolSpinner(this.outer.outer.outer.outer.schoolSpinner, this.outer.activity, SchoolManager.getSchoolsByType(this.outer.outer.outer.outer.fragment.getContext(), this.outer.outer.outer.outer.fragment.countyCode));
                this.outer.outer.outer.outer.schoolSpinner.refreshItems();
            }
        } catch(Exception ex) {
            Common.logException(ex);
        }
    }
}

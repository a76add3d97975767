/*
 * Starts a school list reload when the reload button is pressed. It makes the dialog
 * non-cancelable, shows an indeterminate progress dialog, and runs SchoolUpdateRunnable on a new
 * thread. That runnable later dismisses the progress dialog through RefreshSpinnerRunnable.
 */
package com.elvitra.skolschema;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

class ReloadClickListener implements DialogInterface.OnClickListener {
    final ReloadOptionRunnable outer;

    ReloadClickListener(ReloadOptionRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This is set before the try block; RefreshSpinnerRunnable restores cancelability after
        // the reload.
        this.outer.outer.alertDialog.setCancelable(false);
        try {
            final FragmentActivity activity = this.outer.outer.fragment.getActivity();
            final ProgressDialog progressDialog = ProgressDialog.show(activity,
                    this.outer.outer.fragment.getString(R.string.please_wait),
                    this.outer.outer.fragment.getString(R.string.updating_schools),
                    true);
            Thread t = new Thread(new SchoolUpdateRunnable(this, activity, progressDialog));
            t.start();
        } catch (Exception ex) {
            Common.logException(ex);
        }
    }
}

/*
 * Builds the login dialog through LoginManager with the theme style FnsLoginRunnable chose, held
 * here as index, and stores it in the static activeDialog. busy is raised only when a dialog was
 * actually created and shown.
 */
package com.elvitra.skolschema;

class LoginDialogRunnable implements Runnable {
    final FnsLoginRunnable outer;
    final int index;

    LoginDialogRunnable(FnsLoginRunnable outer, int index) {
        this.outer = outer;
        this.index = index;
    }

    @Override
    public void run() {
        SourceDialogFragment.activeDialog = LoginManager.createLoginDialog(this.outer.outer.outer.outer.fragment.getActivity(), new LoginDialogCallback(this), this.index);
        if (SourceDialogFragment.activeDialog != null) {
            SourceDialogFragment.activeDialog.show();
            this.outer.outer.outer.outer.fragment.busy.set(true);
        }
    }
}

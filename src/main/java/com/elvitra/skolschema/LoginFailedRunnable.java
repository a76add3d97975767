/*
 * Shows a failed login's message on the UI thread, passing the fragment's busy flag to
 * LoginManager.showLoginError with it.
 */
package com.elvitra.skolschema;

class LoginFailedRunnable implements Runnable {
    final LoginDialogCallback outer;
    final String message;

    LoginFailedRunnable(LoginDialogCallback outer, String message) {
        this.outer = outer;
        this.message = message;
    }

    @Override
    public void run() {
        LoginManager.showLoginError(this.outer.outer.outer.outer.outer.outer.fragment.getContext(), this.message, this.outer.outer.outer.outer.outer.outer.fragment.busy);
    }
}

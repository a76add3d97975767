/*
 * Receives the login dialog's outcome. Cancelling resets the school spinner to row 0, re-enables
 * the spinners and clears busy. Success stores the result through performLogin and then runs
 * onSuccess. Failure queues the error message and then also runs onSuccess.
 */
package com.elvitra.skolschema;

class LoginDialogCallback implements LoginManager.LoginDialogListener {
    final LoginDialogRunnable outer;

    LoginDialogCallback(LoginDialogRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onLoginCancelled() {
        // The reset is skipped when the spinner or activity is missing, but busy is still cleared
        // below.
        if (this.outer.outer.outer.outer.outer.schoolSpinner != null && this.outer.outer.outer.outer.outer.fragment.getActivity() != null) {
            this.outer.outer.outer.outer.outer.schoolSpinner.setSelection(0);
            this.outer.outer.outer.outer.outer.fragment.setSpinnersEnabled(true, false, this.outer.outer.outer.outer.outer.countySpinner, this.outer.outer.outer.outer.outer.schoolSpinner, this.outer.outer.outer.outer.outer.modeSpinner, this.outer.outer.outer.outer.outer.optionSpinner);
        }
        this.outer.outer.outer.outer.outer.fragment.busy.set(false);
    }

    @Override
    public void onLoginSuccess(final String result) {
        // The account is kept and busy cleared before the school's data loads.
        final SourceDialogFragment fragment = this.outer.outer.outer.outer.outer.fragment;
        // Both runnables go through runOnUiThread in this order, so performLogin, which receives
        // the busy flag, runs before onSuccess.
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.performLogin(fragment.getContext(), result, fragment.busy);
            }
        });
        fragment.getActivity().runOnUiThread(this.outer.outer.onSuccess);
    }

    @Override
    public void onLoginFailed(String message) {
        // The error runnable is queued before onSuccess, so the message is shown first.
        this.outer.outer.outer.outer.outer.fragment.getActivity().runOnUiThread(new LoginFailedRunnable(this, message));
        this.outer.outer.outer.outer.outer.fragment.getActivity().runOnUiThread(this.outer.outer.onSuccess);
    }
}

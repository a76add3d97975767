/*
 * Decides how the selection goes on once login state is known. If LoginManager already reports a
 * login, onSuccess is posted to the UI thread. Otherwise a login dialog is prepared and posted,
 * preceded by the information dialog while first_time_fns is still true. Each UI step goes through
 * runOnUiThread, and any exception ends in ResetSpinnersRunnable.
 */
package com.elvitra.skolschema;

import android.content.Context;
import android.content.SharedPreferences;

class FnsLoginRunnable implements Runnable {
    final SchoolSelectionListener outer;
    final Runnable onSuccess;

    FnsLoginRunnable(SchoolSelectionListener outer, Runnable onSuccess) {
        this.outer = outer;
        this.onSuccess = onSuccess;
    }

    @Override
    public void run() {
        try {
            if (LoginManager.isLoggedIn(this.outer.outer.outer.fragment.getContext(), true)) {
                this.outer.outer.outer.fragment.getActivity().runOnUiThread(this.onSuccess);
            } else {
                // Any theme other than the dark dialog theme falls back to the default dialog
                // theme, so only these two styles reach the login dialog.
                int theme = this.outer.outer.outer.themeRes;
                if (theme == R.style.DialogTheme_Dark) {
                    theme = R.style.DialogTheme_Dark;
                } else {
                    theme = R.style.DialogTheme;
                }
                LoginDialogRunnable toRun = new LoginDialogRunnable(FnsLoginRunnable.this, theme);
                // Without a context, neither dialog is shown and onSuccess is not run.
                if (this.outer.outer.outer.fragment.getContext() != null) {
                    SharedPreferences preferences = this.outer.outer.outer.fragment.getContext().getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
                    // Show the information dialog before the first login.
                    if (preferences.getBoolean("first_time_fns", true)) {
                        // The login dialog is passed as onContinue, so it opens only after the
                        // information dialog's OK is pressed.
                        this.outer.outer.outer.fragment.getActivity().runOnUiThread(new FnsInfoRunnable(FnsLoginRunnable.this, preferences, toRun));
                    } else {
                        this.outer.outer.outer.fragment.getActivity().runOnUiThread(toRun);
                    }
                }
            }
        } catch (Exception ex) {
            Common.logException(ex);
            this.outer.outer.outer.fragment.getActivity().runOnUiThread(new ResetSpinnersRunnable(FnsLoginRunnable.this));
        }
    }
}

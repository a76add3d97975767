package com.elvitra.skolschema;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sign-in to FNS Stockholm. The session is the SMSESSION cookie the login pages set on
 * .stockholm.se; it lives in the WebView cookie store, which the HTTP clients share through
 * WebviewCookieHandler. The account entered in the login form is kept encrypted (prefs "a": v1 user,
 * v2 password) so an expired session can be renewed without the dialog.
 */
public class LoginManager {

    static final String LOGIN_URL = "https://login001.stockholm.se/siteminderagent/forms/aelever.jsp?SMAUTHREASON=0&SMAGENTNAME=login001-ext.stockholm.se&SMQUERYDATA=null&TARGET=-SM-https://fns.stockholm.se/ng/timetable/timetable-viewer/fns.stockholm.se/";
    static final String LOGIN_POST_URL = "https://login001.stockholm.se/siteminderagent/forms/login.fcc";
    static final String CHECK_URL = "https://fns.stockholm.se/ng/timetable/timetable-viewer/fns.stockholm.se/";
    private static final String SESSION_COOKIE = "SMSESSION=";
    private static final byte[] KEY = "fns-account-v1".getBytes(StandardCharsets.UTF_8);

    public static String username = null;
    public static String password = null;

    /**
     * Every method has an empty default, as each caller listens only for what it needs.
     * onLoginSuccess runs on a worker thread with the fields of the last form the page sent (JSON
     * array of {name, value}, or null).
     */
    public interface LoginDialogListener {
        default void onLoginSuccess(String result) {
        }

        default void onLoginCancelled() {
        }

        default void onLoginFailed(String message) {
        }
    }

    /**
     * Reads the saved account into username and password. A missing or unreadable entry leaves
     * both null.
     */
    public static void loadLogin(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("a", Context.MODE_PRIVATE);
        String v1 = prefs.getString("v1", null);
        String v2 = prefs.getString("v2", null);
        if (v1 == null || v2 == null) {
            username = null;
            password = null;
            return;
        }
        try {
            username = new String(AndroidIdCipher.decryptWithAndroidId(context, KEY, Base64.decode(v1, Base64.NO_WRAP)), StandardCharsets.UTF_8);
            password = new String(AndroidIdCipher.decryptWithAndroidId(context, KEY, Base64.decode(v2, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Common.logException(e);
            username = null;
            password = null;
        }
    }

    private static void saveLogin(Context context, String user, String pass) throws Exception {
        // Kept in memory for this process even if it cannot be stored.
        username = user;
        password = pass;
        String v1 = Base64.encodeToString(AndroidIdCipher.encryptWithAndroidId(context, KEY, user.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        String v2 = Base64.encodeToString(AndroidIdCipher.encryptWithAndroidId(context, KEY, pass.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        context.getSharedPreferences("a", Context.MODE_PRIVATE).edit().putString("v1", v1).putString("v2", v2).apply();
    }

    /**
     * Keeps the account from the sent login form (fields USER and PASSWORD) and clears the
     * caller's dialog flag. A login without those fields (e.g. BankID) keeps no account.
     */
    public static void performLogin(Context context, String result, AtomicBoolean dialogShowing) {
        try {
            if (result != null) {
                JsonAdapter<List<LoginFnsWebViewClient.FormEntryDTO>> adapter = new Moshi.Builder().build()
                        .adapter(Types.newParameterizedType(List.class, LoginFnsWebViewClient.FormEntryDTO.class));
                List<LoginFnsWebViewClient.FormEntryDTO> entries = adapter.fromJson(result);
                String user = null;
                String pass = null;
                if (entries != null) {
                    for (LoginFnsWebViewClient.FormEntryDTO entry : entries) {
                        if ("USER".equalsIgnoreCase(entry.name)) {
                            user = entry.value;
                        } else if ("PASSWORD".equalsIgnoreCase(entry.name)) {
                            pass = entry.value;
                        }
                    }
                }
                if (user != null && !user.isEmpty() && pass != null) {
                    saveLogin(context, user, pass);
                }
            }
        } catch (Exception e) {
            Common.logException(e);
        }
        dialogShowing.set(false);
    }

    /**
     * Quick (verify false): whether a session cookie is stored. Verified: asks FNS, which answers
     * the timetable viewer only to a live session and otherwise redirects to the login form; a
     * dead session is renewed with the saved account if there is one. The verified check blocks
     * on the network, so it must not run on the UI thread.
     */
    public static boolean isLoggedIn(Context context, boolean verify) {
        String cookies = CookieManager.getInstance().getCookie(CHECK_URL);
        boolean hasSession = cookies != null && cookies.contains(SESSION_COOKIE);
        if (!verify) {
            return hasSession;
        }
        try {
            OkHttpClient client = DataFetcher.newClientBuilder(false).cookieJar(new WebviewCookieHandler()).build();
            if (hasSession && checkSession(context, client)) {
                return true;
            }
            if (username == null) {
                loadLogin(context);
            }
            if (username != null && password != null) {
                RequestBody form = new FormBody.Builder()
                        .add("USER", username)
                        .add("PASSWORD", password)
                        .add("TARGET", "-SM-" + CHECK_URL)
                        .build();
                Request request = new Request.Builder().url(LOGIN_POST_URL).post(form).build();
                DataFetcher.executeRequest(context, client, request).close();
                if (checkSession(context, client)) {
                    Common.flushCookies();
                    return true;
                }
            }
        } catch (Exception e) {
            Common.logException(e);
        }
        return false;
    }

    private static boolean checkSession(Context context, OkHttpClient client) throws IOException {
        Request request = new Request.Builder().url(CHECK_URL).get().build();
        try (Response response = DataFetcher.executeRequest(context, client, request)) {
            return response.code() == 200 && response.request().url().host().equals("fns.stockholm.se");
        }
    }

    /**
     * Builds (does not show) the login dialog: a WebView on the login form. Back and Cancel call
     * onLoginCancelled; the neutral button loads the form again. Any old session is dropped first,
     * so the next page the form leads to tells whether this login worked. Returns null, after
     * onLoginFailed, when no WebView can be made.
     */
    public static AlertDialog createLoginDialog(Context context, final LoginDialogListener listener, int theme) {
        try {
            Common.clearCookies(context);

            final WebView webView = new WebView(context);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            ProgressBar progressBar = new ProgressBar(context);
            FrameLayout layout = new FrameLayout(context);
            layout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layout.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            final AlertDialog dialog = new MaterialAlertDialogBuilder(context, theme)
                    .setTitle(R.string.login_fns_title)
                    .setView(layout)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            listener.onLoginCancelled();
                        }
                    })
                    .setNeutralButton(R.string.login_fns_reload, null)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            listener.onLoginCancelled();
                        }
                    })
                    .create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // Set here so the button does not close the dialog.
                    dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(view -> webView.loadUrl(LOGIN_URL));
                }
            });

            LoginFnsWebViewClient client = new LoginFnsWebViewClient(webView, dialog, listener);
            client.setProgressBar(progressBar);
            webView.setWebViewClient(client);
            webView.loadUrl(LOGIN_URL);
            return dialog;
        } catch (Exception e) {
            Common.logException(e);
            listener.onLoginFailed(e.getMessage());
            return null;
        }
    }

    /**
     * Shows the login dialog from the settings account row. After a login the account is kept and
     * onSuccess runs on the UI thread; onDismiss runs whenever the dialog closes (also at once when
     * no dialog could be made).
     */
    public static AlertDialog showLoginDialog(final Context context, final DialogInterface.OnDismissListener onDismiss, final Runnable onSuccess) {
        int theme = PreferenceManager.getDefaultSharedPreferences(context).getString("app_theme", "STANDARD").startsWith("DARK") ? R.style.DialogTheme_Dark : R.style.DialogTheme;
        final AtomicBoolean dialogShowing = new AtomicBoolean(true);
        final Handler handler = new Handler(Looper.getMainLooper());
        AlertDialog dialog = createLoginDialog(context, new LoginDialogListener() {
            @Override
            public void onLoginSuccess(final String result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        performLogin(context, result, dialogShowing);
                        if (onSuccess != null) {
                            onSuccess.run();
                        }
                    }
                });
            }

            @Override
            public void onLoginFailed(final String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoginError(context, message, dialogShowing);
                    }
                });
            }
        }, theme);
        if (dialog != null) {
            dialog.setOnDismissListener(onDismiss);
            dialog.show();
        } else {
            onDismiss.onDismiss(null);
        }
        return dialog;
    }

    /**
     * The "login failed" dialog with the given reason (the standard text when there is none);
     * busy is cleared when it closes.
     */
    public static void showLoginError(Context context, String message, final AtomicBoolean busy) {
        new MaterialAlertDialogBuilder(context)
                .setTitle(R.string.login_failed_title)
                .setMessage(message != null ? message : context.getString(R.string.login_failed_text))
                .setPositiveButton(R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        busy.set(false);
                    }
                })
                .show();
    }
}

/*
 * Checks sign-in through LoginManager, SettingsActivity and the login dialog, with the shadow
 * cookie manager and a tall window. setUp() clears the cookies and LoginManager's static username
 * and password before each test. signIn() replays what the WebView would do with the dialog's
 * client, from loading the form to the page after the post, and sends the post itself with OkHttp
 * through the WebView cookie jar. performLogin() signs in without any dialog. Results are read
 * from the settings summary, CookieManager, the saved login and isLoggedIn().
 */
package com.elvitra.skolschema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elvitra.skolschema.interceptingwebview.IOUtils;
import com.elvitra.skolschema.interceptingwebview.PostInterceptJavascriptInterface;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServers;

/**
 * FNS sign-in against the sign-in stand-in. No page loads under Robolectric, so each test plays the
 * WebView: it calls the app's client as the WebView would and sends the form itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp", shadows = ShadowDomainCookieManager.class)
public class LoginFlowTest {
    /**
     * The application context, set anew in setUp().
     */
    private Context ctx;

    @BeforeClass
    public static void servers() {
        StubServers.start();
    }

    /**
     * LoginManager keeps the username and password in static fields, so they are cleared here
     * along with the cookies.
     */
    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "4f2a9c1e7b3d5a60");
        Common.clearCookies(ctx);
        LoginManager.username = null;
        LoginManager.password = null;
    }

    /**
     * Runs the tasks due on the main looper, such as dialog and preference updates that were
     * posted.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 200 times, 50 ms apart, idling each time, which is about 10 seconds. The final
     * assertion fails the test on timeout.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Builds the JSON array of name/value pairs that the injected script passes to customSubmit.
     * Values go in as they are, so they must not hold a double quote or a backslash.
     */
    private static String form(String user, String pass) {
        return "[{\"name\":\"USER\",\"value\":\"" + user + "\"},{\"name\":\"PASSWORD\",\"value\":\"" + pass
                + "\"},{\"name\":\"TARGET\",\"value\":\"-SM-" + LoginManager.CHECK_URL + "\"}]";
    }

    /**
     * Depth-first over the view tree. Returns the first WebView found, or null.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        return null;
    }

    /**
     * Only method and URL vary. The request is a main-frame load with no redirect, no gesture and
     * no headers.
     */
    private static WebResourceRequest request(String method, String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Does what the WebView does from the loaded form to the page after the post; returns the
     * client's answer to that page (true = kept out of the WebView).
     */
    private static boolean signIn(WebView wv, String user, String pass) throws Exception {
        // This is the client the dialog registered on its WebView.
        LoginFnsWebViewClient client = (LoginFnsWebViewClient) shadowOf(wv).getWebViewClient();
        String formUrl = shadowOf(wv).getLastLoadedUrl();
        // The dialog must already have loaded the form URL.
        assertEquals(LoginManager.LOGIN_URL, formUrl);
        client.onPageStarted(wv, formUrl, null);
        // The client fetches the form page itself. The page must hold the USER field and the hook
        // that calls customSubmit.
        WebResourceResponse page = client.shouldInterceptRequest(wv, request("GET", formUrl));
        String html = new String(IOUtils.readFully(page.getData()), StandardCharsets.UTF_8);
        assertTrue(html.contains("name=\"USER\"") && html.contains("interception.customSubmit("));
        client.onPageFinished(wv, formUrl);

        // the injected script reports the form as it is sent
        ((PostInterceptJavascriptInterface) shadowOf(wv).getJavascriptInterface("interception")).customSubmit(form(user, pass));
        // The post is let through to the WebView (false) and not served by the client (null), so
        // the test sends it itself.
        assertFalse(client.shouldOverrideUrlLoading(wv, request("POST", LoginManager.LOGIN_POST_URL)));
        assertNull(client.shouldInterceptRequest(wv, request("POST", LoginManager.LOGIN_POST_URL)));
        // Redirects are not followed, so the 302 and its Location can be read. The cookie jar
        // stores the session where CookieManager finds it.
        OkHttpClient web = DataFetcher.newClientBuilder(false).followRedirects(false).cookieJar(new WebviewCookieHandler()).build();
        String next;
        try (Response r = web.newCall(new Request.Builder().url(LoginManager.LOGIN_POST_URL).post(new FormBody.Builder()
                .add("USER", user).add("PASSWORD", pass).add("TARGET", "-SM-" + LoginManager.CHECK_URL).build()).build()).execute()) {
            assertEquals(302, r.code());
            // Resolving against the request URL turns a relative Location into an absolute one.
            next = r.request().url().resolve(r.header("Location")).toString();
        }
        // The returned value is the client's decision on the page after the post.
        return client.shouldOverrideUrlLoading(wv, request("GET", next));
    }

    /**
     * Idling lets the settings fragment show the account rows before they are read.
     */
    private SettingsActivity settings() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return a;
    }

    /**
     * Returns null when the account row is hidden.
     */
    private static String summary(SettingsActivity a) {
        SettingsFragment f = (SettingsFragment) a.getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
        return f.findPreference("account_fns_info").isVisible() ? f.findPreference("account_fns_info").getSummary().toString() : null;
    }

    @Test
    public void signInFromTheAccountRowKeepsTheNewAccount() throws Exception {
        // Saves an account and then clears the static name, so the summary must come from the
        // saved login.
        LoginManager.performLogin(ctx, form("elev01", "Sommar2024"), new AtomicBoolean(true));
        LoginManager.username = null;
        SettingsActivity a = settings();
        assertEquals("elev01", summary(a));

        a.findViewById(R.id.preference_acc_edit).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // true means the client kept the page after the post out of the WebView, and the dialog
        // then closes by itself.
        assertTrue(signIn(webView(dialog.getWindow().getDecorView()), "larare01", "Vinter2024"));
        await(() -> !dialog.isShowing());

        assertEquals("larare01", summary(a));
        // The session cookie for the checked URL now names the new account.
        assertTrue(CookieManager.getInstance().getCookie(LoginManager.CHECK_URL).contains("SMSESSION=larare01."));
        // Clearing the name and loading again shows that the new account and its password were
        // saved.
        LoginManager.username = null;
        LoginManager.loadLogin(ctx);
        assertEquals("larare01", LoginManager.username);
        assertEquals("Vinter2024", LoginManager.password);
    }

    @Test
    public void wrongPasswordShowsTheFailureAndReloadsTheForm() throws Exception {
        AtomicReference<String> events = new AtomicReference<>("");
        AlertDialog dialog = LoginManager.createLoginDialog(Robolectric.buildActivity(SettingsActivity.class).setup().get(), new LoginManager.LoginDialogListener() {
            @Override public void onLoginSuccess(String result) { events.set(events.get() + "success "); }
            @Override public void onLoginCancelled() { events.set(events.get() + "cancelled "); }
        }, R.style.DialogTheme);
        dialog.show();
        idle();
        WebView wv = webView(dialog.getWindow().getDecorView());

        // Even a failed sign-in returns true here. The failure shows as a second dialog.
        assertTrue(signIn(wv, "elev01", "Vinter2024"));
        idle();
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(ctx.getString(R.string.login_failed_title), ((TextView) failed.findViewById(R.id.alertTitle)).getText().toString());
        // After the failure the form is loaded again, and no session is kept.
        assertEquals(LoginManager.LOGIN_URL, shadowOf(wv).getLastLoadedUrl());
        assertFalse(LoginManager.isLoggedIn(ctx, false));
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // pages off the sign-in hosts stay out of the dialog
        LoginFnsWebViewClient client = (LoginFnsWebViewClient) shadowOf(wv).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(wv, request("GET", "https://www.example.org/")));
        // and so does a blank page, which has no host; it is not fetched by the app either
        assertTrue(client.shouldOverrideUrlLoading(wv, request("GET", "about:blank")));
        assertNull(client.shouldInterceptRequest(wv, request("GET", "about:blank")));
        // Cancelling reaches only onLoginCancelled, and no username is set.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("cancelled ", events.get());
        assertNull(LoginManager.username);
    }

    @Test
    public void deletingTheAccountAsksThenForgetsItAndTheSession() throws Exception {
        LoginManager.performLogin(ctx, form("elev01", "Sommar2024"), new AtomicBoolean(true));
        assertTrue(LoginManager.isLoggedIn(ctx, true)); // renews the session with the kept account
        SettingsActivity a = settings();

        // The first press is declined with the negative button, so the account stays.
        a.findViewById(R.id.preference_acc_delete).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("elev01", summary(a));

        // The second press is confirmed, so the account row is hidden and the no-account row
        // shown.
        a.findViewById(R.id.preference_acc_delete).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(summary(a));
        assertTrue(((SettingsFragment) a.getSupportFragmentManager().findFragmentById(R.id.settings_fragment)).findPreference("account_none_info").isVisible());
        assertNull(LoginManager.username);
        // The saved entry under key "v2" in preferences file "a" is gone.
        assertFalse(ctx.getSharedPreferences("a", Context.MODE_PRIVATE).contains("v2"));
        // Neither the cookie-only check nor the server check passes any longer.
        assertFalse(LoginManager.isLoggedIn(ctx, false));
        assertFalse(LoginManager.isLoggedIn(ctx, true));
    }

    @Test
    public void onlyALiveSessionPassesTheVerifiedCheck() {
        // A hand-made session cookie passes the cookie-only check but not the check that asks the
        // server.
        CookieManager.getInstance().setCookie("https://fns.stockholm.se/", "SMSESSION=elev01.forged; Domain=.stockholm.se; Path=/");
        assertTrue(LoginManager.isLoggedIn(ctx, false));
        assertFalse(LoginManager.isLoggedIn(ctx, true));

        // a wrong saved password does not sign in either
        LoginManager.performLogin(ctx, form("elev01", "Vinter2024"), new AtomicBoolean(true));
        // After a sign-in with the wrong password the verified check still fails.
        assertFalse(LoginManager.isLoggedIn(ctx, true));

        // a live session passes beside a cookie that page script set without a name=value pair
        LoginManager.performLogin(ctx, form("elev01", "Sommar2024"), new AtomicBoolean(true));
        // A bare cookie without name=value sits beside the live session, and the verified check
        // still passes.
        CookieManager.getInstance().setCookie("https://fns.stockholm.se/", "consent");
        assertTrue(LoginManager.isLoggedIn(ctx, true));
    }
}

/*
 * Drives MainActivity into the error area of the selected week and checks its message, which
 * buttons it shows, and whether a picture follows once the cause is gone. week() opens the app on
 * a saved school and class and returns the selected week fragment once its draw has ended, and
 * redraw() presses a button and waits the same way. The controller is kept in a field so that
 * close() can end the activity after each test. The tests also change MainActivity's static
 * signature, the connectivity shadow and the default preferences on the way.
 */
package com.elvitra.skolschema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;


import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServers;

/**
 * The error area of a week: a selection the server does not know (reload), an FNS school without
 * sign-in (log in, then drawn once signed in), and a cached week when offline, shown by itself or through "load cache".
 */
@RunWith(RobolectricTestRunner.class)
public class DrawErrorTest {
    /**
     * Set by week() so that close() can end the activity. It stays null if a test fails before
     * week() runs, and DrawTestSupport.finish skips a null controller.
     */
    private ActivityController<MainActivity> controller;

    /**
     * JUnit runs this once, before any test of the class, so every test talks to servers that are
     * already up.
     */
    @BeforeClass
    public static void servers() {
        StubServers.start();
    }

    /**
     * Runs after each test, so the next test starts its own MainActivity instead of finding the
     * last one still running.
     */
    @After
    public void close() throws Exception {
        DrawTestSupport.finish(controller);
    }

    /**
     * County "AB", class mode and the standard theme are fixed. The first wait is for the selected
     * tab's fragment to have a view, and the second is for its loading bar to hide. The caller
     * therefore gets a week that shows either a picture or the error area.
     */
    private WeekFragment week(String school, String signature) {
        controller = DrawTestSupport.start("AB", school, SignatureMode.CLASS.getValue(), signature, "STANDARD");
        MainActivity activity = controller.get();
        DrawTestSupport.waitFor(() -> DrawTestSupport.selectedWeek(activity) != null);
        WeekFragment week = DrawTestSupport.selectedWeek(activity);
        DrawTestSupport.drawn(week.getView());
        return week;
    }

    /**
     * Looks the id up under the week's own root. It throws a NullPointerException if the layout
     * has no such view.
     */
    private static int visibility(WeekFragment week, int id) {
        return week.getView().findViewById(id).getVisibility();
    }

    /**
     * Returns a String so that assertEquals compares text rather than CharSequence instances.
     */
    private static String errorText(WeekFragment week) {
        return ((TextView) week.getView().findViewById(R.id.schedule_error)).getText().toString();
    }

    /**
     * Idling runs the click's posted work. The first wait holds until loading has begun or the
     * error area is gone, and only then does drawn() wait for the bar to hide. Without that first
     * wait, drawn() could return at once, because the bar is still hidden from the previous draw.
     */
    private static void redraw(WeekFragment week, int buttonId) {
        week.getView().findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper();
        DrawTestSupport.waitFor(() -> week.scheduleLoading.getVisibility() == View.VISIBLE
                || visibility(week, R.id.schedule_error_wrapper) != View.VISIBLE);
        DrawTestSupport.drawn(week.getView());
    }

    /**
     * A signature the server rejects leaves only reload on offer. Once the static signature names
     * a known class, reload draws a picture.
     */
    @Test
    public void unknownSelectionShowsTheServersErrorAndReloadDrawsAgain() {
        WeekFragment week = week(DrawTestSupport.NORRBY, "9X");
        assertEquals(View.VISIBLE, visibility(week, R.id.schedule_error_wrapper));
        // The catalogue's catch-all text with the server's validation code.
        assertEquals("Ok\u00e4nt fel (4004)", errorText(week));
        assertEquals(View.GONE, visibility(week, R.id.login_button));
        assertEquals(View.GONE, visibility(week, R.id.load_cache_button));
        assertEquals(View.VISIBLE, visibility(week, R.id.reload_button));
        // A failed render leaves no bitmap on the photo view.
        assertNull(DrawTestSupport.picture(week.scheduleImage));

        // Reload takes the new class from this static field; the saved preferences are not
        // touched.
        MainActivity.signature = "7A";
        redraw(week, R.id.reload_button);
        assertEquals(View.GONE, visibility(week, R.id.schedule_error_wrapper));
        assertNotNull(DrawTestSupport.picture(week.scheduleImage));
    }

    /**
     * The shadow cookie manager stands in for the platform one, so the cookies set by the sign-in
     * below are the ones LoginManager reads.
     */
    @Test
    @Config(shadows = ShadowDomainCookieManager.class)
    public void fnsWithoutSignInOffersTheLoginDialogAndDrawsOnceSignedIn() throws Exception {
        WeekFragment week = week(DrawTestSupport.KUNGSHOLMEN, "8C");
        assertEquals(week.getString(R.string.draw_error_login), errorText(week));
        assertEquals(View.VISIBLE, visibility(week, R.id.login_button));
        assertEquals(View.VISIBLE, visibility(week, R.id.reload_button));

        week.getView().findViewById(R.id.login_button).performClick();
        // Login both shows the loading dialog and sets the activity's dialogShowing flag.
        assertTrue(MainActivity.loadingDialog.isShowing());
        assertTrue(controller.get().dialogShowing.get());

        // Signed in (the form the dialog shows, sent with the WebView's cookie store), the FNS
        // render goes through.
        ShadowLooper.idleMainLooper();
        // The test closes the dialog itself, and the post below does the sign-in in its place.
        MainActivity.loadingDialog.dismiss();
        ShadowLooper.idleMainLooper();
        // The post runs on its own thread and is joined, so the session cookie is stored before
        // the check. A failed post means there is no cookie, and the assertion below then fails.
        Thread signIn = new Thread(() -> {
            try {
                // WebviewCookieHandler as cookie jar makes the session cookie land in the cookie
                // manager that LoginManager reads.
                OkHttpClient client = DataFetcher.newClientBuilder(false).cookieJar(new WebviewCookieHandler()).build();
                client.newCall(new Request.Builder().url(LoginManager.LOGIN_POST_URL).post(new FormBody.Builder()
                        .add("USER", "elev01").add("PASSWORD", "Sommar2024").add("TARGET", "-SM-" + LoginManager.CHECK_URL).build())
                        .build()).execute().close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        signIn.start();
        signIn.join();
        // With false, only the cookie is checked and the server is not asked again.
        assertTrue(LoginManager.isLoggedIn(controller.get(), false));
        // Reload is enough now: the same error area draws the week once the session exists.
        redraw(week, R.id.reload_button);
        assertEquals(View.GONE, visibility(week, R.id.schedule_error_wrapper));
        assertNotNull(DrawTestSupport.picture(week.scheduleImage));
    }

    @Test
    public void cachedWeekIsShownOfflineDirectlyOrThroughLoadCache() {
        // This first draw is online, and the later offline steps rely on it having cached 7B.
        WeekFragment week = week(DrawTestSupport.NORRBY, "7B");
        assertNotNull(DrawTestSupport.picture(week.scheduleImage));
        Context context = controller.get();
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // Offline with a cached copy: the copy is drawn as if fetched.
        EventBus.getDefault().post(new MainActivity.SDrawEvent(false, false, false));
        ShadowLooper.idleMainLooper();
        DrawTestSupport.drawn(week.getView());
        assertEquals(View.GONE, visibility(week, R.id.schedule_error_wrapper));
        assertNotNull(DrawTestSupport.picture(week.scheduleImage));

        // With this favourite's cache switched off the copy is not used by itself, but offered.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("cache_" + MainActivity.selectedSchool.guid + "_7B", false).commit();
        EventBus.getDefault().post(new MainActivity.SDrawEvent(false, false, false));
        ShadowLooper.idleMainLooper();
        DrawTestSupport.drawn(week.getView());
        // Offline, with the cache switched off, the app shows the no-network text, offers load
        // cache and clears the old picture.
        assertEquals(week.getString(R.string.no_network), errorText(week));
        assertEquals(View.VISIBLE, visibility(week, R.id.load_cache_button));
        assertNull(DrawTestSupport.picture(week.scheduleImage));

        // Load cache draws the cached copy even though the switch for this favourite is off.
        redraw(week, R.id.load_cache_button);
        assertEquals(View.GONE, visibility(week, R.id.schedule_error_wrapper));
        assertNotNull(DrawTestSupport.picture(week.scheduleImage));
    }
}

/*
 * Runs MainActivity against the stub servers under Robolectric and checks how it starts. It covers
 * a first launch with nothing saved, a saved selection, a failed load and its retry, an offline
 * start that reuses what an online start left, choosing a source, the cached-week check, and a
 * drag on a zoomed picture; the last test checks pure week arithmetic. MainActivity and the
 * catalogue managers keep static state, so reset runs before and after each test and clears the
 * loaded flags through reflection. Catalogues load off the main thread, so waitFor polls a
 * condition while idling the main looper. hostsDown swaps the fetcher's HTTP clients for ones
 * whose name look-ups always fail.
 */
package com.elvitra.skolschema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.squareup.moshi.Moshi;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.UnknownHostException;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServers;

/** MainActivity's start flows against the replacement servers, and its week arithmetic. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The guid that the stub catalogue gives Norrbyskolan. Tests expect a saved school with an
     * outdated guid to be matched again to this one.
     */
    private static final String NORRBY_GUID = "6f1c2a10-0000-4000-8000-00000000000a";

    @BeforeClass
    public static void servers() {
        // Started once for the class and shared by every test.
        StubServers.start();
    }

    /**
     * Marked both Before and After, so static state is cleared even when a test fails midway. The
     * private static fields are reached through reflection.
     */
    @Before
    @After
    public void reset() throws Exception {
        set(SchoolManager.class, "loaded", false);
        set(SchoolManager.class, "schoolsByType", null);
        set(RestaurantMenuManager.class, "restaurantsLoaded", false);
        // Passing false sets both client fields back to null.
        hostsDown(false);
        // Clearing the static snackbar means a waitFor on it only sees one shown by the current
        // test.
        MainActivity.snackbar = null;
    }

    @Test
    public void firstLaunchShowsTheSourceDialogOnceTheCataloguesLoad() {
        // With no saved school, noSchool is true right after setup. The source dialog only appears
        // once both catalogues have loaded in the background.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(MainActivity.noSchool);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("source") != null);

        assertTrue(SchoolManager.isLoaded() && RestaurantMenuManager.isLoaded());
        assertTrue(MainActivity.needsSync);
        assertTrue(activity.dialogShowing.get());
        assertTrue(((SourceDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("source")).getArguments().getBoolean("firstLaunch"));
        // With no school chosen, the week pager gets no adapter.
        assertNull(activity.weekPager.getAdapter());
    }

    @Test
    public void savedSelectionStartsOnTheWeekPagerAndMovesToIdMode() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // A saved school whose guid the catalogue has since changed, in class mode.
        ctx.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE).edit()
                .putString("county", "AB")
                .putString("school", "{\"name\":\"Norrbyskolan\",\"guid\":\"old-guid\",\"domain\":\"norrby.skola24.se\"}")
                .putString("signature", "7A").putString("signatureAlias", "7A").putInt("signatureMode", 0)
                .putString("favourites", "[]").commit();

        // A school is saved, so noSchool is false at once. The pager gets its adapter after the
        // catalogues load.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(MainActivity.noSchool);
        waitFor(() -> activity.weekPager.getAdapter() != null);

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("source"));
        // The pager has one page per week. Its current item maps back to the current school week,
        // and the selected tab shows that week.
        assertEquals(MainActivity.weekCount, activity.weekPager.getAdapter().getCount());
        int week = MainActivity.getSchoolWeek(true);
        assertEquals(week, MainActivity.positionToWeek(activity.weekPager.getCurrentItem()));
        assertEquals(activity.getString(R.string.week_tab, week), MainActivity.tabLayout.getTabAt(MainActivity.tabLayout.getSelectedTabPosition()).getText().toString());
        assertEquals(View.VISIBLE, activity.weekPager.getVisibility());

        // The school was found again in the catalogue and the selection moved to ID mode and saved.
        assertEquals(NORRBY_GUID, MainActivity.selectedSchool.guid);
        assertEquals(SignatureMode.ID.getValue(), MainActivity.signatureMode);
        SharedPreferences prefs = ctx.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
        assertEquals(SignatureMode.ID.getValue(), prefs.getInt("signatureMode", -1));
        // Decoding the stored JSON with Moshi proves the saved school also carries the new guid,
        // not only the in-memory copy.
        assertEquals(NORRBY_GUID, new Moshi.Builder().build().adapter(School.class).fromJson(prefs.getString("school", null)).guid);

        // The toolbar opens the source dialog on the current selection.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_source));
        // Idles so the dialog fragment's transaction commits before it is looked up by tag.
        ShadowLooper.idleMainLooper();
        Bundle args = activity.getSupportFragmentManager().findFragmentByTag("source").getArguments();
        // Opened from the toolbar, the dialog is not a first launch, and its arguments prefill
        // county, school and signature from the current selection.
        assertFalse(args.getBoolean("firstLaunch"));
        assertEquals("AB", args.getString("county"));
        assertEquals(NORRBY_GUID, args.getString("schoolGuid"));
        assertEquals("7A", args.getString("signature"));
        assertTrue(activity.dialogShowing.get());
    }

    @Test
    public void failedLoadShowsTheRetrySnackbarAndItsRetryLoadsAgain() throws Exception {
        // The hosts are taken down before the activity is built, so its first load fails.
        hostsDown(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> MainActivity.snackbar != null);

        assertFalse(SchoolManager.isLoaded());
        // On failure the loading view is hidden, a snackbar reports the error, and no source
        // dialog opens.
        assertEquals(View.GONE, activity.findViewById(R.id.main_loading).getVisibility());
        View snackbarView = MainActivity.snackbar.getView();
        assertEquals(activity.getString(R.string.data_fetch_error), ((TextView) snackbarView.findViewById(R.id.snackbar_text)).getText().toString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("source"));

        hostsDown(false);
        TextView retry = snackbarView.findViewById(R.id.snackbar_action);
        // Compared in capitals so the check holds whether or not the button shows its text in
        // capitals.
        assertEquals(activity.getString(R.string.try_again).toUpperCase(), retry.getText().toString().toUpperCase());
        // Hosts are restored before the retry, so the second load succeeds and leads to the source
        // dialog.
        retry.performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("source") != null);
        assertTrue(SchoolManager.isLoaded());
    }

    @Test
    public void startWithoutNetworkUsesTheCataloguesAndTheWeekTheOnlineStartSaved() throws Exception {
        // The online run starts with a saved class selection and waits until a week has been
        // drawn. The offline run below depends on what this start left behind.
        ActivityController<MainActivity> online = DrawTestSupport.start("AB", DrawTestSupport.NORRBY, SignatureMode.CLASS.getValue(), "7A", "STANDARD");
        waitFor(() -> DrawTestSupport.selectedWeek(online.get()) != null);
        DrawTestSupport.drawn(DrawTestSupport.selectedWeek(online.get()).getView());
        DrawTestSupport.finish(online);

        // A new process on a device without network: nothing loaded, no active network, no look-ups.
        reset();
        hostsDown(true);
        Context ctx = RuntimeEnvironment.getApplication();
        // No active network, on top of failing look-ups.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for either outcome, so a failure shows up as a snackbar assertion rather than a
        // timeout.
        waitFor(() -> MainActivity.snackbar != null || DrawTestSupport.selectedWeek(activity) != null);
        assertNull(MainActivity.snackbar);
        assertTrue(SchoolManager.isLoaded() && RestaurantMenuManager.isLoaded());
        WeekFragment week = DrawTestSupport.selectedWeek(activity);
        DrawTestSupport.drawn(week.getView());
        // The offline week shows no error view and has a drawn picture.
        assertEquals(View.GONE, week.getView().findViewById(R.id.schedule_error_wrapper).getVisibility());
        assertNotNull(DrawTestSupport.picture(week.scheduleImage));
    }

    @Test
    public void chosenSourceIsSavedDrawnAndKeptAsAFavouriteForSettings() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("source") != null);
        School school = (School) SchoolManager.getSchoolsByType(activity, "AB").get("Norrbyskolan");
        // Picks Norrbyskolan in ID mode with the free text "7B", then dismisses the dialog, which
        // clears dialogShowing.
        activity.onSourceSelected("AB", school, SignatureMode.ID.getValue(), "7B", null, null, SignatureMode.ID.getValue());
        activity.onSourceDismissed();

        assertFalse(MainActivity.noSchool);
        assertFalse(activity.dialogShowing.get());
        assertEquals("7B", MainActivity.signatureAlias); // free text: the signature names itself
        assertEquals("7B", activity.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE).getString("signature", null));
        waitFor(() -> activity.weekPager.getAdapter() != null);

        // The add-favourite button stores the current selection as a JSON array under
        // "favourites", here with exactly one entry.
        activity.findViewById(R.id.favourites_add).performClick();
        String json = activity.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE).getString("favourites", null);
        Favourite[] saved = new Moshi.Builder().build().adapter(Favourite[].class).fromJson(json);
        assertEquals(1, saved.length);
        assertEquals("7B", saved[0].signature);
        assertEquals(NORRBY_GUID, saved[0].school.guid);

        // The settings intent carries the favourites as a Parcelable array inside the "favsB"
        // bundle, the same shape LoginSettingsTest builds by hand.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        Parcelable[] passed = settings.getBundleExtra("favsB").getParcelableArray("favourites");
        assertEquals("7B", ((Favourite) passed[0]).signature);
    }

    @Test
    public void cachedWeekNeedsTheFileOfThatSelectionAndTheCacheSwitchOn() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).create();
        School school = new School("Norrbyskolan", NORRBY_GUID, "norrby.skola24.se");
        MainActivity.county = "AB";
        int week = 10;
        // The cache file path depends on the week, that week's school year, the school and the
        // signature. A one-byte file is enough for hasCachedWeek to report true.
        File file = DrawWeek.getCacheFile(ctx, week, -1, MainActivity.getSchoolYear(week), school, "7A", false);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write('{');
        }
        assertTrue(MainActivity.hasCachedWeek(week, school, "7A", true, true));
        // Another week or another signature finds no file and gives false.
        assertFalse(MainActivity.hasCachedWeek(week + 1, school, "7A", true, true));
        assertFalse(MainActivity.hasCachedWeek(week, school, "7B", true, true));
        // Turning off the per-selection switch cache_<guid>_7A makes the result false even though
        // the file exists. It stays false whatever the last argument is.
        MainActivity.defaultPrefs.edit().putBoolean("cache_" + NORRBY_GUID + "_7A", false).commit();
        assertFalse(MainActivity.hasCachedWeek(week, school, "7A", true, true));
        assertFalse(MainActivity.hasCachedWeek(week, school, "7A", true, false));
    }

    @Test
    public void swipeOnAZoomedPictureKeepsThePageAfterAPageChange() {
        MainActivity activity = DrawTestSupport.start("AB", DrawTestSupport.NORRBY, SignatureMode.CLASS.getValue(), "7A", "STANDARD").get();
        waitFor(() -> DrawTestSupport.selectedWeek(activity) != null);
        // Moves one page back from the current one, but never below 1. This way the swipe is
        // checked after a page change.
        int page = Math.max(activity.weekPager.getCurrentItem() - 1, 1);
        activity.weekPager.setCurrentItem(page, false);
        waitFor(() -> DrawTestSupport.selectedWeek(activity) != null);
        MyPhotoView image = DrawTestSupport.selectedWeek(activity).scheduleImage;
        waitFor(() -> DrawTestSupport.picture(image) != null);

        // A double tap zooms in on the picture's centre; a long drag to the left then pans it.
        int[] at = new int[2];
        image.getLocationInWindow(at);
        // The centre of the picture in window coordinates, since the events are sent to the decor
        // view.
        float x = at[0] + image.getWidth() / 2f, y = at[1] + image.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Two taps 100 ms apart, each 50 ms long, make a double tap.
        touch(activity, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, t, t + 50, MotionEvent.ACTION_UP, x, y);
        touch(activity, t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, t + 100, t + 150, MotionEvent.ACTION_UP, x, y);
        assertTrue(image.getScale() > 1f);
        t += 500;
        touch(activity, t, t, MotionEvent.ACTION_DOWN, x, y);
        // Ten moves of width/12 each drag the finger 10/12 of the width to the left over 200 ms.
        // The lift follows at 220 ms.
        for (int i = 1; i <= 10; i++)
            touch(activity, t, t + i * 20, MotionEvent.ACTION_MOVE, x - i * image.getWidth() / 12f, y);
        touch(activity, t, t + 220, MotionEvent.ACTION_UP, x - image.getWidth() * 10 / 12f, y);
        ShadowLooper.idleMainLooper();
        // The page is unchanged, so the drag panned the zoomed picture instead of paging.
        assertEquals(page, activity.weekPager.getCurrentItem());
    }

    private static void touch(MainActivity activity, long down, long t, int action, float x, float y) {
        // Sending events through the decor view makes them pass the pager's interception as a real
        // touch would. The meta state is 0.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, t, action, x, y, 0));
    }

    @Test
    public void weekTabsRunThroughTheSchoolYear() {
        // With 53 weeks, position 0 is week 27, and weeks run to 53 at position 26. Position 27 is
        // week 1 and position 52 is week 26. The round trip must hold for all 53 weeks.
        MainActivity.weekCount = 53;
        assertEquals(27, MainActivity.positionToWeek(0));
        assertEquals(53, MainActivity.positionToWeek(26));
        assertEquals(1, MainActivity.positionToWeek(27));
        assertEquals(26, MainActivity.positionToWeek(52));
        for (int week = 1; week <= 53; week++) {
            assertEquals(week, MainActivity.positionToWeek(MainActivity.weekToPosition(week)));
        }
        // Autumn weeks fall in the year before the spring weeks of the same school year.
        assertEquals(MainActivity.getSchoolYear(26), MainActivity.getSchoolYear(27) + 1);
        // The current weekday index is never above 4. weekCount is set back to 52 afterwards.
        assertTrue(MainActivity.getWeekdayIndex(true) <= 4);
        MainActivity.weekCount = 52;
    }

    private static void waitFor(BooleanSupplier condition) {
        // A 30-second deadline. When it passes, the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs callbacks posted to the main looper. The sleep gives background loading
            // threads time to progress.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Every host unknown: the app's own clients fail their look-ups. */
    private static void hostsDown(boolean down) throws Exception {
        // A DNS that throws UnknownHostException for every host makes each request fail before it
        // connects. When hosts are up, the clients are null.
        OkHttpClient dead = down ? new OkHttpClient.Builder().dns(h -> { throw new UnknownHostException(h); }).build() : null;
        set(DataFetcher.class, "defaultClient", dead);
        set(DataFetcher.class, "appServerClient", dead);
    }

    private static void set(Class<?> c, String field, Object value) throws Exception {
        // getDeclaredField and setAccessible reach private fields. The receiver is null because
        // the fields are static.
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}

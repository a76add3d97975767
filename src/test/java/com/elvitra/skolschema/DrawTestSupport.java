package com.elvitra.skolschema;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the draw tests: a saved selection, MainActivity started on it, and waiting for
 * the fragments it shows.
 */
final class DrawTestSupport {
    static final String NORRBY = "{\"name\":\"Norrbyskolan\",\"guid\":\"6f1c2a10-0000-4000-8000-00000000000a\",\"domain\":\"norrby.skola24.se\"}";
    static final String KUNGSHOLMEN = "{\"name\":\"Kungsholmens grundskola\",\"guid\":\"6f1c2a10-0000-4000-8000-00000000000b\",\"domain\":\"fns.stockholm.se\"}";
    static final String VASTER = "{\"name\":\"V\u00e4sterskolan\",\"id\":1201,\"code\":0,\"lang\":\"\"}";

    private DrawTestSupport() {}

    /** Saves a selection the way MainActivity restores it, then starts MainActivity. */
    static ActivityController<MainActivity> start(String county, String schoolJson, int mode, String signature, String theme) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE).edit()
                .putString("school", schoolJson).putString("county", county)
                .putString("signature", signature).putString("signatureAlias", signature)
                .putInt("signatureMode", mode).commit();
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("app_theme", theme).commit();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Ends the activity. */
    static void finish(ActivityController<MainActivity> controller) {
        if (controller != null)
            controller.pause().stop().destroy();
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /** The week fragment of the selected week tab, once it is there. */
    static WeekFragment selectedWeek(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof WeekFragment && f.getView() != null
                    && f.getArguments().getInt("section_number") == MainActivity.tabLayout.getSelectedTabPosition() + 1)
                return (WeekFragment) f;
        return null;
    }

    /** The day fragment of the given weekday (Monday = 0), once it is there. */
    static DayFragment day(MainActivity activity, int weekday) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof DayFragment && f.getView() != null && f.getArguments().getInt("section_number") == weekday)
                return (DayFragment) f;
        return null;
    }

    /** Switches MainActivity to the day view through its menu item. */
    static void dayView(MainActivity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_day_view));
        ShadowLooper.idleMainLooper();
    }

    /** The bitmap a photo view shows, or null. */
    static android.graphics.Bitmap picture(MyPhotoView view) {
        return view.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                ? ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /** Monday of a week of the current school year. */
    static LocalDate monday(int week) {
        return LocalDate.of(MainActivity.getSchoolYear(week), 1, 4).with(IsoFields.WEEK_OF_WEEK_BASED_YEAR, week).with(DayOfWeek.MONDAY);
    }

    /** The stub's first dish of a day (menus.json "default": dishes[epochDay % n]), or null when it is closed. */
    @SuppressWarnings("unchecked")
    static String dish(LocalDate day) throws IOException {
        Map<String, Object> menus = (Map<String, Object>) new Moshi.Builder().build().adapter(Object.class)
                .fromJson(new String(Files.readAllBytes(Paths.get("stubs/server/data/menus.json")), "UTF-8"));
        if (((Map<String, Object>) menus.get("closed")).get(String.format("%02d-%02d", day.getMonthValue(), day.getDayOfMonth())) != null)
            return null;
        List<String> dishes = (List<String>) ((Map<String, Object>) menus.get("default")).get("dishes");
        return dishes.get((int) Math.floorMod(day.toEpochDay(), (long) dishes.size())).split("\\|")[0];
    }

    /** Waits until the fragment's draw has ended: the loading bar is hidden. */
    static void drawn(View root) {
        waitFor(() -> root.findViewById(R.id.schedule_loading).getVisibility() != View.VISIBLE);
    }
}

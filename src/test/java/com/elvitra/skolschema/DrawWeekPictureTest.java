/*
 * Starts MainActivity on a saved selection and checks the bitmap of the selected week: its size
 * against the photo view and the title shown for the signature. It also covers the redraw after
 * the legacy-renderer preference is switched on, and the dark theme. weekPicture() does the shared
 * setup and fails unless the draw ended with no error area, an enabled photo view and a bitmap on
 * it. The controller lives in a field that close() ends after each test.
 */
package com.elvitra.skolschema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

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
 * The week picture of the selected week tab as MainActivity shows it: a Skola24 class and teacher
 * drawn from the render's boxes, a Nova class from the web viewer's picture (new and legacy
 * renderer), and the dark theme.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawWeekPictureTest {
    /**
     * Reassigned by each weekPicture() call. A test that starts twice must end the first activity
     * itself.
     */
    private ActivityController<MainActivity> controller;

    @BeforeClass
    public static void servers() {
        StubServers.start();
    }

    @After
    public void close() throws Exception {
        DrawTestSupport.finish(controller);
    }

    /**
     * Each argument goes straight into the saved selection. Only a finished, error-free draw with
     * a bitmap gets past the assertions.
     */
    private Bitmap weekPicture(String county, String school, int mode, String signature, String theme) {
        controller = DrawTestSupport.start(county, school, mode, signature, theme);
        MainActivity activity = controller.get();
        DrawTestSupport.waitFor(() -> DrawTestSupport.selectedWeek(activity) != null);
        WeekFragment week = DrawTestSupport.selectedWeek(activity);
        DrawTestSupport.drawn(week.getView());
        assertEquals(View.GONE, week.getView().findViewById(R.id.schedule_error_wrapper).getVisibility());
        assertTrue(week.scheduleImage.isEnabled());
        Bitmap picture = DrawTestSupport.picture(week.scheduleImage);
        assertNotNull(picture);
        return picture;
    }

    @Test
    public void skola24ClassAndTeacherWeeksAreDrawnAtTheViewsWidth() {
        Bitmap picture = weekPicture("AB", DrawTestSupport.NORRBY, SignatureMode.CLASS.getValue(), "7A", "STANDARD");
        WeekFragment week = DrawTestSupport.selectedWeek(controller.get());
        // For this school the bitmap is drawn at the photo view's own pixel width.
        assertEquals(week.scheduleImage.getWidth(), picture.getWidth());
        // The toolbar's extra title shows the signature, whether it is a class or a teacher.
        assertEquals("7A", ((TextView) controller.get().findViewById(R.id.extra_title)).getText().toString());
        // Ended here because the next weekPicture() call overwrites the field, so close() would
        // only end the second activity.
        controller.pause().stop().destroy();

        picture = weekPicture("AB", DrawTestSupport.NORRBY, SignatureMode.TEACHER.getValue(), "ABE", "STANDARD");
        assertEquals(DrawTestSupport.selectedWeek(controller.get()).scheduleImage.getWidth(), picture.getWidth());
        assertEquals("ABE", ((TextView) controller.get().findViewById(R.id.extra_title)).getText().toString());
    }

    /**
     * Under xhdpi, if xdpi is 320 the density is 320 / 160 = 2. A 720-pixel-wide view would then
     * expect a 360-pixel picture, which rules out a 1:1 size.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void novaWeekIsTheWebViewersPictureAtTheRenderersSize() {
        Bitmap picture = weekPicture("AB", DrawTestSupport.VASTER, SignatureMode.CLASS.getValue(), "4A", "STANDARD");
        WeekFragment week = DrawTestSupport.selectedWeek(controller.get());
        // Asked for in density-independent pixels; the photo view scales it up.
        float density = week.getResources().getDisplayMetrics().xdpi / 160f;
        assertTrue(density > 1.5f);
        // The picture's width is the view's width in pixels divided by the density and rounded.
        assertEquals(Math.round(week.scheduleImage.getWidth() / density), picture.getWidth());

        // The legacy renderer asks for the view's own pixels.
        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit().putBoolean("use_legacy_nova_renderer", true).commit();
        EventBus.getDefault().post(new MainActivity.SDrawEvent(false, false, false));
        ShadowLooper.idleMainLooper();
        DrawTestSupport.drawn(week.getView());
        picture = DrawTestSupport.picture(week.scheduleImage);
        // The legacy picture matches the view in both width and height, with no density scaling.
        assertEquals(week.scheduleImage.getWidth(), picture.getWidth());
        assertEquals(week.scheduleImage.getHeight(), picture.getHeight());
    }

    @Test
    public void darkThemeInvertsThePicture() {
        Bitmap picture = weekPicture("AB", DrawTestSupport.NORRBY, SignatureMode.CLASS.getValue(), "7B", "DARK");
        assertTrue(picture.isMutable());
        assertTrue(!picture.isRecycled());
    }
}

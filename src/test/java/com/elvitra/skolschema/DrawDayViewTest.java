/*
 * Starts MainActivity through DrawTestSupport for one school and class signature, switches to the
 * day view, pages to a weekday and waits until that DayFragment is drawn. The views, adapters and
 * dialogs it produced are then inspected. View types are changed as a user would change them: a
 * tap on the spinner, a checked radio button and a confirm in the latest AlertDialog, then the
 * main looper is idled so the redraw lands before the asserts. Each test's activity is finished
 * afterwards.
 */
package com.elvitra.skolschema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServers;

/**
 * The day view as MainActivity shows it: Monday of class 7A in view type 1 (blocks), 2 (rows with
 * times, colours and the clock's "now") and 3 (the day picture), chosen in the view-type dialog;
 * Thursday's hidden lesson, listed only with show_hidden_lessons; and a Nova school, which is held
 * to the picture with its info dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawDayViewTest {
    /**
     * Kept so that close can finish whichever activity the test started.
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
     * weekday is the day page index (0 Monday, 3 Thursday). The steps run in order: wait for the
     * week pager's adapter, switch to the day view, jump without animation, wait for the fragment,
     * then wait until it is drawn.
     */
    private DayFragment weekday(String school, String signature, int weekday) {
        controller = DrawTestSupport.start("AB", school, SignatureMode.CLASS.getValue(), signature, "STANDARD");
        MainActivity activity = controller.get();
        DrawTestSupport.waitFor(() -> activity.weekPager.getAdapter() != null);
        DrawTestSupport.dayView(activity);
        activity.xrPager.setCurrentItem(weekday, false);
        DrawTestSupport.waitFor(() -> DrawTestSupport.day(activity, weekday) != null);
        DayFragment day = DrawTestSupport.day(activity, weekday);
        DrawTestSupport.drawn(day.getView());
        return day;
    }

    private void chooseViewType(DayFragment day, int radioId) {
        View spinner = day.getView().findViewById(R.id.xr_viewtype);
        long t = SystemClock.uptimeMillis();
        // Only an ACTION_UP is sent, at (1,1), and the dialog it opens is then taken as the latest
        // one shown.
        spinner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(radioId)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted to the main looper before waiting for the new
        // layout.
        ShadowLooper.idleMainLooper();
        DrawTestSupport.drawn(day.getView());
    }

    private XRScheduleAdapter.ViewHolder row(RecyclerView list, int position) {
        XRScheduleAdapter adapter = (XRScheduleAdapter) list.getAdapter();
        // A fresh holder is bound under a throwaway FrameLayout rather than read from the list's
        // children, so any position can be checked without layout or scrolling; view type 0 is
        // used for every row.
        XRScheduleAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(list.getContext()), 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void mondayInEachViewType() {
        DayFragment day = weekday(DrawTestSupport.NORRBY, "7A", 0);
        View root = day.getView();
        // A fixed date that falls on a Monday, formatted with EEEE, gives the expected weekday
        // name in whatever the default locale is.
        String monday = new SimpleDateFormat("EEEE", Locale.getDefault()).format(new GregorianCalendar(2024, Calendar.JANUARY, 1).getTime());
        assertTrue(((TextView) root.findViewById(R.id.xr_day)).getText().toString().toLowerCase().startsWith(monday.toLowerCase()));
        // Dimmed once Monday of the current week is past.
        assertEquals(MainActivity.getWeekdayIndex(true) > 0 ? 0.675f : 1f, root.findViewById(R.id.xr_day).getAlpha(), 0.001f);

        // Type 1: Matematik, Svenska, and Spanska + Tyska at the same time as one block.
        XRFullView full = root.findViewById(R.id.xrschedule1);
        assertEquals(View.VISIBLE, root.findViewById(R.id.xrschedule_container).getVisibility());
        // Three children: Matematik, Svenska and the merged Spanska + Tyska block.
        assertEquals(3, full.getChildCount());
        TextView info = root.findViewById(R.id.xr_infofromschool);
        assertEquals("Studiedag fredag vecka 44\nFrågor om schemat: expedition@norrby.example", info.getText().toString());

        // Type 2: one row per block with its times; the shared block is named "several".
        chooseViewType(day, R.id.view_type_2_radio);
        RecyclerView list = root.findViewById(R.id.xrschedule2);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
        XRScheduleAdapter.ViewHolder first = row(list, 0);
        assertEquals("08:10", first.startTimeText.getText().toString());
        // The end time is shown with a leading en dash.
        assertEquals("\u201309:00", first.endTimeText.getText().toString());
        assertEquals("Matematik", first.nameText.getText().toString());
        assertTrue(first.detailsText.getText().toString().contains("ABE"));
        assertEquals(day.getString(R.string.multiple_items), row(list, 2).nameText.getText().toString());

        // The clock tick at 09:30 on this Monday: Matematik is past, Svenska (09:10-10:00) is now.
        MainActivity.SMiniRefreshEvent tick = new MainActivity.SMiniRefreshEvent();
        // Year and week are taken from the selected tab so the tick matches the shown day; time is
        // hours times 100 plus minutes, so 930 is 09:30.
        tick.year = MainActivity.getSchoolYear(MainActivity.positionToWeek(MainActivity.tabLayout.getSelectedTabPosition()));
        tick.week = MainActivity.positionToWeek(MainActivity.tabLayout.getSelectedTabPosition());
        tick.weekday = 0;
        tick.time = 930;
        EventBus.getDefault().post(tick);
        // Rows are bound anew after the tick: Matematik (ended 09:00) is dimmed to 0.9, while
        // Svenska, which spans 09:30, stays at full alpha with a name colour unlike the later
        // block.
        assertEquals(0.9f, row(list, 0).itemView.getAlpha(), 0.001f);
        XRScheduleAdapter.ViewHolder now = row(list, 1);
        assertEquals(1f, now.itemView.getAlpha(), 0.001f);
        assertTrue(now.nameText.getCurrentTextColor() != row(list, 2).nameText.getCurrentTextColor());

        // Type 3: the day picture.
        chooseViewType(day, R.id.view_type_3_radio);
        assertEquals(View.GONE, root.findViewById(R.id.xrschedule_container).getVisibility());
        // Type 3 hides the block container and shows the day picture instead.
        assertNotNull(DrawTestSupport.picture(day.schedulePhotoView));
    }

    @Test
    public void lunchRowShowsTheDaysDishes() throws Exception {
        // 7B eats after Spanska + Tyska; Norrbyskolan's menu comes from skolmaten's API 3.
        DayFragment day = weekday(DrawTestSupport.NORRBY, "7B", 0);
        chooseViewType(day, R.id.view_type_2_radio);
        // For 7B, row 1 is the lunch break after Spanska + Tyska.
        XRScheduleAdapter.ViewHolder lunch = row(day.getView().findViewById(R.id.xrschedule2), 1);
        assertEquals("Lunch", lunch.nameText.getText().toString());
        String details = lunch.detailsText.getText().toString();
        String dish = DrawTestSupport.dish(DrawTestSupport.monday(MainActivity.positionToWeek(MainActivity.tabLayout.getSelectedTabPosition())));
        // dish is null when the stub menus have nothing for that Monday; then only the row's name
        // is checked.
        assertTrue(details, dish == null || details.contains(dish));
    }

    @Test
    public void hiddenLessonIsListedOnlyWithShowHiddenLessons() {
        // Thursday of 7A: Mentorstid is hidden (in lessonInfo, no box), Historia is not.
        DayFragment day = weekday(DrawTestSupport.NORRBY, "7A", 3);
        // Type 1 draws only Historia, since the hidden Mentorstid has no box.
        assertEquals(1, ((XRFullView) day.getView().findViewById(R.id.xrschedule1)).getChildCount());

        // commit writes synchronously, so the preference is set before the view type change
        // redraws the list.
        MainActivity.defaultPrefs.edit().putBoolean("show_hidden_lessons", true).commit();
        chooseViewType(day, R.id.view_type_2_radio);
        RecyclerView list = day.getView().findViewById(R.id.xrschedule2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Mentorstid (" + day.getString(R.string.hidden_lesson) + ")", row(list, 0).nameText.getText().toString());
        assertEquals("Historia", row(list, 1).nameText.getText().toString());
    }

    @Test
    public void novaSchoolIsHeldToThePictureAndSaysWhy() {
        DayFragment day = weekday(DrawTestSupport.VASTER, "4A", 0);
        View root = day.getView();
        // For this Nova school the view-type spinner is hidden and an info control takes its
        // place.
        assertEquals(View.GONE, root.findViewById(R.id.xr_viewtype).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.xr_viewtypeinfo).getVisibility());
        assertNotNull(DrawTestSupport.picture(day.schedulePhotoView));

        root.findViewById(R.id.xr_viewtypeinfo).performClick();
        // Clicking the info control opens a dialog whose message is the draw_xr_info_nova string.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(day.getString(R.string.draw_xr_info_nova),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}

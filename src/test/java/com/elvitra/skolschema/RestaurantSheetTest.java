package com.elvitra.skolschema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServers;

/**
 * The lunch sheet of the selected week tab (old design), opened by dragging it up as a user does:
 * the week's days with their meals, and the "school has no menu" state.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS stays usable for the replacement servers
public class RestaurantSheetTest {
    private ActivityController<MainActivity> controller;

    @BeforeClass
    public static void servers() {
        StubServers.start();
    }

    @After
    public void close() {
        DrawTestSupport.finish(controller);
        MainActivity.restaurantMode = false;
    }

    private WeekFragment openSheet(String school) {
        return openSheet(school, -1);
    }

    /**
     * Starts MainActivity on the school, pages to the week tab (-1: stays on today's week), drags
     * the selected week's sheet open, waits for its content.
     */
    private WeekFragment openSheet(String school, int tab) {
        MainActivity.restaurantMode = false;
        controller = DrawTestSupport.start("AB", school, SignatureMode.CLASS.getValue(), "7A", "STANDARD");
        MainActivity activity = controller.get();
        if (tab >= 0) {
            DrawTestSupport.waitFor(() -> activity.weekPager.getAdapter() != null);
            activity.weekPager.setCurrentItem(tab, false);
        }
        DrawTestSupport.waitFor(() -> DrawTestSupport.selectedWeek(activity) != null);
        WeekFragment week = DrawTestSupport.selectedWeek(activity);
        DrawTestSupport.drawn(week.getView());

        // Dragged up through the window from inside the sheet's visible part.
        View sheet = week.getView().findViewById(R.id.bottom_sheet_restaurant), window = activity.getWindow().getDecorView();
        assertEquals(4, week.bottomSheet.getState());
        int[] at = new int[2];
        sheet.getLocationInWindow(at);
        float x = at[0] + sheet.getWidth() / 2f, y = at[1] + Helpers.dpToPx(activity, 88), dy = sheet.getTop();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y - i * dy / 10, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x, y - dy, 0));
        for (int i = 0; i < 200 && week.bottomSheet.getState() != 3; i++)
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        assertEquals(3, week.bottomSheet.getState());
        assertTrue(MainActivity.restaurantMode);
        DrawTestSupport.waitFor(() -> week.restaurantLoading.getVisibility() == View.GONE);
        return week;
    }

    /** The sheet's list holds the five days from first on, each with the stub's dish, or a text when closed. */
    private static void assertDays(WeekFragment week, LocalDate first) throws Exception {
        RecyclerView list = week.restaurantMenu;
        assertEquals(5, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < 5; i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            LocalDate day = first.plusDays(i);
            String date = ((TextView) row.getChildAt(0)).getText().toString();
            String meals = ((TextView) row.getChildAt(1)).getText().toString();
            String dish = DrawTestSupport.dish(day);
            assertTrue(date, date.contains(" " + day.getDayOfMonth() + " "));
            assertTrue(meals, dish != null ? meals.contains(dish) : !meals.isEmpty());
        }
    }

    @Test
    public void openedSheetShowsTheWeeksDaysAndMeals() throws Exception {
        WeekFragment week = openSheet(DrawTestSupport.NORRBY);
        assertEquals(View.GONE, week.restaurantMenuError.getVisibility());
        assertEquals(View.VISIBLE, week.restaurantMenu.getVisibility());

        LocalDate monday = DrawTestSupport.monday(MainActivity.positionToWeek(MainActivity.tabLayout.getSelectedTabPosition()));
        // The selected week and, prefetched with it, the weeks before and after.
        int section = week.getArguments().getInt("section_number"), shown = 0;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (!(f instanceof WeekFragment) || Math.abs(f.getArguments().getInt("section_number") - section) > 1)
                continue;
            shown++;
            assertDays((WeekFragment) f, monday.plusWeeks(f.getArguments().getInt("section_number") - section));
        }
        assertTrue(shown >= 2); // fewer than three only on the first or last tab
    }

    @Test
    public void firstWeekOfTheSchoolYearShowsItsDaysDishes() throws Exception {
        // Norrbyskolan's provider (skolmaten API 3) asks by the distance from today's week.
        WeekFragment week = openSheet(DrawTestSupport.NORRBY, 0);
        assertDays(week, DrawTestSupport.monday(27));
    }

    @Test
    public void sheetAlreadyAtItsTargetTopEndsItsSettleAtOnce() {
        // A peek as tall as the sheet puts collapsed and expanded at the same top: nothing slides.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoordinatorLayout parent = new CoordinatorLayout(activity);
        FrameLayout sheet = new FrameLayout(activity);
        BottomSheetBehaviorF<FrameLayout> behavior = new BottomSheetBehaviorF<>();
        behavior.setPeekHeight(300);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200);
        params.setBehavior(behavior);
        parent.addView(sheet, params);
        activity.setContentView(parent);
        ShadowLooper.idleMainLooper();
        assertEquals(4, behavior.getState());

        behavior.setStateAnimated(3, true);
        ShadowLooper.idleMainLooper();
        assertEquals(3, behavior.getState());
        assertTrue(behavior.isSettleEnabled());
        // the next touch reaches the sheet again
        long now = SystemClock.uptimeMillis();
        assertFalse(behavior.onInterceptTouchEvent(parent, sheet,
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, parent.getHeight() - 100, 0)));
    }

    @Test
    public void lastWeekOfTheYearShowsItsDaysDishes() throws Exception {
        // With the sheet open, a week made by paging loads its own menu; skolmaten's API 4 asks by week.
        MainActivity.restaurantMode = true;
        controller = DrawTestSupport.start("AB", "{\"name\":\"Norrbyskolan Hus B\",\"guid\":\"6f1c2a10-0000-4000-8000-00000000000a\",\"domain\":\"norrby.skola24.se\",\"rExt\":\"_B\"}",
                SignatureMode.CLASS.getValue(), "7A", "STANDARD");
        MainActivity activity = controller.get();
        DrawTestSupport.waitFor(() -> activity.weekPager.getAdapter() != null);
        activity.weekPager.setCurrentItem(MainActivity.weekToPosition(MainActivity.weekCount), false);
        DrawTestSupport.waitFor(() -> DrawTestSupport.selectedWeek(activity) != null);
        WeekFragment week = DrawTestSupport.selectedWeek(activity);
        DrawTestSupport.waitFor(() -> week.restaurantLoading.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, week.restaurantMenu.getVisibility());
        assertDays(week, DrawTestSupport.monday(MainActivity.weekCount));
    }

    @Test
    public void schoolWithoutRestaurantSaysSo() {
        // A unit of Norrbyskolan the restaurant list does not know.
        WeekFragment week = openSheet("{\"name\":\"Norrbyskolan Hus D\",\"guid\":\"6f1c2a10-0000-4000-8000-00000000000a\",\"domain\":\"norrby.skola24.se\",\"rExt\":\"_D\"}");
        assertEquals(View.GONE, week.restaurantMenu.getVisibility());
        assertEquals(View.VISIBLE, week.restaurantMenuError.getVisibility());
        assertEquals(week.getString(R.string.school_no_restaurant_menu), week.restaurantMenuError.getText().toString());
        assertEquals(View.GONE, week.getView().findViewById(R.id.restaurant_menu_reload).getVisibility());
    }
}

/*
 * Builds day results with ScheduleExtractor.buildResult from lessons and boxes made in the test,
 * then checks them through XRScheduleAdapter rows and through an XRFullView laid out 320 pixels
 * wide. lesson() adds a lesson and, when boxed, a box that points to it by guid. Lessons without a
 * box are the hidden ones. build() passes the same school and numbers each time, and its last
 * argument decides whether hidden lessons are kept. Rows of the adapter follow the blocks in time
 * order, so a position picks one block.
 */
package com.elvitra.skolschema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules a day's render goes through: lessons without a box only with show_hidden_lessons,
 * overlapping blocks warned about and set side by side, the lunch row with the day's meals, and
 * over-long block text collapsed behind a dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawXrRulesTest {
    /**
     * JUnit makes a new instance for each test, so both lists start empty.
     */
    private final List<BoxDTO> boxes = new ArrayList<>();
    private final List<LessonInfoDTO> lessons = new ArrayList<>();

    /**
     * ":00" seconds are appended, so "08:30" becomes "08:30:00". Every box gets the same colour
     * and names exactly one lesson guid.
     */
    private void lesson(String guid, String start, String end, boolean boxed, String... texts) {
        LessonInfoDTO lesson = new LessonInfoDTO();
        lesson.guidId = guid;
        lesson.timeStart = start + ":00";
        lesson.timeEnd = end + ":00";
        lesson.texts = Arrays.asList(texts);
        lessons.add(lesson);
        if (boxed) {
            BoxDTO box = new BoxDTO();
            box.lessonGuids = Arrays.asList(guid);
            box.bColor = "#FFCC00";
            boxes.add(box);
        }
    }

    /**
     * The app theme is set on a plain activity so that views inflated later with it resolve the
     * app's attributes.
     */
    private Activity activity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        return activity;
    }

    /**
     * The text list is empty, so the results come from lessons and boxes only.
     */
    private ResultXR build(Activity activity, boolean showHidden) {
        return ScheduleExtractor.buildResult(boxes, new ArrayList<TextDTO>(), lessons, activity,
                new School("Ingen", "no-such-guid", "none.example"), 2026, 10, 0, 0, showHidden);
    }

    /**
     * Uses a FrameLayout as parent and view type 0, then binds the given position.
     */
    private XRScheduleAdapter.ViewHolder row(Activity activity, XRScheduleAdapter adapter, int position) {
        XRScheduleAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void hiddenLessonsOverlapsAndLunch() {
        Activity activity = activity();
        lesson("ma", "08:00", "09:00", true, "Matematik", "ABE");
        lesson("sv", "08:30", "09:30", true, "Svenska", "CDA");
        lesson("xx", "10:00", "11:00", false, "Studiebesök");
        lesson("lu", "11:00", "11:40", true, "Lunch");

        ResultXR result = build(activity, false);
        // Without show_hidden_lessons the unboxed 10:00 lesson is dropped, leaving 3 blocks of the
        // 4 lessons.
        assertEquals(3, result.blocks.getBlockCount());
        // Matematik and Svenska overlap: one megablock with the two side by side.
        assertEquals(2, result.megablocks.size());
        // The first megablock holds both overlapping blocks, and lunch sits alone in the second.
        assertEquals(2, result.megablocks.get(0).blocks.size());

        // A one-meal menu day goes into a new ResultXR made from the old one's parts, and the
        // adapter reads the meals from it.
        RestaurantMenuManager.RestaurantMenuDayDTO menuDay = new RestaurantMenuManager.RestaurantMenuDayDTO();
        RestaurantMenuManager.RestaurantMenuMealDTO meal = new RestaurantMenuManager.RestaurantMenuMealDTO();
        meal.value = "Fiskgrat\u00e4ng";
        menuDay.meals = new RestaurantMenuManager.RestaurantMenuMealDTO[]{meal};
        XRScheduleAdapter adapter = new XRScheduleAdapter(new ResultXR(result.resultId, result.blocks, result.megablocks, menuDay, result.footerLines),
                2026, 10, 0, 0, false, false);
        // Row 0 is Matematik, and its warning names the block it overlaps.
        XRScheduleAdapter.ViewHolder math = row(activity, adapter, 0);
        assertEquals(View.VISIBLE, math.multiWarningContainer.getVisibility());
        assertEquals(activity.getString(R.string.is_conflicting, "Svenska"), math.multiWarningText.getText().toString());
        // Row 2 is lunch: it has no warning, and its details carry the meal.
        XRScheduleAdapter.ViewHolder lunch = row(activity, adapter, 2);
        assertEquals(View.GONE, lunch.multiWarningContainer.getVisibility());
        assertTrue(lunch.detailsText.getText().toString().contains("Fiskgrat\u00e4ng"));

        // With hidden lessons kept there are 4 blocks, and row 2 becomes the 10:00 lesson, its
        // name followed by the hidden-lesson label in parentheses.
        ResultXR withHidden = build(activity, true);
        assertEquals(4, withHidden.blocks.getBlockCount());
        XRScheduleAdapter.ViewHolder hidden = row(activity, new XRScheduleAdapter(withHidden, 2026, 10, 0, 0, false, false), 2);
        assertEquals("Studiebes\u00f6k (" + activity.getString(R.string.hidden_lesson) + ")", hidden.nameText.getText().toString());
    }

    @Test
    public void overLongBlockTextCollapsesBehindADialog() {
        Activity activity = activity();
        // Fourteen lessons, i from 0 to 13, all from 12:00 to 13:00. They all overlap, and the
        // last one's texts are "Val 13" and "Sal 13".
        for (int i = 0; i < 14; i++)
            lesson("g" + i, "12:00", "13:00", true, "Val " + i, "Sal " + i);
        ResultXR result = build(activity, false);
        XRFullView view = new XRFullView(activity, null);
        activity.setContentView(view);
        view.populate(result, 2026, 10, 0, 0, false, false);
        // Exactly 320 pixels wide with an unspecified height, so the view measures its whole
        // content.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 320, view.getMeasuredHeight());
        // Runs work the view posted during layout before the details text is read.
        ShadowLooper.idleMainLooper();

        // Walks down the first child at each level: megablock, then segment, then block.
        XRFullViewBlock block = (XRFullViewBlock) ((XRFullViewSegment) ((XRFullViewMegablock) view.getChildAt(0)).getChildAt(0)).getChildAt(0);
        TextView details = block.findViewById(R.id.xr_details);
        assertEquals(activity.getString(R.string.press_to_show_more), details.getText().toString());
        // A click on the block's first child opens a dialog with the full text, the last room
        // included.
        block.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("Sal 13"));
    }
}

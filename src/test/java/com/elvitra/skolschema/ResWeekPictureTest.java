package com.elvitra.skolschema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The week picture of WeekFragment's layout in the week pager: a double tap zooms it, a drag pans
 * it up to its edge, and the pager takes a swipe only once the picture's edge is reached.
 */
@RunWith(RobolectricTestRunner.class)
public class ResWeekPictureTest {

    private final long t0 = SystemClock.uptimeMillis();

    private MotionEvent event(int action, long at, float x) {
        return MotionEvent.obtain(t0, t0 + at, action, x, 200, 0);
    }

    private boolean swipeTaken(ViewPagerFixed pager, float fromX, float toX) {
        pager.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 0, fromX));
        return pager.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 20, toX));
    }

    @Test
    public void pictureZoomsPansAndLetsSwipeThroughOnlyAtItsEdge() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        final View page = LayoutInflater.from(activity).inflate(R.layout.fragment_main, null);
        ViewPagerFixed pager = new ViewPagerFixed(activity, null);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 2; }
            public boolean isViewFromObject(View view, Object object) { return view == object; }
            public Object instantiateItem(ViewGroup container, int position) {
                View view = position == 0 ? page : new View(container.getContext());
                container.addView(view);
                return view;
            }
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        activity.setContentView(pager);
        MyPhotoView photo = page.findViewById(R.id.schedule_image);
        photo.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        pager.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 400, 400);
        pager.setCurrentPhotoView(photo);

        // Fitted to the width and centred: the pager may always page.
        assertEquals(1f, photo.getScale(), 0.001f);
        assertEquals(new RectF(0, 100, 400, 300), photo.getDisplayRect());
        assertTrue(swipeTaken(pager, 300, 200));

        // A double tap in the middle zooms in: the picture now overhangs both sides.
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 200));
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 50, 200));
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 200));
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 150, 200));
        assertEquals(2f, photo.getScale(), 0.001f);
        assertEquals(new RectF(-200, 0, 600, 400), photo.getDisplayRect());
        assertFalse(swipeTaken(pager, 300, 200));

        // Dragging left stops at the picture's right edge; now a swipe to the next week goes
        // through, one back to the previous week still pans the picture.
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1000, 380));
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 1020, 200));
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 1040, 20));
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1060, 20));
        assertEquals(new RectF(-400, 0, 400, 400), photo.getDisplayRect());
        assertTrue(swipeTaken(pager, 300, 200));
        assertFalse(swipeTaken(pager, 200, 300));
    }
}

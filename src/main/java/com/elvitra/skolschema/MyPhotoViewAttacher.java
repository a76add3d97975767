/*
 * Photo-view touch handler that can also collapse a bottom sheet. When MainActivity.newFavsDesign
 * is off and a behavior is attached, onTouch copies the gesture's down event, sets scrolledDown on
 * any downward move and clears both on UP or CANCEL. It then asks isPointInView whether the touch
 * lies on the sheet's view. A touch there with no downward drag returns false and never reaches
 * the photo view; any other touch animates the sheet to collapsed and goes on to
 * PhotoViewAttacher.onTouch. Exceptions are logged and the event still reaches the superclass.
 */
package com.elvitra.skolschema;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class MyPhotoViewAttacher extends PhotoViewAttacher {

    public MyPhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }

    private BottomSheetBehaviorF bottomSheetBehavior;

    boolean scrolledDown = false;

    private boolean isPointInView(View view, int rawX, int rawY) {
        // See if coords are inside view
        int[] location = new int[2];
        int x, y;
        int w, h;
        Rect rect = new Rect();

        // getDrawingRect starts at the view's scroll offset and the screen location is added to
        // it; width and height then give a half-open box, so a view at screen y 800 that is 600 px
        // high contains raw y 800 through 1399.
        view.getDrawingRect(rect);
        view.getLocationOnScreen(location);
        rect.offset(location[0], location[1]);

        x = rect.left;
        y = rect.top;
        w = view.getWidth();
        h = view.getHeight();

        return(rawX >= x && rawX < x+w && rawY >= y && rawY < y+h);
    }

    MotionEvent downEvent;
    float downY;

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        try {
            // track whether the user has dragged downward since the gesture started
            if (!MainActivity.newFavsDesign && bottomSheetBehavior != null) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The framework may reuse the passed event after dispatch, so a copy is
                        // kept and recycled on UP or CANCEL.
                        downEvent = MotionEvent.obtain(ev);
                        downY = downEvent.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (downEvent != null) {
                            // scrolledDown stays true once set, even if the finger moves back up,
                            // until the gesture ends.
                            if (ev.getY() - downEvent.getY() > 0)
                                scrolledDown = true;
                        }
                        else {
                            // With no recorded down, the first move becomes the reference point.
                            downEvent = MotionEvent.obtain(ev);
                            downY = downEvent.getY();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (downEvent != null) {
                            downEvent.recycle();
                            downEvent = null;
                            scrolledDown = false;
                        }
                        break;

                }

                // touches on the bottom sheet itself are left alone unless the user dragged downward;
                // otherwise the bottom sheet is collapsed
                View bottomView = (View) bottomSheetBehavior.viewRef.get();
                // When the behavior's viewRef yields no view, the touch is treated as outside the
                // sheet.
                if (scrolledDown || bottomView == null || !isPointInView(bottomView, (int) ev.getRawX(), (int) ev.getRawY())) {
                    // A sheet already settling is left to finish its animation.
                    if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_SETTLING)
                        bottomSheetBehavior.animateToState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                else
                    return false;
            }
        }
        catch (Exception ex) { Common.logException(ex); }

        return super.onTouch(view, ev);
    }

    public void setBottomSheetBehavior(BottomSheetBehaviorF behavior) {
        bottomSheetBehavior = behavior;
    }
}

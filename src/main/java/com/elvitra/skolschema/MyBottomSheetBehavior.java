/*
 * Bottom-sheet behavior that puts four switches in front of the touch handling it inherits from
 * BottomSheetBehaviorF. When draggable is false both touch callbacks return false at once.
 * Otherwise onTouchEvent passes the event to handleTouch, and onInterceptTouchEvent filters later
 * events by pointer count, scroll flags and position before asking shouldInterceptEvent; both
 * calls pass skipTouchSlop along. from() fetches the instance attached to a CoordinatorLayout
 * child.
 */
package com.elvitra.skolschema;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class MyBottomSheetBehavior<V extends View> extends BottomSheetBehaviorF<V> {

    public MyBottomSheetBehavior() {
        super();
    }

    public MyBottomSheetBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private boolean draggable = true;
    private boolean skipTouchSlop = false;
    private boolean consumeOnScroll = false;
    private boolean allowScroll = false;

    public static MyBottomSheetBehavior from(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only children laid out by a CoordinatorLayout carry a behavior, so any other layout
        // params are rejected.
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        } else {
            CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams)params).getBehavior();
            if (!(behavior instanceof BottomSheetBehaviorF)) {
                throw new IllegalArgumentException("The view is not associated with BottomSheetBehavior");
            } else {
                return (MyBottomSheetBehavior) behavior;
            }
        }
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        if (!draggable) {
            return false;
        }
        return super.handleTouch(parent, child, event, skipTouchSlop);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        if (!draggable) {
            return false;
        }

        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            // The condition groups as (not skipTouchSlop and collapsed or hidden) ? 2000 : 1, so
            // outside that state only single-pointer events go on; a pointer count that differs
            // from the computed value is never intercepted.
            if (event.getPointerCount() != (!skipTouchSlop && (getState() == BottomSheetBehavior.STATE_COLLAPSED || getState() == BottomSheetBehavior.STATE_HIDDEN) ? 1000 + 1000 : 1))
                return false;

            // Later events are also refused when skipTouchSlop and consumeOnScroll are both set,
            // or when neither skipTouchSlop nor allowScroll is set.
            if ((skipTouchSlop && consumeOnScroll) || (!skipTouchSlop && !allowScroll))
                return false;
        }

        // Touches above the sheet's top are ignored unless it is dragging; without skipTouchSlop
        // the edge is raised by 64 dp, so with the top at 500 px and a margin of 128 px, only y
        // below 372 is ignored.
        if (event.getY() < child.getTop() - (skipTouchSlop ? 0 : Helpers.dpToPx(parent.getContext(), 64)) && getState() != BottomSheetBehavior.STATE_DRAGGING) {
            return false;
        }
        else {
            return super.shouldInterceptEvent(parent, child, event, skipTouchSlop);
        }
    }

    public void setAllowScroll(boolean value) { allowScroll = value; }

    public void setDraggable(boolean value) { draggable = value; }

    public void setSkipTouchSlop(boolean value) { skipTouchSlop = value; }

    public void setConsumeOnScroll(boolean value) { consumeOnScroll = value; }

    // No-op
    public void setSwipeToRefreshTarget(SwipeToRefresh s) {}
    public void setSwipeToRefresh(SwipeToRefresh s) {}
}

/*
 * ViewPager that blocks paging while swiping is disabled, or while a zoomed photo view can still
 * pan in the swipe direction, so the drag reaches the photo instead. ACTION_DOWN snapshots the
 * photo's display rectangle and the touch x, and each ACTION_MOVE is checked against them in
 * isSwipeAllowed. setCurrentPhotoView must point at the visible page's photo for the check to
 * apply; with no photo set, paging is unrestricted. An IllegalArgumentException from the
 * superclass touch handling is logged and treated as not handled.
 */
package com.elvitra.skolschema;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerFixed extends ViewPager {

    private float touchStartX;
    private RectF imageBounds;
    private MyPhotoView photoView;
    private boolean restaurantMode = false;
    private boolean swipeDisabled = false;

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Example: zoomed in and dragging right (x grew since touch-down), paging is allowed only if
     * the image's left edge was at or past the view's left at touch-down and still is. Dragging
     * left needs the right edge within the view width. Restaurant mode, or a scale of exactly 1.0,
     * skips the check.
     */
    private boolean isSwipeAllowed(MotionEvent event) {
        if (swipeDisabled) {
            return false;
        }

        if (photoView != null && imageBounds != null) {
            // Get the current image bounds
            RectF imageDisplayRect = photoView.getDisplayRect();

            float touchEndX = event.getX();
            // while zoomed, only page once the image sits at the edge in the swipe direction
            if (!restaurantMode && photoView.getScale() != 1.0f &&
                   !((imageBounds.left > -0.5f && imageDisplayRect.left >= 0 && touchEndX > touchStartX) ||
                    (imageBounds.right <= photoView.getWidth() && imageDisplayRect.right <= photoView.getWidth() && touchEndX < touchStartX))
            ) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (photoView != null) {
                try {
                    // Copied, so the snapshot keeps the touch-down values.
                    this.imageBounds = new RectF(photoView.getDisplayRect());
                } catch (Exception e) {
                    // display rect unavailable; keep the previous bounds
                }
            }
            this.touchStartX = event.getX();
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!isSwipeAllowed(event)) {
                return false;
            }
        }
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            Common.logException(e);
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!isSwipeAllowed(event)) {
                return false;
            }
        }
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            Common.logException(e);
            return false;
        }
    }

    public void setCurrentPhotoView(MyPhotoView image) {
        photoView = image;
    }

    public void setRestaurantMode(boolean isRestaurantMode) {
        restaurantMode = isRestaurantMode;
    }

    public void setSwipeDisabled(boolean swipeDisabled) {
        this.swipeDisabled = swipeDisabled;
    }
}

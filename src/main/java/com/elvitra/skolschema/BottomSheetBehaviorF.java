/*
 * Moves a CoordinatorLayout child vertically between an expanded top, a collapsed top that leaves
 * peekHeight visible, and, when hideable, a top at the parent's bottom edge. Finger drags go
 * through a ViewDragHelper driven by dragCallback. Nested scrolls from the first
 * NestedScrollingChild found inside the sheet move the view directly in onNestedPreScroll and are
 * resolved to a resting state in onStopNestedScroll. onLayoutChild must run before the touch and
 * nested-scroll handlers, because it computes the offsets, creates the drag helper and fills
 * viewRef and nestedScrollingChildRef, which those handlers read. Animated moves are finished by
 * SettleRunnable, and state changes and slide progress are reported to the BottomSheetCallback.
 */
package com.elvitra.skolschema;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.os.ParcelableCompat;
import androidx.core.os.ParcelableCompatCreatorCallbacks;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.VelocityTrackerCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.view.AbsSavedState;
import androidx.customview.widget.ViewDragHelper;

import java.lang.ref.WeakReference;

import static com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED;
import static com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_DRAGGING;
import static com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED;
import static com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN;
import static com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_SETTLING;

public class BottomSheetBehaviorF<V extends View> extends CoordinatorLayout.Behavior<V> {
    /**
     * Returns min when value is below it, else max when value is above it, else value; for example
     * clamp(900, 200, 800) gives 800.
     */
    private static int clamp(int value, int min, int max) {
        if(value < min)
            return min;
        else if(value > max)
            return max;
        return value;
    }

    /**
     * Pixels of the sheet left visible when collapsed; set from the layout attribute or
     * setPeekHeight, floored at 0.
     */
    private int peekHeight;
    private BottomSheetCallback callback;
    private ViewDragHelper viewDragHelper;
    /**
     * Pointer that went down inside the scrolling child, or -1 once releaseVelocityTracker runs on
     * a DOWN elsewhere or an UP or CANCEL arrives; tryCaptureView and getVelocity read it.
     */
    private int activePointerId;
    /**
     * Y of the last DOWN seen by shouldInterceptEvent; both touch paths measure touch slop from
     * it.
     */
    private int initialY;

    /**
     * True from a DOWN inside the scrolling child until UP or CANCEL; while set, tryCaptureView
     * refuses to start a finger drag so the inner content can scroll.
     */
    private boolean touchingScrollingChild;

    private float maxVelocity;
    private VelocityTracker velocityTracker;
    /**
     * dy of the latest nested pre-scroll; its sign picks the settle target in onStopNestedScroll,
     * with positive meaning the content was pushed upward.
     */
    private int lastNestedScrollDy;
    /**
     * Set by every onNestedPreScroll from the scrolling child; onStopNestedScroll settles only
     * when it is set and then clears it.
     */
    private boolean nestedScrolled;

    /**
     * Weak reference to the sheet, assigned on each layout; it stays null before the first layout,
     * and settleToState then only records the requested state.
     */
    WeakReference viewRef;
    /**
     * Holds the result of findScrollingChild, which may be null; the nested-scroll callbacks act
     * only when their target is this view.
     */
    private WeakReference nestedScrollingChildRef;


    private boolean hideable;
    private boolean skipCollapsed;

    /**
     * Collapsed top, recomputed on layout as parentHeight minus peekHeight but never above
     * expandedOffset.
     */
    private int collapsedOffset;
    /**
     * Expanded top, where the sheet's bottom meets the parent's bottom, or 0 when the sheet is
     * taller than the parent.
     */
    private int expandedOffset;
    private int parentHeight;

    private int state = STATE_COLLAPSED;
    private boolean movingUp = false;
    /**
     * Read through isMovingDown. It is set by a downward release or by a nested-scroll settle
     * toward collapsed; setStateInternal clears it whenever the previous state was neither
     * settling nor dragging.
     */
    private boolean movingDown = false;

    /**
     * Callbacks through which ViewDragHelper asks whether it may capture the sheet, limits its
     * movement and reports the release of a finger drag.
     */
    private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        public boolean tryCaptureView(View child, int pointerId) {
            // No capture while a drag is already running or while the finger started on the
            // scrolling child; when expanded, the tracked pointer is also refused if the scrolling
            // content can still scroll upward, so the content keeps the gesture.
            if(BottomSheetBehaviorF.this.state == STATE_DRAGGING)
                return false;
            else if(BottomSheetBehaviorF.this.touchingScrollingChild)
                return false;
            else if(BottomSheetBehaviorF.this.state == STATE_EXPANDED && BottomSheetBehaviorF.this.activePointerId == pointerId) {
                View scroll = (View)BottomSheetBehaviorF.this.nestedScrollingChildRef.get();
                if(scroll != null && ViewCompat.canScrollVertically(scroll, -1))
                    return false;
            }

            // Only the sheet laid out by this behavior can be captured.
            return BottomSheetBehaviorF.this.viewRef != null && BottomSheetBehaviorF.this.viewRef.get() == child;
        }

        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Each move during a drag or settle reports its slide progress.
            BottomSheetBehaviorF.this.dispatchOnSlide(top);
        }

        public void onViewDragStateChanged(int state) {
            if(state == ViewDragHelper.STATE_DRAGGING)
                BottomSheetBehaviorF.this.setState(STATE_DRAGGING);

        }

        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int top;
            int targetState;
            BottomSheetBehaviorF.this.movingDown = yvel > 0;
            // Any upward fling expands. Otherwise the sheet hides if hiding is allowed and
            // shouldHide agrees; with no vertical speed it goes to whichever top is nearer; any
            // remaining downward fling collapses. Example with no speed: top 500, expanded 200,
            // collapsed 800 gives distances of 300 and 300, and because the check is strictly
            // less, the tie collapses.
            if(yvel < 0.0F) {
                BottomSheetBehaviorF.this.movingUp = true;
                top = BottomSheetBehaviorF.this.expandedOffset;
                targetState = STATE_EXPANDED;
            } else if(BottomSheetBehaviorF.this.hideable && BottomSheetBehaviorF.this.shouldHide(releasedChild, yvel)) {
                BottomSheetBehaviorF.this.movingUp = false;
                top = BottomSheetBehaviorF.this.parentHeight;
                targetState = STATE_HIDDEN;
            } else if(yvel == 0.0F) {
                int currentTop = releasedChild.getTop();
                if(Math.abs(currentTop - BottomSheetBehaviorF.this.expandedOffset) < Math.abs(currentTop - BottomSheetBehaviorF.this.collapsedOffset)) {
                    top = BottomSheetBehaviorF.this.expandedOffset;
                    targetState = STATE_EXPANDED;
                } else {
                    top = BottomSheetBehaviorF.this.collapsedOffset;
                    targetState = STATE_COLLAPSED;
                }
            } else {
                BottomSheetBehaviorF.this.movingUp = false;
                top = BottomSheetBehaviorF.this.collapsedOffset;
                targetState = STATE_COLLAPSED;
            }

            // While the helper animates, settleEnabled stays false and the state stays settling;
            // SettleRunnable sets the target state at the end. When no movement is needed,
            // the target state is set at once.
            if(BottomSheetBehaviorF.this.viewDragHelper.settleCapturedViewAt(releasedChild.getLeft(), top)) {
                BottomSheetBehaviorF.this.settleEnabled = false;
                BottomSheetBehaviorF.this.setState(STATE_SETTLING);
                BottomSheetBehaviorF.SettleRunnable settleRunnable = new SettleRunnable(releasedChild, targetState);
                ViewCompat.postOnAnimation(releasedChild, settleRunnable);
            } else {
                BottomSheetBehaviorF.this.setState(targetState);
            }

        }

        // Range reported to the helper. For example, with expanded 200, collapsed 800 and parent
        // 1000, it is 600 normally and 800 when hideable.
        public int getViewVerticalDragRange(View child) {
            return BottomSheetBehaviorF.this.hideable ? BottomSheetBehaviorF.this.parentHeight - BottomSheetBehaviorF.this.expandedOffset : BottomSheetBehaviorF.this.collapsedOffset - BottomSheetBehaviorF.this.expandedOffset;
        }

        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the sheet's horizontal position fixed during drags.
            return child.getLeft();
        }

        public int clampViewPositionVertical(View child, int top, int dy) {
            // Vertical motion stops at expandedOffset above, and below at collapsedOffset or, when
            // hideable, at parentHeight.
            return clamp(top, BottomSheetBehaviorF.this.expandedOffset, BottomSheetBehaviorF.this.hideable ? BottomSheetBehaviorF.this.parentHeight : BottomSheetBehaviorF.this.collapsedOffset);
        }
    };



    /**
     * False while a settle animation driven by SettleRunnable is running, true otherwise; exposed
     * through isSettleEnabled.
     */
    private boolean settleEnabled;
    /**
     * Set on a DOWN that lands outside the sheet and not on the scrolling child; while set, both
     * touch paths decline the gesture until UP or CANCEL clears it.
     */
    private boolean ignoreEvents;

    /**
     * No attributes are read on this path, so peekHeight stays 0 and hiding stays off until the
     * setters are called.
     */
    public BottomSheetBehaviorF() {
        this.settleEnabled = true;
    }

    public BottomSheetBehaviorF(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.settleEnabled = true;
        // Reads peek height, hideable and skipCollapsed from the layout's behavior attributes; any
        // that are missing default to 0 and false.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomSheetBehavior_Layout);
        this.setPeekHeight(a.getDimensionPixelSize(R.styleable.BottomSheetBehavior_Layout_behavior_peekHeight, 0));
        this.setHideable(a.getBoolean(R.styleable.BottomSheetBehavior_Layout_behavior_hideable, false));
        this.setSkipCollapsed(a.getBoolean(R.styleable.BottomSheetBehavior_Layout_behavior_skipCollapsed, false));
        a.recycle();
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Caps the velocities computed in getVelocity.
        this.maxVelocity = (float)configuration.getScaledMaximumFlingVelocity();
    }

    public void onRestoreInstanceState(CoordinatorLayout parent, V child, Parcelable state) {
        BottomSheetBehaviorF.SavedState ss = (BottomSheetBehaviorF.SavedState)state;
        super.onRestoreInstanceState(parent, child, ss.getSuperState());
        // A saved drag or settle cannot resume after a restore, so those states come back as
        // collapsed.
        if(ss.state != STATE_DRAGGING && ss.state != STATE_SETTLING) {
            this.state = ss.state;
        } else {
            this.state = STATE_COLLAPSED;
        }

    }

    public Parcelable onSaveInstanceState(CoordinatorLayout parent, V child) {
        return new BottomSheetBehaviorF.SavedState(super.onSaveInstanceState(parent, child), this.state);
    }

    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int nestedScrollAxes) {
        this.lastNestedScrollDy = 0;
        this.nestedScrolled = false;
        // Accepts only nested scrolls that include the vertical axis
        // (ViewCompat.SCROLL_AXIS_VERTICAL).
        return (nestedScrollAxes & 2) != 0;
    }


    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target) {
        int top;
        int targetState;
        // At the expanded top it only reports expanded. Otherwise it acts only when the sheet's
        // own scrolling child moved it during this nested scroll.
        if(child.getTop() == this.expandedOffset) {
            this.setState(STATE_EXPANDED);
        } else if(target == this.nestedScrollingChildRef.get() && this.nestedScrolled) {
            // If the last scroll pushed the content up, it expands. Otherwise it hides if allowed
            // and shouldHide agrees on the tracker's speed; a zero last dy picks the nearer top; a
            // downward dy collapses once the sheet top is lower than a tenth of the target's
            // height, so a 1200 px target gives a 120 px line.
            if(this.lastNestedScrollDy > 0) {
                top = this.expandedOffset;
                targetState = STATE_EXPANDED;
            } else if(this.hideable && this.shouldHide(child, this.getVelocity())) {
                top = this.parentHeight;
                targetState = STATE_HIDDEN;
            } else if(this.lastNestedScrollDy == 0) {
                int currentTop = child.getTop();
                if(Math.abs(currentTop - this.expandedOffset) < Math.abs(currentTop - this.collapsedOffset)) {
                    top = this.expandedOffset;
                    targetState = STATE_EXPANDED;
                } else {
                    top = this.collapsedOffset;
                    targetState = STATE_COLLAPSED;
                }
            } else {
                float threshold = 0.1F;
                if((float)target.getHeight() * threshold < (float)child.getTop()) {
                    top = this.collapsedOffset;
                    targetState = STATE_COLLAPSED;
                } else {
                    top = this.expandedOffset;
                    targetState = STATE_EXPANDED;
                }
            }

            // smoothSlideViewTo returns true when movement is needed; settling is then reported
            // and SettleRunnable drives the frames, otherwise the target state is set at once.
            if(this.viewDragHelper.smoothSlideViewTo(child, child.getLeft(), top)) {
                if(top == this.collapsedOffset) {
                    this.movingDown = true;
                }

                this.settleEnabled = false;
                this.setState(STATE_SETTLING);
                BottomSheetBehaviorF.SettleRunnable settleRunnable = new BottomSheetBehaviorF.SettleRunnable(child, targetState);
                ViewCompat.postOnAnimation(child, settleRunnable);
            } else {
                this.setState(targetState);
            }

            this.nestedScrolled = false;
        }

    }

    /**
     * Moves the sheet before the scrolling child consumes the scroll, and consumed[1] tells the
     * child how much of dy it must not apply. Positive dy raises the sheet up to expandedOffset.
     * Negative dy lowers it only once the child cannot scroll further up.
     */
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed) {
        if(target != (View)this.nestedScrollingChildRef.get()) {
            return;
        }

        int currentTop = child.getTop();
        int newTop = currentTop - dy;
        if(dy > 0) {
            // Example: top 300, expanded 200, dy 150 gives newTop 150, past the limit, so only 100
            // is consumed and the sheet lands at 200.
            if(newTop < this.expandedOffset) {
                consumed[1] = currentTop - this.expandedOffset;
                ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                this.setState(STATE_EXPANDED);
            } else {
                consumed[1] = dy;
                ViewCompat.offsetTopAndBottom(child, -dy);
                this.setState(STATE_DRAGGING);
            }
        } else if(dy < 0) {
            if(!ViewCompat.canScrollVertically(target, -1)) {
                // A sheet that cannot hide stops at the collapsed top; a hideable one follows the
                // scroll all the way down.
                if(newTop > this.collapsedOffset && !this.hideable) {
                    consumed[1] = currentTop - this.collapsedOffset;
                    ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                    this.setState(STATE_COLLAPSED);
                } else {
                    consumed[1] = dy;
                    ViewCompat.offsetTopAndBottom(child, -dy);
                    this.setState(STATE_DRAGGING);
                }
            }
        }

        // Runs even when nothing was consumed, for example when dy is negative and the child can
        // still scroll up, so the markers record every pre-scroll.
        this.dispatchOnSlide(child.getTop());
        this.lastNestedScrollDy = dy;
        this.nestedScrolled = true;
    }

    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        if(ViewCompat.getFitsSystemWindows(parent) && !ViewCompat.getFitsSystemWindows(child)) {
            ViewCompat.setFitsSystemWindows(child, true);
        }

        int savedTop = child.getTop();
        // The parent lays the sheet out first. The resting states then shift it down by their
        // offset from that position, while a drag or settle in progress is put back at its top
        // from before the layout.
        parent.onLayoutChild(child, layoutDirection);
        this.parentHeight = parent.getHeight();
        // Example: parent 1000, sheet 800, peek 200 give expanded 200 and collapsed max(800, 200)
        // = 800; a 1200 px sheet gives expanded 0.
        this.expandedOffset = Math.max(0, this.parentHeight - child.getHeight());
        this.collapsedOffset = Math.max(this.parentHeight - this.peekHeight, this.expandedOffset);
        if(this.state == STATE_EXPANDED) {
            ViewCompat.offsetTopAndBottom(child, this.expandedOffset);
        } else if(this.hideable && this.state == STATE_HIDDEN) {
            ViewCompat.offsetTopAndBottom(child, this.parentHeight);
        } else if(this.state == STATE_COLLAPSED) {
            ViewCompat.offsetTopAndBottom(child, this.collapsedOffset);
        } else if(this.state == STATE_DRAGGING || this.state == STATE_SETTLING) {
            ViewCompat.offsetTopAndBottom(child, savedTop - child.getTop());
        }

        // The drag helper is created once and reused across layouts.
        if(this.viewDragHelper == null) {
            this.viewDragHelper = ViewDragHelper.create(parent, this.dragCallback);
        }

        this.viewRef = new WeakReference<>(child);
        // Both references are refreshed on every layout, so a newly added scrolling child is
        // picked up.
        this.nestedScrollingChildRef = new WeakReference<>(this.findScrollingChild(child));
        return true;
    }

    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return this.handleTouch(parent, child, event, false);
    }

    /**
     * force bypasses the rule that swallows events while settling. A new DOWN during a drag is
     * also swallowed. The sheet is captured once a MOVE travels beyond the touch slop from
     * initialY.
     */
    public boolean handleTouch(CoordinatorLayout parent, V child, MotionEvent ev, boolean force) {
        if(this.viewDragHelper == null) {
            return false;
        } else {
            if(!child.isShown()) {
                return false;
            } else {
                int action = MotionEventCompat.getActionMasked(ev);
                if(!force && this.state == STATE_SETTLING) {
                    return true;
                } else if(this.state == STATE_DRAGGING && action == MotionEvent.ACTION_DOWN) {
                    return true;
                } else {
                    // The helper sees every event that gets this far, so a captured drag follows
                    // the finger.
                    this.viewDragHelper.processTouchEvent(ev);
                    // A DOWN starts a fresh velocity sample; releaseVelocityTracker also resets
                    // activePointerId to -1.
                    if(action == MotionEvent.ACTION_DOWN) {
                        this.releaseVelocityTracker();
                    }

                    if(this.velocityTracker == null) {
                        this.velocityTracker = VelocityTracker.obtain();
                    }
                    this.velocityTracker.addMovement(ev);
                    // Capture is forced once the vertical travel exceeds touch slop; with a slop
                    // of 16 and initialY 400, y must go below 384 or above 416.
                    if(action == MotionEvent.ACTION_MOVE && !this.ignoreEvents && Math.abs(this.initialY - ev.getY()) > (float)this.viewDragHelper.getTouchSlop()) {
                        this.viewDragHelper.captureChildView(child, ev.getPointerId(ev.getActionIndex()));
                    }
                    // The event is consumed unless it belongs to a gesture that began outside the
                    // sheet.
                    return !this.ignoreEvents;
                }
            }
        }
    }

    /**
     * Returns the tracker to its pool and clears the tracked pointer; the next event obtains a new
     * tracker.
     */
    private void releaseVelocityTracker() {
        this.activePointerId = -1;
        if(this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }
    }

    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return this.shouldInterceptEvent(parent, child, event, false);
    }

    public boolean shouldInterceptEvent(CoordinatorLayout parent, V child, MotionEvent ev, boolean force) {
        if(!child.isShown()) {
            return false;
        }

        int action = MotionEventCompat.getActionMasked(ev);
        // While settling, every event is taken unless force is set, so the animation is not
        // interrupted.
        if(!force && this.state == STATE_SETTLING) {
            return true;
        } else {
            if(action == MotionEvent.ACTION_DOWN) {
                this.releaseVelocityTracker();
            }

            if(this.velocityTracker == null) {
                this.velocityTracker = VelocityTracker.obtain();
            }

            this.velocityTracker.addMovement(ev);
            switch(action) {
                // Records the start point. A DOWN inside the scrolling child remembers its
                // pointer, which tryCaptureView and getVelocity use later.
                case MotionEvent.ACTION_DOWN:
                    int initialX = (int)ev.getX();
                    this.initialY = (int)ev.getY();
                    View scroll = (View)this.nestedScrollingChildRef.get();
                    if(scroll != null && parent.isPointInChildBounds(scroll, initialX, this.initialY)) {
                        this.activePointerId = ev.getPointerId(ev.getActionIndex());
                        this.touchingScrollingChild = true;
                    }

                    this.ignoreEvents = this.activePointerId == -1 && !parent.isPointInChildBounds(child, initialX, this.initialY);
                    break;
                // At the end of a gesture the scrolling-child markers are cleared; a gesture that
                // was being ignored ends without interception and clears its flag.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    this.touchingScrollingChild = false;
                    this.activePointerId = -1;
                    if(this.ignoreEvents) {
                        this.ignoreEvents = false;
                        return false;
                    }
            }
            if(!this.ignoreEvents && this.viewDragHelper.shouldInterceptTouchEvent(ev)) {
                return true;
            } else {
                // If the helper does not intercept, a MOVE past touch slop that lies outside the
                // scrolling child is intercepted while not already dragging, so drags on the
                // sheet's other parts move the sheet.
                View scroll1 = (View)this.nestedScrollingChildRef.get();
                return action == MotionEvent.ACTION_MOVE && scroll1 != null && !this.ignoreEvents && this.state != STATE_DRAGGING && !parent.isPointInChildBounds(scroll1, (int)ev.getX(), (int)ev.getY()) && Math.abs((float)this.initialY - ev.getY()) > (float)this.viewDragHelper.getTouchSlop();
            }
        }
    }


    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY) {
        // Flings from the scrolling child are consumed while the sheet is not expanded, so the
        // content does not fling while the sheet moves; when expanded the default decision
        // applies, and flings from other targets are not consumed.
        return target == this.nestedScrollingChildRef.get() && (this.state != STATE_EXPANDED || super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY));
    }

    public final int getState() {
        return this.state;
    }

    public final void animateToState(int state) {
        this.setStateAnimated(state, true);
    }

    /**
     * Routes through setStateInternal with the callback enabled.
     */
    private void setState(int state) {
        this.setStateInternal(state, false);
    }

    /**
     * movingDown is cleared only when leaving a resting state, so it survives from a drag through
     * a settle. The callback fires only on an actual change, with a laid-out sheet, a callback set
     * and no skip requested.
     */
    private void setStateInternal(int state, boolean skipHandlingCallback) {
        if(this.state != STATE_SETTLING && this.state != STATE_DRAGGING) {
            this.movingDown = false;
        }
        if(this.state != state) {
            this.state = state;
            View bottomSheet = (View)this.viewRef.get();
            if(bottomSheet != null && this.callback != null && !skipHandlingCallback) {
                this.callback.onStateChanged(bottomSheet, state);
            }
        }
    }

    /**
     * Depth-first search in child order, in which the view itself counts if it is a
     * NestedScrollingChild; returns null when none is found.
     */
    private View findScrollingChild(View view) {
        if (view instanceof NestedScrollingChild) {
            return view;
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)view;
            int i = 0;

            for(int count = group.getChildCount(); i < count; ++i) {
                View scrollingChild = this.findScrollingChild(group.getChildAt(i));
                if(scrollingChild != null) {
                    return scrollingChild;
                }
            }
        }
        return null;
    }

    /**
     * Pixels per second (units of 1000 ms) for activePointerId, capped at maxVelocity.
     */
    private float getVelocity() {
        this.velocityTracker.computeCurrentVelocity(1000, this.maxVelocity);
        return VelocityTrackerCompat.getYVelocity(this.velocityTracker, this.activePointerId);
    }

    public final void setStateAnimated(final int state, boolean animated) {
        settleToState(state, animated, false);
    }

    public final void settleToState(int state, boolean animated, boolean skipHandlingCallback) {
        if (this.state != state) {
            // With no layout yet there is nothing to move: only a resting state is recorded, and
            // any other request is dropped.
            if(this.viewRef == null) {
                if(state == STATE_COLLAPSED || state == STATE_EXPANDED || this.hideable && state == STATE_HIDDEN) {
                    this.state = state;
                }

                return;
            }

            final View child = (View) this.viewRef.get();
            if (child != null) {
                int top;
                // Maps the state to a target top; HIDDEN without hiding enabled, or any state
                // other than collapsed, expanded or hidden, throws.
                if(state == STATE_COLLAPSED) {
                    top = this.collapsedOffset;
                } else if(state == STATE_EXPANDED) {
                    top = this.expandedOffset;
                } else if(this.hideable && state == STATE_HIDDEN) {
                    top = this.parentHeight;
                } else {
                    throw new IllegalArgumentException("Illegal state argument: " + state);
                }

                // Both branches slide the view; the animated one reports settling first and the
                // target state when SettleRunnable finishes. A view already at the target top has
                // nothing to slide, so its settle ends at once.
                if(animated) {
                    settleEnabled = false;
                    setState(STATE_SETTLING);
                    if (viewDragHelper.smoothSlideViewTo(child, child.getLeft(), top)) {
                        ViewCompat.postOnAnimation(child, new SettleRunnable(child, state));
                    } else {
                        setState(state);
                        settleEnabled = true;
                    }
                } else {
                    // The target state is reported at once while the view still slides there, and
                    // settleEnabled stays false until the slide ends.
                    settleEnabled = false;
                    setState(state);
                    if (viewDragHelper.smoothSlideViewTo(child, child.getLeft(), top)) {
                        ViewCompat.postOnAnimation(child, new SettleRunnable(child, state));
                    } else {
                        settleEnabled = true;
                    }
                }
            }
        }
    }

    /**
     * The offset is 0 at collapsed and 1 at expanded, and goes negative below collapsed. Example:
     * expanded 200, collapsed 800, peek 200 give 0.5 at top 500 and -0.5 at top 900.
     */
    private void dispatchOnSlide(int top) {
        View bottomSheet = (View)this.viewRef.get();
        if(bottomSheet != null && this.callback != null) {
            if(top > this.collapsedOffset) {
                this.callback.onSlide(bottomSheet, (float)(this.collapsedOffset - top) / (float)this.peekHeight);
            } else {
                this.callback.onSlide(bottomSheet, (float)(this.collapsedOffset - top) / (float)(this.collapsedOffset - this.expandedOffset));
            }
        }
    }

    public void setBottomSheetCallback(BottomSheetCallback callback) {
        this.callback = callback;
    }

    /**
     * Updates collapsedOffset from the current parentHeight; onLayoutChild recomputes it with the
     * expanded floor on the next layout.
     */
    public final void setPeekHeight(int peekHeight) {
        this.peekHeight = Math.max(0, peekHeight);
        this.collapsedOffset = this.parentHeight - peekHeight;
    }

    public void setHideable(boolean hideable) {
        this.hideable = hideable;
    }

    public void setSkipCollapsed(boolean skipCollapsed) {
        this.skipCollapsed = skipCollapsed;
    }

    /**
     * skipCollapsed always hides, and a sheet above the collapsed top never hides. Otherwise the
     * top is projected 0.1 s ahead at yvel and hides when it lands over half a peek past
     * collapsed. Example: collapsed 800, peek 200, top 850, yvel 1000 give 150 / 200 = 0.75, so it
     * hides.
     */
    private boolean shouldHide(View child, float yvel) {
        if(this.skipCollapsed)
            return true;
        else if(child.getTop() < this.collapsedOffset)
            return false;
        else
            return Math.abs(child.getTop() + yvel * 0.1F - this.collapsedOffset) / (float)this.peekHeight > 0.5F;
    }

    /**
     * False while SettleRunnable is still animating a settle.
     */
    public boolean isSettleEnabled() {
        return this.settleEnabled;
    }

    public boolean isMovingDown() {
        return movingDown;
    }

    /**
     * Parcels the sheet state after the superclass state; the Parcel constructor reads it back in
     * the same order that writeToParcel writes it.
     */
    protected static class SavedState extends AbsSavedState {
        final int state;
        public static final Creator<SavedState> CREATOR = ParcelableCompat.newCreator(new ParcelableCompatCreatorCallbacks<BottomSheetBehaviorF.SavedState>() {
            public BottomSheetBehaviorF.SavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new BottomSheetBehaviorF.SavedState(in, loader);
            }

            public SavedState[] newArray(int size) {
                return new BottomSheetBehaviorF.SavedState[size];
            }
        });

        public SavedState(Parcel source) {
            this(source, null);
        }

        public SavedState(Parcel source, ClassLoader loader) {
            super(source, loader);
            this.state = source.readInt();
        }

        public SavedState(Parcelable superState, int state) {
            super(superState);
            this.state = state;
        }

        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.state);
        }
    }

    /**
     * Posted on each animation frame while ViewDragHelper keeps settling, it reposts itself. When
     * settling ends it applies targetState and re-enables settle; skipCallback is false for every
     * instance built here.
     */
    private class SettleRunnable implements Runnable {
        private final View view;
        private final int targetState;
        private final boolean skipCallback;

        SettleRunnable(View view, int targetState) {
            this.view = view;
            this.targetState = targetState;
            this.skipCallback = false;
        }

        public void run() {
            if (BottomSheetBehaviorF.this.viewDragHelper != null && BottomSheetBehaviorF.this.viewDragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(this.view, this);
            } else {
                BottomSheetBehaviorF.this.setStateInternal(this.targetState, this.skipCallback);
                BottomSheetBehaviorF.this.settleEnabled = true;
            }

        }
    }
    /**
     * Receives state changes and slide offsets; see dispatchOnSlide for the offset range.
     */
    public abstract static class BottomSheetCallback {
        public BottomSheetCallback() {
        }

        public abstract void onStateChanged(View bottomSheet, int newState);

        public abstract void onSlide(View bottomSheet, float slideOffset);
    }
}

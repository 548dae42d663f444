/*
 * Lets the user drag the first child of this FrameLayout downward and, once a distance or fling
 * threshold is met, slides it off the bottom, removes it and reports the dismissal.
 * onInterceptTouchEvent decides when a downward move past the drag helper's touch slop should hand
 * the gesture to ViewDragHelper, and onTouchEvent then feeds later events into it. The nested
 * callback turns the child's offset into a fraction of the layout height, optionally fading the
 * child, and on release picks between settling back and settling at the bottom edge. computeScroll
 * drives that settle frame by frame, and removal happens only once it ends.
 */
package com.github.evlero.pulltodismiss;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

public class PullDismissLayout extends FrameLayout {

    /**
     * Host hook: the veto is asked only after a downward drag past the slop is detected, and
     * onDismissed runs after the child has already been removed.
     */
    public interface Listener {
        /**
         * Subscribe to this if you want to allow childs to intercept touch events.
         * If they want to, when a gesture like swipe occur inside of them,
         * it should return true.
         * Returning true will deny PullDismissLayout to execute touch event interception.
         * It will allow childs to perform their own action on touch.
         *
         * @return true so that childs can perform their own logic while touch events happen,
         * otherwise false so that PullDismissLayout may intercept touch events
         */
        boolean onShouldInterceptTouchEvent();

        /**
         * When this layout is dismissed, you will be called via this method.
         * Put your back press logic here in order for this layout to act like a transparent activity.
         */
        void onDismissed();
    }

    /**
     * Created only outside edit mode, so it stays null in the layout preview.
     */
    private ViewDragHelper dragHelper;
    /**
     * Y of the latest ACTION_DOWN, the origin for the downward-distance check; reset to 0 on up or
     * cancel.
     */
    private float verticalTouchSlop;
    /**
     * Release speed in px/s that counts as a fling; starts at the platform's scaled minimum and
     * can be overridden through setMinFlingVelocity.
     */
    private float minFlingVelocity;
    private boolean animateAlpha;
    private Listener listener;

    public PullDismissLayout(Context context) {
        super(context);
        init(context);
    }

    public PullDismissLayout(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public PullDismissLayout(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
        init(context);
    }

    public PullDismissLayout(Context context, AttributeSet attr, int style, int res) {
        super(context, attr, style, res);
        init(context);
    }

    private void init(Context context) {
        if (!isInEditMode()) {
            ViewConfiguration configuration = ViewConfiguration.get(context);
            minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            dragHelper = ViewDragHelper.create(this, new ViewDragCallback(this));
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // continueSettling advances the settle animation one step and returns true while the child
        // is still moving, so another frame is requested; without this the settle would stop after
        // one step.
        if (dragHelper != null && dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean pointerBelow = false;
        switch (MotionEventCompat.getActionMasked(event)) {
            // After storing the start Y, the missing break lets DOWN run the MOVE check too, which
            // yields distance 0 and so never intercepts on the down itself.
            case MotionEvent.ACTION_DOWN: {
                verticalTouchSlop = event.getY();
            }
            case MotionEvent.ACTION_MOVE: {
                // Example: with down at Y 100 and a slop of 16, a move to Y 117 gives 17 > 16 and
                // counts as below; any upward move stays negative.
                pointerBelow = event.getY() - verticalTouchSlop > dragHelper.getTouchSlop();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                verticalTouchSlop = 0;
                pointerBelow = false;
            }
        }

        // shouldInterceptTouchEvent is evaluated first so the helper sees every event; the drag is
        // stolen only if the helper declined, the pointer went down past the slop, nothing is
        // dragging and vertical slop is confirmed.
        if (!dragHelper.shouldInterceptTouchEvent(event) && pointerBelow &&
                dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE &&
                dragHelper.checkTouchSlop(ViewDragHelper.DIRECTION_VERTICAL)) {
            View top = getChildAt(0);

            if (top != null && (listener == null || !listener.onShouldInterceptTouchEvent())) {
                // Capturing directly skips tryCaptureView and calls onViewCaptured, which records
                // the start position.
                dragHelper.captureChildView(
                        top, event.getPointerId(0)
                );
                // The gesture is taken from the children only if the capture actually put the
                // helper into dragging.
                if (dragHelper.getViewDragState() != ViewDragHelper.STATE_DRAGGING) {
                    return false;
                }

                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Keeps receiving the gesture only while a child is captured.
        return dragHelper.getCapturedView() != null;
    }

    public void setMinFlingVelocity(float minFlingVelocity) {
        this.minFlingVelocity = minFlingVelocity;
    }

    public void setAnimateAlpha(boolean animateAlpha) {
        this.animateAlpha = animateAlpha;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private static class ViewDragCallback extends ViewDragHelper.Callback {

        private PullDismissLayout pullDismissLayout;
        /**
         * Distance from the start top divided by layout height; 0 at capture.
         */
        private float dragPercent;
        private View capturedView;
        private int startTop;
        /**
         * Set on release and read once settling reaches idle.
         */
        private boolean dismissed;

        private ViewDragCallback(PullDismissLayout pullDismissLayout) {
            this.pullDismissLayout = pullDismissLayout;
            this.dragPercent = 0f;
            dismissed = false;
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return capturedView == null;
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            capturedView = capturedChild;
            startTop = capturedChild.getTop();
            this.dragPercent = 0f;
            dismissed = false;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Example: height 2000 and top moved from 0 to 500 gives 0.25, and the child alpha
            // 0.75; the height check avoids dividing by zero before layout.
            int totalHeight = pullDismissLayout.getHeight();
            int fromStartDistance = Math.abs(top - startTop);

            if (totalHeight > 0) {
                dragPercent = fromStartDistance / (float) totalHeight;
            }

            if (pullDismissLayout.animateAlpha) {
                changedView.setAlpha(1f - dragPercent);
                pullDismissLayout.invalidate();
            }
        }

        @Override
        public void onViewDragStateChanged(int newState) {
            // Removal waits for idle after a dismissing release, so the slide to the bottom
            // finishes before the child goes.
            if (capturedView != null && dismissed && newState == ViewDragHelper.STATE_IDLE) {
                pullDismissLayout.removeView(capturedView);
                if (pullDismissLayout.listener != null) {
                    pullDismissLayout.listener.onDismissed();
                }
            }
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps the child from being dragged above the layout's top edge.
            if (top < 0) {
                return 0;
            }

            return top;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // With height 2000: a 1000 px drag (0.5) dismisses alone; 500 px (0.25) dismisses only
            // with a fling faster than minFlingVelocity; 300 px (0.15) never does.
            boolean swiped = dragPercent >= 0.5f;
            swiped |= Math.abs(yvel) > pullDismissLayout.minFlingVelocity && dragPercent > 0.2f;
            dismissed = swiped;
            // Dismissing slides the child's top to the layout height, i.e. just off the bottom;
            // otherwise it returns to where the drag began.
            int finalTop = dismissed ? pullDismissLayout.getHeight() : startTop;
            pullDismissLayout.dragHelper.settleCapturedViewAt(0, finalTop);
            pullDismissLayout.invalidate();
        }
    }
}

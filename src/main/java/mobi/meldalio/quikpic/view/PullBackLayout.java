/*
 * Leaves all drag handling to a ViewDragHelper whose callback moves the child only vertically and
 * reports to an optional Callback. Touches are intercepted once the helper decides a drag has
 * begun, and from then on every event goes to the helper. On release the child either stays where
 * it was let go and onPullComplete is called, or onPullCancel is called and the child is animated
 * back to the top through the settling loop in computeScroll.
 */
package mobi.meldalio.quikpic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Lets the user drag the content down (and up too with setPullUp(true)). Released past a third of
 * the height, or flung past a sixth, the pull completes; otherwise the content settles back.
 */
public class PullBackLayout extends FrameLayout {

    public interface Callback {
        void onPullStart();

        void onPull(float progress);

        void onPullCancel();

        void onPullComplete();
    }

    public ViewDragHelper mDragHelper;
    public Callback mCallback;
    public boolean mIsPullUp;
    public int mMinFlingVelocity;

    public PullBackLayout(Context context) {
        this(context, null);
    }

    public PullBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The helper divides its touch slop by this sensitivity, so 1/8 makes the slop eight times
        // the default and a drag starts only after a longer move.
        mDragHelper = ViewDragHelper.create(this, 1f / 8f, new DragCallback());
        mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setPullUp(boolean pullUp) {
        mIsPullUp = pullUp;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling advances the settle animation one step; while it reports more to do,
        // another frame is posted, and that frame calls computeScroll again.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Any child can be captured, with any pointer.
            return true;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // The left edge is pinned at 0, so sideways movement is ignored.
            return 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Without pull-up, tops above 0 are clamped to 0, so only downward drags move the
            // child.
            return mIsPullUp ? top : Math.max(0, top);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A non-zero range lets the helper capture vertical drags at all.
            return getHeight();
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            if (mCallback != null) {
                mCallback.onPullStart();
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (mCallback != null) {
                // Distance as a fraction of the height in either direction: a top of 300 in a
                // layout 1200 high gives 0.25.
                mCallback.onPull(Math.abs(top) / (float) getHeight());
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int top = releasedChild.getTop();
            // Counts as a fling only when fast enough and moving the same way as the offset, so a
            // quick flick back toward the start does not complete the pull.
            boolean fling = Math.abs(yvel) > mMinFlingVelocity && Math.signum(yvel) == Math.signum(top);
            // With a height of 1200, a flung child completes past 200 pixels and a slowly released
            // one past 400.
            int threshold = fling ? getHeight() / 6 : getHeight() / 3;
            if (Math.abs(top) > threshold) {
                if (mCallback != null) {
                    mCallback.onPullComplete();
                }
            } else {
                if (mCallback != null) {
                    mCallback.onPullCancel();
                }
                // Animates the child back to (0, 0); invalidate leads to computeScroll, which
                // keeps the animation going.
                mDragHelper.settleCapturedViewAt(0, 0);
                invalidate();
            }
        }
    }
}

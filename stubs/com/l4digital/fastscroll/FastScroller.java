// Stand-in for the l4digital fastscroll library, which no registry serves: a handle drawn at the
// right edge of a RecyclerView that the finger drags to jump through the list, showing the section
// text of the adapter (a SectionIndexer) beside it while dragging.
package com.l4digital.fastscroll;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a gray handle and the section text straight onto the list's canvas, whereas the library's
 * FastScroller is a LinearLayout holding handle and bubble views; here a press near the handle
 * starts a drag that jumps the list to the item at the finger's share of the track.
 */
public class FastScroller extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    public interface FastScrollListener {

        void onFastScrollStart(FastScroller fastScroller);

        void onFastScrollStop(FastScroller fastScroller);
    }

    public interface SectionIndexer {

        CharSequence getSectionText(int position);
    }

    private final RecyclerView mRecyclerView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mHandleWidth;
    private final float mHandleHeight;
    FastScrollListener mFastScrollListener;
    private int mMarginTop;
    private int mMarginBottom;
    private boolean mDragging;
    private int mSectionPosition;

    FastScroller(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        float density = recyclerView.getResources().getDisplayMetrics().density;
        mHandleWidth = 8 * density;
        mHandleHeight = 48 * density;
        mPaint.setTextSize(16 * density);
    }

    /**
     * Keeps the handle's track clear of the given space at the top and bottom of the list.
     */
    public void updateMarginTop(int marginTop, int marginBottom) {
        mMarginTop = marginTop;
        mMarginBottom = marginBottom;
        mRecyclerView.invalidate();
    }

    private float trackLength() {
        return mRecyclerView.getHeight() - mMarginTop - mMarginBottom - mHandleHeight;
    }

    private float handleTop() {
        int scrollable = mRecyclerView.computeVerticalScrollRange() - mRecyclerView.computeVerticalScrollExtent();
        return mMarginTop + trackLength() * mRecyclerView.computeVerticalScrollOffset() / Math.max(1, scrollable);
    }

    private boolean canScroll() {
        return mRecyclerView.computeVerticalScrollRange() > mRecyclerView.computeVerticalScrollExtent();
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!canScroll()) {
            return;
        }
        float right = parent.getWidth();
        float top = handleTop();
        mPaint.setColor(Color.GRAY);
        canvas.drawRect(right - mHandleWidth, top, right, top + mHandleHeight, mPaint);
        if (mDragging && parent.getAdapter() instanceof SectionIndexer) {
            CharSequence text = ((SectionIndexer) parent.getAdapter()).getSectionText(mSectionPosition);
            if (text != null) {
                mPaint.setColor(Color.BLACK);
                float width = mPaint.measureText(text, 0, text.length());
                canvas.drawText(text, 0, text.length(), right - 3 * mHandleWidth - width, top + mHandleHeight / 2, mPaint);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent event) {
        // A press on the handle, widened to three handle widths for the finger, starts a drag.
        if (event.getAction() == MotionEvent.ACTION_DOWN && canScroll()
                && event.getX() >= recyclerView.getWidth() - 3 * mHandleWidth
                && event.getY() >= handleTop() && event.getY() <= handleTop() + mHandleHeight) {
            mDragging = true;
            if (mFastScrollListener != null) {
                mFastScrollListener.onFastScrollStart(this);
            }
        }
        return mDragging;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int count = recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
            float fraction = Math.max(0, Math.min(1, (event.getY() - mMarginTop - mHandleHeight / 2) / trackLength()));
            mSectionPosition = Math.round(fraction * Math.max(0, count - 1));
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(mSectionPosition, 0);
            } else {
                recyclerView.scrollToPosition(mSectionPosition);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
            if (mFastScrollListener != null) {
                mFastScrollListener.onFastScrollStop(this);
            }
        }
        recyclerView.invalidate();
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}

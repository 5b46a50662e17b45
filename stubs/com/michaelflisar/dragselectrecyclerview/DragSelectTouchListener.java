// Stand-in for the michaelflisar drag-select-recyclerview library, which no registry serves: after
// startDragSelection(position), the finger dragging over the list's items reports the ranges that
// join (isSelected true) or leave (false) the range from that position to the item under it.
package com.michaelflisar.dragselectrecyclerview;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Unlike the library, this stub never scrolls the list while the finger is held near its top or
 * bottom edge, so a selection only reaches items already on screen.
 */
public class DragSelectTouchListener implements RecyclerView.OnItemTouchListener {

    public interface OnDragSelectListener {

        void onSelectChange(int start, int end, boolean isSelected);
    }

    private OnDragSelectListener mSelectListener;
    private boolean mActive;
    private int mStart;
    private int mEnd;

    public DragSelectTouchListener withSelectListener(OnDragSelectListener selectListener) {
        mSelectListener = selectListener;
        return this;
    }

    public void startDragSelection(int position) {
        mActive = true;
        mStart = position;
        mEnd = position;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent event) {
        // A drag selection starts within a gesture (on a long press), so a new press ends any
        // that was left active.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mActive = false;
        }
        if (mActive) {
            onTouchEvent(recyclerView, event);
        }
        return mActive;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
            int position = child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && position != mEnd) {
                selectRange(position);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mActive = false;
        }
    }

    /**
     * Moves the end of the range to the position and reports the items that joined or left it;
     * the start item stays as it is.
     */
    private void selectRange(int end) {
        int lastLow = Math.min(mStart, mEnd);
        int lastHigh = Math.max(mStart, mEnd);
        int low = Math.min(mStart, end);
        int high = Math.max(mStart, end);
        mEnd = end;
        if (mSelectListener == null) {
            return;
        }
        if (low < lastLow) {
            mSelectListener.onSelectChange(low, lastLow - 1, true);
        } else if (low > lastLow) {
            mSelectListener.onSelectChange(lastLow, low - 1, false);
        }
        if (high > lastHigh) {
            mSelectListener.onSelectChange(lastHigh + 1, high, true);
        } else if (high < lastHigh) {
            mSelectListener.onSelectChange(high + 1, lastHigh, false);
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}

// Stand-in for the l4digital fastscroll library, which no registry serves: a RecyclerView that
// carries a FastScroller.
package com.l4digital.fastscroll;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Attaches the FastScroller as decoration and touch listener; the library adds a scroller view
 * instead.
 */
public class FastScrollRecyclerView extends RecyclerView {

    private final FastScroller mFastScroller = new FastScroller(this);

    public FastScrollRecyclerView(Context context) {
        super(context);
        addItemDecoration(mFastScroller);
        addOnItemTouchListener(mFastScroller);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addItemDecoration(mFastScroller);
        addOnItemTouchListener(mFastScroller);
    }

    public FastScroller getFastScroller() {
        return mFastScroller;
    }

    public void setFastScrollListener(FastScroller.FastScrollListener listener) {
        mFastScroller.mFastScrollListener = listener;
    }
}

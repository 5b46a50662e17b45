// Stand-in for the com.ss bottomnavigation library, which no registry serves: a horizontal bar
// whose child views are its items; tapping one selects it and reports the child's id.
package com.ss.bottomnavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ss.bottomnavigation.events.OnSelectedItemChangeListener;

public class BottomNavigation extends LinearLayout {

    private OnSelectedItemChangeListener mListener;
    private int mSelectedItem = 0;

    public BottomNavigation(Context context) {
        super(context);
    }

    public BottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The library's bar types differ only in styling, which this stand-in leaves out.
     */
    public void setType(int type) {
    }

    public void setOnSelectedItemChangeListener(OnSelectedItemChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onViewAdded(final View child) {
        super.onViewAdded(child);
        child.setSelected(indexOfChild(child) == mSelectedItem);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectedItem(indexOfChild(view));
            }
        });
    }

    /**
     * Selects the item at the position and, if that changes the selection, reports its id.
     */
    public void setSelectedItem(int position) {
        if (position == mSelectedItem) {
            return;
        }
        mSelectedItem = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (mListener != null) {
            mListener.onSelectedItemChanged(getSelectedItemId());
        }
    }

    public int getSelectedItemId() {
        return getChildAt(mSelectedItem).getId();
    }
}

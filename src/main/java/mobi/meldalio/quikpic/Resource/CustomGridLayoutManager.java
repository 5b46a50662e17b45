/*
 * A grid layout manager whose vertical scrolling can be switched off at run time through
 * setScrollEnabled.
 */
package mobi.meldalio.quikpic.Resource;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class CustomGridLayoutManager extends GridLayoutManager {
    public boolean mIsScrollEnabled = true;

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public CustomGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
                                   int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    public void setScrollEnabled(boolean flag) {
        this.mIsScrollEnabled = flag;
    }

    /**
     * Both conditions must hold: a disabled flag blocks scrolling even when the grid could scroll,
     * and enabling it never allows scrolling when the superclass says no.
     */
    @Override
    public boolean canScrollVertically() {
        //Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
        return mIsScrollEnabled && super.canScrollVertically();
    }
}

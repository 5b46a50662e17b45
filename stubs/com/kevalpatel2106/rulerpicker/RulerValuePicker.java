// Stand-in for the kevalpatel2106 ruler-picker library, which no registry serves: a ruler of
// notches from -100 to 100 that the user drags under a centre indicator to pick an integer.
package com.kevalpatel2106.rulerpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RulerValuePicker extends View {

    private static final int MIN_VALUE = -100;
    private static final int MAX_VALUE = 100;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mSpacing = 8 * getResources().getDisplayMetrics().density;
    private RulerValuePickerListener mListener;
    private float mLongIndicatorHeightRatio = 0.6f;
    private float mShortIndicatorHeightRatio = 0.4f;
    private int mValue;
    // How far the ruler is dragged, in pixels from value 0.
    private float mOffset;
    private float mLastX;

    public RulerValuePicker(Context context) {
        super(context);
    }

    public RulerValuePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValuePickerListener(RulerValuePickerListener listener) {
        mListener = listener;
    }

    /**
     * Heights of the notch at every tenth value and of the other notches, as parts of the height.
     */
    public void setIndicatorHeight(float longIndicatorHeightRatio, float shortIndicatorHeightRatio) {
        mLongIndicatorHeightRatio = longIndicatorHeightRatio;
        mShortIndicatorHeightRatio = shortIndicatorHeightRatio;
        invalidate();
    }

    public void setNotchColorRes(int colorRes) {
        mPaint.setColor(getContext().getColor(colorRes));
        invalidate();
    }

    /**
     * Moves the ruler to the value and reports it; this stand-in never animates.
     */
    public void selectValue(int value, boolean animate) {
        mValue = Math.max(MIN_VALUE, Math.min(MAX_VALUE, value));
        mOffset = mValue * mSpacing;
        invalidate();
        if (mListener != null) {
            mListener.onValueChange(mValue);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging to the left brings higher values under the indicator.
                mOffset = Math.max(MIN_VALUE * mSpacing, Math.min(MAX_VALUE * mSpacing, mOffset - (event.getX() - mLastX)));
                int value = Math.round(mOffset / mSpacing);
                if (value != mValue) {
                    mValue = value;
                    if (mListener != null) {
                        mListener.onIntermediateValueChange(mValue);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selectValue(mValue, false);
                break;
        }
        mLastX = event.getX();
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        mPaint.setStrokeWidth(mSpacing / 4);
        for (int value = MIN_VALUE; value <= MAX_VALUE; value++) {
            float x = centerX + value * mSpacing - mOffset;
            float ratio = value % 10 == 0 ? mLongIndicatorHeightRatio : mShortIndicatorHeightRatio;
            canvas.drawLine(x, getHeight(), x, getHeight() * (1 - ratio), mPaint);
        }
        mPaint.setStrokeWidth(mSpacing / 2);
        canvas.drawLine(centerX, 0, centerX, getHeight(), mPaint);
    }
}

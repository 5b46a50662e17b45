// Stand-in for the andrognito PatternLockView library, which no registry serves: a grid of
// dotCount x dotCount dots that the finger joins, with only the members the app calls.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {

    public static class Dot {
        private final int mRow;
        private final int mColumn;

        Dot(int row, int column) {
            mRow = row;
            mColumn = column;
        }

        public int getRow() {
            return mRow;
        }

        public int getColumn() {
            return mColumn;
        }
    }

    private final List<PatternLockViewListener> mListeners = new ArrayList<>();
    private final ArrayList<Dot> mPattern = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mDotCount = 3;
    private boolean mInStealthMode;
    private boolean mComplete;
    private int mNormalStateColor = Color.WHITE;
    private int mCorrectStateColor = Color.WHITE;
    // The library shows it only in a wrong view mode that the app never sets.
    private int mWrongStateColor = Color.RED;
    private float mTouchX;
    private float mTouchY;

    public PatternLockView(Context context) {
        super(context);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        mListeners.add(listener);
    }

    public int getDotCount() {
        return mDotCount;
    }

    public void setDotCount(int dotCount) {
        mDotCount = dotCount;
        clearPattern();
    }

    public void setInStealthMode(boolean inStealthMode) {
        mInStealthMode = inStealthMode;
        invalidate();
    }

    public void setNormalStateColor(int color) {
        mNormalStateColor = color;
        invalidate();
    }

    public void setCorrectStateColor(int color) {
        mCorrectStateColor = color;
        invalidate();
    }

    public void setWrongStateColor(int color) {
        mWrongStateColor = color;
    }

    public void clearPattern() {
        mPattern.clear();
        mComplete = false;
        invalidate();
        for (PatternLockViewListener listener : mListeners) {
            listener.onCleared();
        }
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / (float) mDotCount;
    }

    private float centerX(int column) {
        return (getWidth() - cellSize() * mDotCount) / 2 + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        return (getHeight() - cellSize() * mDotCount) / 2 + cellSize() * (row + 0.5f);
    }

    /**
     * Adds the dot within a third of a cell of (x, y) unless it is already in the pattern.
     */
    private boolean addDotAt(float x, float y) {
        for (int row = 0; row < mDotCount; row++) {
            for (int column = 0; column < mDotCount; column++) {
                if (Math.hypot(x - centerX(column), y - centerY(row)) > cellSize() / 3) {
                    continue;
                }
                for (Dot dot : mPattern) {
                    if (dot.mRow == row && dot.mColumn == column) {
                        return false;
                    }
                }
                // Only the dot under the finger is added here, so a swipe from the first to the
                // third dot of a row skips the dot between them; the library, like Android's own
                // lock pattern view, also adds a skipped middle dot that lies on the line between
                // two chosen dots.
                mPattern.add(new Dot(row, column));
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mTouchX = event.getX();
        mTouchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPattern.clear();
                mComplete = false;
                // A press goes on as a move from an empty pattern.
            case MotionEvent.ACTION_MOVE:
                boolean started = !mPattern.isEmpty();
                if (addDotAt(mTouchX, mTouchY)) {
                    for (PatternLockViewListener listener : mListeners) {
                        if (!started) {
                            listener.onStarted();
                        }
                        listener.onProgress(new ArrayList<>(mPattern));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mPattern.isEmpty()) {
                    mComplete = true;
                    for (PatternLockViewListener listener : mListeners) {
                        listener.onComplete(new ArrayList<>(mPattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
        }
        invalidate();
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        int color = mComplete ? mCorrectStateColor : mNormalStateColor;
        mPaint.setStrokeWidth(cellSize() / 20);
        if (!mInStealthMode) {
            mPaint.setColor(color);
            for (int i = 1; i < mPattern.size(); i++) {
                Dot from = mPattern.get(i - 1);
                Dot to = mPattern.get(i);
                canvas.drawLine(centerX(from.mColumn), centerY(from.mRow), centerX(to.mColumn), centerY(to.mRow), mPaint);
            }
            if (!mComplete && !mPattern.isEmpty()) {
                Dot last = mPattern.get(mPattern.size() - 1);
                canvas.drawLine(centerX(last.mColumn), centerY(last.mRow), mTouchX, mTouchY, mPaint);
            }
        }
        for (int row = 0; row < mDotCount; row++) {
            for (int column = 0; column < mDotCount; column++) {
                mPaint.setColor(mNormalStateColor);
                float radius = cellSize() / 10;
                if (!mInStealthMode) {
                    for (Dot dot : mPattern) {
                        if (dot.mRow == row && dot.mColumn == column) {
                            mPaint.setColor(color);
                            radius = cellSize() / 6;
                        }
                    }
                }
                canvas.drawCircle(centerX(column), centerY(row), radius, mPaint);
            }
        }
    }
}

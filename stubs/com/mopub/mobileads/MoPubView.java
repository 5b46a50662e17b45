// Stand-in for the MoPub SDK, whose ad service is shut down, so the served SDK is left out and ads
// are not rebuilt here. A banner: a plain placeholder of the requested height showing "Ad".
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class MoPubView extends TextView {

    public enum MoPubAdSize {
        HEIGHT_50(50),
        HEIGHT_90(90);

        private final int mHeight;

        MoPubAdSize(int height) {
            mHeight = height;
        }

        public int toInt() {
            return mHeight;
        }
    }

    private MoPubAdSize mAdSize = MoPubAdSize.HEIGHT_50;

    public MoPubView(Context context) {
        this(context, null);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdSize(MoPubAdSize adSize) {
        mAdSize = adSize;
        requestLayout();
    }

    /**
     * Ad unit ids name no ad here.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(MoPubAdSize adSize) {
        setAdSize(adSize);
    }

    /**
     * The placeholder holds nothing to release.
     */
    public void destroy() {
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(mAdSize.toInt() * getResources().getDisplayMetrics().density);
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}

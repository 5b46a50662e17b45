// Stand-in for the Facebook Audience Network SDK, which no registry serves in the version the app
// was built for; ad services are not rebuilt here. A banner: a plain placeholder of the requested
// height showing "Ad", which reports loaded to its listener.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.facebook.ads.internal.api.AdComponentView;

public class AdView extends AdComponentView implements Ad {

    private final AdSize mAdSize;
    private AdListener mAdListener;

    /**
     * The placement id is ignored here, while the SDK uses it to choose which ad to fetch.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        mAdSize = adSize;
        TextView placeholder = new TextView(context);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.LTGRAY);
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Always reports onAdLoaded, posted to the main thread, and never onError; the SDK fetches a
     * real ad and can report onError instead.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdLoaded(AdView.this);
                }
            }
        });
    }

    public void destroy() {
        mAdListener = null;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(mAdSize.getHeight() * getResources().getDisplayMetrics().density);
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}

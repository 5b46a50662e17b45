// Stand-in for the Facebook Audience Network SDK, which no registry serves in the version the app
// was built for; ad services are not rebuilt here. A full-screen ad: the shared placeholder
// (host.ads.PlaceholderInterstitial), reporting loaded, displayed and dismissed.
package com.facebook.ads;

import android.content.Context;

import host.ads.PlaceholderInterstitial;

public class InterstitialAd implements Ad {

    private final PlaceholderInterstitial mPlaceholder;
    private InterstitialAdListener mAdListener;

    public InterstitialAd(Context context, String placementId) {
        mPlaceholder = new PlaceholderInterstitial(context);
    }

    public void setAdListener(InterstitialAdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Only onAdLoaded is ever reported here, while the SDK can report onError when no ad loads.
     */
    public void loadAd() {
        mPlaceholder.load(() -> {
            if (mAdListener != null) {
                mAdListener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return mPlaceholder.isLoaded();
    }

    public boolean show() {
        return mPlaceholder.show(() -> {
            if (mAdListener != null) {
                mAdListener.onInterstitialDisplayed(this);
            }
        }, () -> {
            if (mAdListener != null) {
                mAdListener.onInterstitialDismissed(this);
            }
        });
    }

    public void destroy() {
        mAdListener = null;
        mPlaceholder.destroy();
    }
}

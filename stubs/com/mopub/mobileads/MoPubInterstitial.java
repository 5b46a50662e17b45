// Stand-in for the MoPub SDK, whose ad service is shut down, so the served SDK is left out and ads
// are not rebuilt here. A full-screen ad: the shared placeholder (host.ads.PlaceholderInterstitial),
// reporting loaded, shown and dismissed.
package com.mopub.mobileads;

import android.app.Activity;

import host.ads.PlaceholderInterstitial;

public class MoPubInterstitial {

    public interface InterstitialAdListener {

        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final PlaceholderInterstitial mPlaceholder;
    private InterstitialAdListener mListener;

    /**
     * The ad unit id is ignored here; in the MoPub SDK it names the ad that is requested.
     */
    public MoPubInterstitial(Activity activity, String adUnitId) {
        mPlaceholder = new PlaceholderInterstitial(activity);
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void load() {
        mPlaceholder.load(() -> {
            if (mListener != null) {
                mListener.onInterstitialLoaded(this);
            }
        });
    }

    public boolean isReady() {
        return mPlaceholder.isLoaded();
    }

    public boolean show() {
        return mPlaceholder.show(() -> {
            if (mListener != null) {
                mListener.onInterstitialShown(this);
            }
        }, () -> {
            if (mListener != null) {
                mListener.onInterstitialDismissed(this);
            }
        });
    }

    public void destroy() {
        mListener = null;
        mPlaceholder.destroy();
    }
}

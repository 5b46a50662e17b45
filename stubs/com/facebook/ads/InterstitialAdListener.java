// Stand-in for the Facebook Audience Network SDK, which no registry serves in the version the app
// was built for; ad services are not rebuilt here. What a full-screen ad reports besides the
// AdListener calls.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}

// Stand-in for the MoPub SDK, whose ad service is shut down, so the served SDK is left out and ads
// are not rebuilt here. The SDK's lifecycle hooks, which have nothing to pause or stop here.
package com.mopub.common;

import android.app.Activity;

public class MoPub {

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }
}

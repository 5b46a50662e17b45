// Stand-in for the Facebook Audience Network SDK, which no registry serves in the version the app
// was built for; ad services are not rebuilt here. Whether the SDK runs without its dynamically
// loaded part.
package com.facebook.ads.internal.dynamicloading;

public class DynamicLoaderFactory {

    /**
     * Nothing is loaded dynamically here, so this is always fallback mode: an AdComponentView
     * attaches no api and keeps its plain FrameLayout behaviour.
     */
    public static boolean isFallbackMode() {
        return true;
    }
}

// Stand-in for the Facebook Audience Network SDK, which no registry serves in the version the app
// was built for; ad services are not rebuilt here. What supplies an AdComponentView's inner api.
package com.facebook.ads.internal.api;

public interface AdComponentViewApiProvider {

    AdComponentViewApi getAdComponentViewApi();
}

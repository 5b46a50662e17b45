// Stand-in for the Facebook Audience Network SDK, which no registry serves in the version the app
// was built for; ad services are not rebuilt here. The inner api an AdComponentView hands its
// callbacks to.
package com.facebook.ads.internal.api;

public interface AdComponentViewApi extends AdComponentViewParentApi {

    void onAttachedToView(AdComponentView adComponentView, AdComponentViewParentApi adComponentViewParentApi);
}

// Stand-in for the Facebook Audience Network SDK, which no registry serves in the version the app
// was built for; ad services are not rebuilt here. An ad, as the listeners are told of it.
package com.facebook.ads;

public interface Ad {
}

// Stand-in for the MoPub SDK, whose ad service is shut down, so the served SDK is left out and ads
// are not rebuilt here. Why an ad failed; the stand-in ads never fail, so no code is needed.
package com.mopub.mobileads;

public enum MoPubErrorCode {
}

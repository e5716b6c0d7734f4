// Stands in for the MoPub SDK's banner/interstitial error codes.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}

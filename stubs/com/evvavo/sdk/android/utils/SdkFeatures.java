// Stand-in for part of the evvavo ad SDK (outside SDK, not rebuilt): the features this SDK tells the ad server it supports.
package com.evvavo.sdk.android.utils;

public enum SdkFeatures {
    MRAID,
    DIRECT_DEALS_VIDEO
}

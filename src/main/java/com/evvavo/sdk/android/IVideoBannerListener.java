/*
 * Callbacks for a video banner's life cycle: load success or failure, opening, closing, and the
 * video starting and completing.
 */
package com.evvavo.sdk.android;

import com.evvavo.sdk.android.datasource.responce.BaseResponse;

public interface IVideoBannerListener {
    void onBannerLoaded();
    void onBannerLoadError(BaseResponse response);
    void onBannerOpen();
    void onBannerClose();
    void onVideoStarted();
    void onVideoCompleted();
}

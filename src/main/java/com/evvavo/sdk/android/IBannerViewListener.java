/*
 * Callbacks for a banner that finished loading, failed to load with the server response, or was
 * clicked.
 */
package com.evvavo.sdk.android;

import com.evvavo.sdk.android.datasource.responce.BaseResponse;

public interface IBannerViewListener {
    void onBannerLoaded();
    void onBannerLoadError(BaseResponse response);
    void onBannerClick();
}

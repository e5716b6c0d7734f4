/*
 * Callbacks for a fullscreen ad's load result, click, display and close.
 */
package com.evvavo.sdk.android.view.thirdParty;

public interface ExternalFullscreenAdListener {
    void onFailedToReceiveAd();
    void onReceiveAd();
    void onClick();
    void onShow();
    void onClose();
}

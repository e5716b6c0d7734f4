/*
 * Callbacks for a video ad's load result, click, close, display, and the start and end of
 * playback.
 */
package com.evvavo.sdk.android.view.thirdParty;

public interface ExternalVideoAdListener {
    void onFailedToReceiveAd();

    void onReceiveAd();

    void onClick();

    void onClose();

    void onVideoFinished();

    void onVideoStarted();

    void onShow();
}

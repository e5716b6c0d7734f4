/*
 * Banner listener that adds a callback for when the banner is closed.
 */
package com.evvavo.sdk.android;

public interface IFullScreenBannerViewListener extends  IBannerViewListener{
    void onBannerClose();

}

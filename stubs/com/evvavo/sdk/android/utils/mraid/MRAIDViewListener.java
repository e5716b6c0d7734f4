// Stand-in for part of the evvavo ad SDK's MRAID support (outside SDK, not rebuilt): banner view events.
package com.evvavo.sdk.android.utils.mraid;

public interface MRAIDViewListener {
    void mraidViewLoaded(MRAIDView mraidView);

    void mraidViewExpand(MRAIDView mraidView);

    void mraidViewClose(MRAIDView mraidView);

    boolean mraidViewResize(MRAIDView mraidView, int width, int height, int offsetX, int offsetY);
}

/*
 * Declares the operations a banner ad source must provide: creation, readiness, showing, hiding
 * and download control.
 */
package com.telrilin.DragRacing.api.ads;

public abstract class AbstractBannerProvider {

    public abstract void createBanner();
    public abstract boolean bannerReady();
    public abstract void showBanner();
    public abstract void hideBanner();
    public abstract void stopBannerDownloading(boolean stop);
}

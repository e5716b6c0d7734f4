package com.telrilin.DragRacing.api.ads;

/**
 * Contract for one rewarded video source. A provider reports back through the static
 * AdvertisementApi.videoStarted / videoCompleted / videoFailed calls.
 */
public abstract class AbstractVideoBannerProvider {

    public abstract void loadVideo();
    public abstract boolean videoLoaded();
    public abstract void showVideo();
    /**
     * The placement names the place in the game that asked for the video.
     */
    public abstract void showVideoWithPlacement(String placement);
}

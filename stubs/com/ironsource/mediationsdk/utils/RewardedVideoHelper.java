// Stand-in for the IronSource mediation SDK's rewarded-video bookkeeping (outside SDK, not rebuilt).
package com.ironsource.mediationsdk.utils;

public class RewardedVideoHelper {
    /**
     * Null until the first report, so that first report always counts as a change.
     */
    private Boolean mIsVideoAvailable;
    private int mMaxVideo = Integer.MAX_VALUE;
    private int mCurrentVideo;
    private String mPlacementName;

    public void reset() {
        mIsVideoAvailable = null;
        mCurrentVideo = 0;
        mPlacementName = null;
    }

    public void setMaxVideo(int maxVideo) {
        mMaxVideo = maxVideo;
    }

    /**
     * Available means the network has an ad and the session cap is not reached.
     */
    public boolean isVideoAvailable() {
        return mIsVideoAvailable != null && mIsVideoAvailable && mCurrentVideo < mMaxVideo;
    }

    /**
     * Returns true when the availability the manager should see has changed.
     */
    public boolean setVideoAvailability(boolean available) {
        boolean firstReport = mIsVideoAvailable == null;
        boolean before = isVideoAvailable();
        mIsVideoAvailable = available;
        return firstReport || before != isVideoAvailable();
    }

    /**
     * Counts a shown video; returns true when that reaches the cap and so changes availability.
     */
    public boolean increaseCurrentVideo() {
        boolean before = isVideoAvailable();
        mCurrentVideo++;
        return before != isVideoAvailable();
    }

    public void setPlacementName(String placementName) {
        mPlacementName = placementName;
    }

    public String getPlacementName() {
        return mPlacementName;
    }
}

package com.telrilin.DragRacing.api.ads;

import android.app.Activity;
import android.util.Log;

import cm.common.gdx.app.App;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Rewarded video through IronSource mediation. IronSource fetches videos by itself once it is
 * initialised, so loadVideo has nothing to request; the reward amount of the placement travels as
 * the multiplier of EVENT_VIDEO_COMPLETED.
 */
public class IronSourceVideoBannerProvider extends AbstractVideoBannerProvider implements RewardedVideoListener {

    public IronSourceVideoBannerProvider(Activity activity) {
        IronSource.setRewardedVideoListener(this);
    }

    @Override
    public void loadVideo() {
        Log.d("IronSource", "loadVideo available=" + videoLoaded());
    }

    @Override
    public boolean videoLoaded() {
        return IronSource.isRewardedVideoAvailable();
    }

    @Override
    public void showVideo() {
        IronSource.showRewardedVideo();
    }

    @Override
    public void showVideoWithPlacement(String placement) {
        IronSource.showRewardedVideo(placement);
    }

    @Override
    public void onRewardedVideoAdOpened() {
        AdvertisementApi.videoStarted(this);
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available) {
        AdvertisementApi api = App.get(AdvertisementApi.class);
        if (available && api != null) {
            api.fireNotice(AdvertisementApi.EVENT_VIDEO_LOADED, api.getContext(), getClass());
        }
    }

    @Override
    public void onRewardedVideoAdStarted() {
    }

    @Override
    public void onRewardedVideoAdEnded() {
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        AdvertisementApi.videoCompleted(this, placement.getRewardAmount());
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError error) {
        Log.d("IronSource", "video show failed " + error);
        AdvertisementApi.videoFailed(this);
    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement) {
    }
}

package com.telrilin.DragRacing.api;

import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;
import cm.common.gdx.app.SetupListener;
import cm.common.gdx.notice.Notice;
import cm.common.util.impl.MixedInt;

import com.telrilin.DragRacing.api.ads.AbstractVideoBannerProvider;
import com.telrilin.DragRacing.api.ads.AdvertisementApi;
import com.telrilin.DragRacing.api.ads.IronSourceVideoBannerProvider;
import com.telrilin.DragRacing.api.ads.MockVideoBannerProvider;
import com.telrilin.utils.PlatformConfigurator;

/**
 * Pays the rewards of rewarded videos and of the offer wall. The reason a video was started with
 * (its AdvertisementApi context) decides what it pays; the ticket store pays its tickets itself.
 */
public class RewardApi extends AppHandler implements SetupListener {

    /**
     * Where a rewarded video was started; the name is also the ad placement.
     */
    public enum VideoReason {
        RaceRewardScreen, TicketStore, NotEnoughResourcesPopup, BankScreen
    }

    /**
     * Multiplier of the race reward when the video reports none.
     */
    public static final MixedInt videoRewardMultiplier = new MixedInt(5);

    private int videoCash, videoRespect;

    @Override
    public void setup() {
        consumeEventsFor(AdvertisementApi.class);
    }

    /**
     * The race reward already paid; a completed race video pays it again (multiplier - 1) times.
     */
    public void setVideoReward(int cash, int respect) {
        videoCash = cash;
        videoRespect = respect;
    }

    public boolean isVideoAvailable() {
        AdvertisementApi api = App.get(AdvertisementApi.class);
        return api != null && api.isVideoAvailable();
    }

    public boolean isVideoAvailableAfterRace() {
        AdvertisementApi api = App.get(AdvertisementApi.class);
        return api != null && api.isVideoAvailable(getVideoProvider());
    }

    public boolean showBankScreenVideo() {
        return App.get(AdvertisementApi.class).showVideo(getVideoProvider(), VideoReason.BankScreen);
    }

    private static Class<? extends AbstractVideoBannerProvider> getVideoProvider() {
        return PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.MOCK_ADS)
                ? MockVideoBannerProvider.class : IronSourceVideoBannerProvider.class;
    }

    @Override
    public void consumeNotice(Notice notice) {
        super.consumeNotice(notice);
        if (notice.is(AdvertisementApi.EVENT_VIDEO_COMPLETED)) {
            Object reward = notice.getArg(2);
            int amount = reward instanceof Integer ? (Integer) reward : videoRewardMultiplier.getValue();
            Object reason = notice.getArg(0);
            if (reason == VideoReason.RaceRewardScreen) {
                payRaceVideo(amount);
            } else if (reason == VideoReason.BankScreen) {
                App.get(PlayerApi.class).addPlayerRP(amount);
            }
        } else if (notice.is(AdvertisementApi.EVENT_OFFERWALL_REWARDED)) {
            Integer credits = notice.getArg(0);
            if (credits != null && credits > 0) {
                App.get(PlayerApi.class).addPlayerRP(credits);
            }
        }
    }

    private void payRaceVideo(int multiplier) {
        int extraCash = videoCash * (multiplier - 1);
        int extraRespect = videoRespect * (multiplier - 1);
        // paid once per setVideoReward
        videoCash = 0;
        videoRespect = 0;
        if (extraCash > 0) App.get(PlayerApi.class).addPlayerCash(extraCash);
        if (extraRespect > 0) App.get(PlayerApi.class).addPlayerRP(extraRespect);
    }
}

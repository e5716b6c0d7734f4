package com.telrilin.DragRacing.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cm.common.gdx.app.App;

import com.ironsource.mediationsdk.model.Placement;
import com.telrilin.DragRacing.api.ads.AdvertisementApi;
import com.telrilin.DragRacing.api.ads.IronSourceVideoBannerProvider;
import com.telrilin.DragRacing.api.ads.MockVideoBannerProvider;
import com.telrilin.DragRacing.api.terms_of_service.TermsServiceManager;
import com.telrilin.DragRacing.menus.MainMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Rewarded videos pay through RewardApi: the race reward again per extra multiplier step, the bank
 * video its placement's RP.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android")
public class RewardApiTest {
    private MainMenu activity;
    private AdvertisementApi ads;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainMenu.class).setup().get();
        ads = App.get(AdvertisementApi.class);
        App.get(TermsServiceManager.class).onTermsShown();
    }

    @After
    public void tearDown() {
        MainMenu.mPayingInterface = null;
    }

    private int cash() {
        return App.get(PlayerApi.class).getPlayerCash();
    }

    @Test
    public void raceVideoPaysTheRaceRewardFourTimesMore() {
        MockVideoBannerProvider video = new MockVideoBannerProvider();
        ads.addVideoProvider(video);
        video.loadVideo();
        int before = cash();

        App.get(RewardApi.class).setVideoReward(1000, 0);
        assertTrue(ads.showVideo(MockVideoBannerProvider.class, RewardApi.VideoReason.RaceRewardScreen));

        assertEquals(before + 4000, cash());
        // the reward is paid once; the next video of the race pays nothing
        assertTrue(ads.showVideo(MockVideoBannerProvider.class, RewardApi.VideoReason.RaceRewardScreen));
        assertEquals(before + 4000, cash());
    }

    @Test
    public void bankVideoGivesThePlacementsRespectWhenIronSourceRewards() {
        IronSourceVideoBannerProvider video = new IronSourceVideoBannerProvider(activity);
        ads.addVideoProvider(video);
        int before = App.get(PlayerApi.class).getPlayerRP();

        // no ad is loaded yet, but the video is asked for the bank
        assertFalse(App.get(RewardApi.class).showBankScreenVideo());
        video.onRewardedVideoAdRewarded(new Placement("BankScreen", 25));

        assertEquals(before + 25, App.get(PlayerApi.class).getPlayerRP());
    }
}

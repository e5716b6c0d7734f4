/*
 * Coordinates the banner, interstitial and rewarded-video providers registered with it. Banners
 * and interstitials are shown only when ads are not disabled and the terms of service are
 * accepted; videos check only the terms. Providers are added first, then setup() decides whether
 * ads are disabled, records the start time, and either creates banners and caches interstitials or
 * drops both lists. Interstitials also wait for a start delay and a cooldown. Video providers
 * report back through static callbacks that find the registered instance and fire notices carrying
 * the context stored by the last showVideo call.
 */
package com.telrilin.DragRacing.api.ads;

import android.text.TextUtils;
import android.util.Log;

import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;
import cm.common.gdx.app.SetupListener;

import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.RewardApi;
import com.telrilin.DragRacing.api.terms_of_service.TermsServiceManager;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.storage.Options;
import com.telrilin.utils.PlatformConfigurator;
import com.telrilin.utils.advertisement.DRAdsManager;

import java.util.ArrayList;

public class AdvertisementApi extends AppHandler implements SetupListener {

    /**
     * Both delays are compared against differences of App.getTime() values, so they share its
     * units.
     */
    private static final long INTERSTITION_AFTER_START = 3 * 60 * 1000;
    private static final long INTERSTITION_COOLDOWN = 2 * 60 * 1000;

    public static final String EVENT_PREFIX = getNoticePrefix(AdvertisementApi.class);
    /**
     * The static video callbacks fire these notices with the stored context, the provider's class
     * and, in one overload, a reward amount.
     */
    public static final String  EVENT_VIDEO_COMPLETED = EVENT_PREFIX + "VIDEO_COMPLETED",
                                EVENT_VIDEO_LOADED = EVENT_PREFIX + "EVENT_VIDEO_LOADED",
                                EVENT_VIDEO_STARTED = EVENT_PREFIX + "EVENT_VIDEO_STARTED",
                                EVENT_VIDEO_VIEW_FAILED = EVENT_PREFIX + "EVENT_VIDEO_VIEW_FAILED",
                                EVENT_OFFERWALL_REWARDED = EVENT_PREFIX + "EVENT_OFFERWALL_REWARDED";
    /**
     * isBannerVisible records that a banner was requested, not that one is on screen; it stays
     * true even when no provider was ready.
     */
    private boolean adsDisabled, isBannerVisible;
    private ArrayList<AbstractBannerProvider> banners = new ArrayList<AbstractBannerProvider>(2);
    private ArrayList<AbstractInterstitialProvider> interstitials = new ArrayList<AbstractInterstitialProvider>(2);
    private ArrayList<AbstractVideoBannerProvider> videos = new ArrayList<AbstractVideoBannerProvider>(2);
    /**
     * This list is set to null by startPreloadVideo, so every addVideoProvider call must come
     * before that call.
     */
    private ArrayList<AbstractVideoBannerProvider> onStartLoadVideos = new ArrayList<AbstractVideoBannerProvider>(2);
    private long startTime, timeLastInterstitialShown;
    /**
     * Holds the context from the last showVideo call so the later video notices can pass it on.
     */
    private Object context;

    public Object getContext() {
        return context;
    }

    /**
     * Each static callback does nothing when no AdvertisementApi is registered in App.
     */
    public static void videoFailed(AbstractVideoBannerProvider provider) {
        AdvertisementApi api = App.get(AdvertisementApi.class);
        if (api != null) {
            api.fireNotice(EVENT_VIDEO_VIEW_FAILED, api.context,  provider.getClass());
        }
    }

    public static void videoStarted(AbstractVideoBannerProvider provider) {
        AdvertisementApi api = App.get(AdvertisementApi.class);
        if (api != null) {
            api.fireNotice(EVENT_VIDEO_STARTED, api.context, provider.getClass());
        }
    }

    public static void videoCompleted(AbstractVideoBannerProvider provider) {
        AdvertisementApi api = App.get(AdvertisementApi.class);
        if (api != null) {
            api.fireNotice(EVENT_VIDEO_COMPLETED, api.context, provider.getClass());
        }
    }

    public static void videoCompleted(AbstractVideoBannerProvider provider, int reward) {
        AdvertisementApi api = App.get(AdvertisementApi.class);
        if (api != null) {
            api.fireNotice(EVENT_VIDEO_COMPLETED, api.context, provider.getClass(), reward);
        }
    }

    public void addBannerProvider(AbstractBannerProvider bannerProvider) {
        banners.add(bannerProvider);
    }

    public void addInterstitialProvider(AbstractInterstitialProvider interstitialProvider) {
        interstitials.add(interstitialProvider);
    }

    public void addVideoProvider(AbstractVideoBannerProvider videoProvider) {
        videos.add(videoProvider);
        onStartLoadVideos.add(videoProvider);
    }

    /**
     * Runs only once: after loading every provider queued so far, the list is set to null, so
     * repeat calls skip it.
     */
    public void startPreloadVideo() {
        if (onStartLoadVideos != null) {
            for (int i = 0; i < onStartLoadVideos.size(); i++) {
                onStartLoadVideos.get(i).loadVideo();
            }
            onStartLoadVideos = null;
        }
    }

    public void disableAds() {
        // The banners are hidden before the flag is set because hideBanner returns early once
        // adsDisabled is true.
        hideBanner();
        Log.d("Interstitial", "   Ampiri !!!!! AdvertisementApi.disableAds()");
        App.get(PlayerApi.class).disableAds(true);
        adsDisabled = true;
    }

    public boolean isAdsDisabled() {
        return adsDisabled;
    }

    public void toggleAds() {
        if (!adsDisabled) {
            hideBanner();
        }
    }

    public void showBanner() {
        System.out.println("Ampiri AdvertisementApi.showBanner() adsDisabled " + adsDisabled + " isBannerVisible " + isBannerVisible);
        if ((adsDisabled) || (!App.get(TermsServiceManager.class).isTermsAccepted())) return;
        isBannerVisible = true;
        showFirstAvailable();
    }

    /**
     * Shows the first ready banner and hides the others, stopping their downloading.
     * If there are no banners ready to show, hides all banners.
     */
    private void showFirstAvailable() {
        // Without this check, a provider that becomes ready could bring a banner back after
        // hideBanner.
        if (!isBannerVisible)
            return;

        boolean showed = false;
        int i = 0;
        while (i < banners.size()) {
            final AbstractBannerProvider banner = banners.get(i);
            System.out.println("AdvertisementApi.showFirstAvailable() PROVIDER " + banner.getClass().getSimpleName());
            // Only the first ready provider in list order is shown. For example, with A not ready
            // and B and C ready, B is shown and A and C are hidden with their downloading stopped.
            if ((banner.bannerReady()) && !showed) {
                banner.showBanner();
                banner.stopBannerDownloading(false);
                showed = true;
            } else {
                banner.hideBanner();
                banner.stopBannerDownloading(true);
            }
            i++;
        }
    }

    public boolean isBannerVisible() {
        return isBannerVisible;
    }

    public void hideBanner() {
        // When ads are disabled, setup has already cleared the banner list, so nothing remains to
        // hide.
        if (adsDisabled) {
            return ;
        }
        isBannerVisible = false;

        int i = 0;
        while (i < banners.size()) {
            final AbstractBannerProvider banner = banners.get(i);
            banner.hideBanner();
            banner.stopBannerDownloading(true);
            i++;
        }
    }

    public void showInterstitial() {
        Log.d("Interstitial", "AdvertisementApi.showInterstitial() " + adsDisabled + " isInterstitionShowTime()="+ isInterstitionShowTime());
        // All three gates must pass; the timing gate is bypassed only by the mock-ads feature.
        if ((adsDisabled) || (!App.get(TermsServiceManager.class).isTermsAccepted()) || (!isInterstitionShowTime())) return;

        if (interstitials.size() > 0) {
            for (int i = 0; i < interstitials.size(); i++) {
                AbstractInterstitialProvider provider = interstitials.get(i);
                // Providers before the first loaded one are asked to cache, the first loaded one
                // is shown and reloaded, and any later providers are left untouched.
                if (provider.interstitialLoaded()) {
                    // Recorded before showing so the cooldown starts from this attempt.
                    timeLastInterstitialShown = App.getTime();
                    provider.showInterstitial();
                    provider.reloadInterstitial();
                    break;
                } else {
                    provider.cacheInterstitial();
                }
            }
        }
    }

    public boolean showVideo(Class<? extends AbstractVideoBannerProvider> provider, Object context) {
        // Unlike banners and interstitials, videos ignore adsDisabled, and setup keeps the video
        // list even when ads are disabled.
        if ((videos.size() <= 0) || (!App.get(TermsServiceManager.class).isTermsAccepted())) return false;
        this.context = context;
        for (int i = 0; i < videos.size(); i++) {
            AbstractVideoBannerProvider videoProvider = videos.get(i);
            // The filter matches the exact class only, so a subclass of the requested provider is
            // skipped.
            if (provider != null && videoProvider.getClass() != provider) continue;
            boolean videoLoaded = videoProvider.videoLoaded();
            System.out.println("AdvertisementApi.showVideo() " + videoProvider.getClass() + " " + videoLoaded);
            if (videoLoaded) {
                // A non-null context is treated as a RewardApi.VideoReason; when its string form
                // is not empty, it names the placement.
                if (context != null && !TextUtils.isEmpty(((RewardApi.VideoReason)context).toString())) {
                    videoProvider.showVideoWithPlacement(((RewardApi.VideoReason)context).toString());
                } else {
                    videoProvider.showVideo();
                }
                return true;
            } else {
                // A provider that has no video loaded is asked to load one, and the search moves
                // on to the next matching provider.
                videoProvider.loadVideo();
            }

        }
        return false;
    }

    public boolean showVideo(Object context) {
        return showVideo(null, context);
    }

    /**
     * Uses the same filter as showVideo, but never asks a provider to load.
     */
    public boolean isVideoAvailable(Class<? extends AbstractVideoBannerProvider> provider) {
        if ((videos.size() > 0) && (App.get(TermsServiceManager.class).isTermsAccepted())) {
            for (int i = 0; i < videos.size(); i++) {
                AbstractVideoBannerProvider videoProvider = videos.get(i);

                if (provider != null && videoProvider.getClass() != provider) continue;

                if (videoProvider.videoLoaded()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isVideoAvailable() {
        return isVideoAvailable(null);
    }

    private boolean isInterstitionShowTime() {
        if (PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.MOCK_ADS)) {
            return true;
        }
        // Example: with startTime 0, at time 200000 both gaps reach their limits, so the result is
        // true. After a show at 200000, the next one is allowed from 320000. Before the first
        // show, the cooldown is measured from 0.
        return ((App.getTime() - timeLastInterstitialShown >= INTERSTITION_COOLDOWN)
            && (App.getTime() - startTime >= INTERSTITION_AFTER_START))
            ;
    }

    @Override
    public void dispose() {
        super.dispose();
        banners.clear();
        videos.clear();
        interstitials.clear();
    }

    @Override
    public void setup() {
        boolean s1 = false;
        DRAdsManager adsManager = App.get(DRAdsManager.class);
        // without an ads manager interstitials count as disabled
		if ((adsManager == null || adsManager.isInterstitialDisabled())) {
			s1 = true;
		}
        Log.d("Interstitial", "setup s1="+s1);

        // Ads count as disabled if interstitials are off, MainMenu.NO_POPUP_ADS is set, or the
        // player has disabled ads.
        adsDisabled = (s1) || (MainMenu.NO_POPUP_ADS) || (App.get(PlayerApi.class).isDisabledAds());
        Log.d("Interstitial", "adsDisabled="+adsDisabled);
        System.out.println("AdvertisementApi.setup() " + adsDisabled + " adsManager " + (adsManager == null) + " MainMenu.mFirstStart " + App.get(Options.class).isFirstStart() + " s1 " + s1 + " " + App.get(PlayerApi.class).isDisabledAds());
        // Sets the starting point for the INTERSTITION_AFTER_START delay.
        startTime = App.getTime();
        // Providers added after this point are never created or cached here.
        if (!adsDisabled) {
            for (int i = 0; i < banners.size(); i++) {
                banners.get(i).createBanner();
            }

            for (int i = 0; i < interstitials.size(); i++) {
                interstitials.get(i).cacheInterstitial();
            }
        } else {
            // The lists are emptied so later show calls find no banner or interstitial providers.
            banners.clear();
            interstitials.clear();
        }
    }
}

/*
 * Decides whether banner and interstitial ads may appear, and drives the banner through the
 * app-wide AdvertisementApi. setup must run first. It subscribes to ViewManager notices and sets
 * the disabled flags from purchase state and platform. Each later notice carries the class of the
 * new screen: consumeNotice hides the banner on the listed screens and shows it elsewhere unless
 * banners are disabled. InterstitialManager reads isInterstitialDisabled to gate its loads and
 * shows, and the banner load callbacks re-run the legacy no-argument showBanner path.
 */
package com.telrilin.utils.advertisement;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cm.common.gdx.AppSettings;
import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;
import cm.common.gdx.notice.Notice;
import cm.common.util.array.ArrayUtils;

import com.telrilin.DragRacing.api.ViewManager;
import com.telrilin.DragRacing.api.ads.AdvertisementApi;
import com.telrilin.DragRacing.billing.BillingConfigurator;
import com.telrilin.DragRacing.billing.ShopStaticData;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.BankScreen;
import com.telrilin.engine.view.BrandListView;
import com.telrilin.engine.view.CareerView;
import com.telrilin.engine.view.MainMenuView2;
import com.telrilin.engine.view.MoreGamesView;
import com.telrilin.engine.view.RaceFriendView;
import com.telrilin.engine.view.SplashView;
import com.telrilin.engine.view.race.RaceView;
import com.telrilin.utils.PlatformConfigurator;

public class DRAdsManager extends AppHandler implements BannerApi.OnBannerEventListener {
	private static final String TAG = "AdsManager";
	private boolean allowedToShow;
	private boolean disabledInterstitial;
	/**
	 * Set by disableBanners, and nothing here clears it, so once set the banner stays off for the
	 * rest of the session.
	 */
	private boolean disabledAds;
	protected Activity context;
	protected ViewGroup adsRootLayout;
	/**
	 * Selects the banner path. While true, showBanner(boolean) drives the API, and both the
	 * no-argument showBanner and the API call in hideBanners do nothing.
	 */
	static boolean newCode = true;
	/**
	 * Screens on which the banner is hidden; consumeNotice matches the notice's class argument
	 * against these entries exactly.
	 */
	private static Class[] disabledScreens = {
		RaceFriendView.class, MoreGamesView.class, SplashView.class, RaceView.class,
		BrandListView.class, MainMenuView2.class, BankScreen.class, CareerView.class};
	
	public DRAdsManager(Activity context) {
		this.context = context;
	}
	
	@Override
	public void consumeNotice(Notice notice) {
		super.consumeNotice(notice);
		// hide the banner on screens listed in disabledScreens
		System.out.println("Ampiri DRAdsManager.consumeNotice() " + notice);
		// The first notice argument is read as the class of the screen now being shown.
		Class screen = notice.getArg(Class.class, 0);
		boolean isDisabledScreen = ArrayUtils.contains(screen, disabledScreens);
		showBanner(isDisabledScreen);
	}
	
	private void showBanner(boolean disabledScreen) {
		if (newCode) {
			System.out.println("Ampiri DRAdsManager.showBanner() disabled " + disabledScreen);
			AdvertisementApi adApi = App.get(AdvertisementApi.class);
			// A listed screen always hides the banner, even after banners are disabled; any other
			// screen shows it only if disableBanners has not run.
			if (disabledScreen) {
				adApi.hideBanner();
			} else {
				if (!disabledAds) {
					adApi.showBanner();
				}
			}
		}
	}

	public void setup() {
		Options options = App.get(Options.class);
		options.isFirstStart();
		PlatformConfigurator platformConfigurator = App.get(PlatformConfigurator.class);
		// Subscribes to ViewManager notices so that consumeNotice receives screen changes.
		consumeEventsFor(ViewManager.class);
		
		BillingConfigurator.isInitialized();
		// Everything is disabled when no paying interface exists, when the user owns the
		// DISABLE_ADS item, or when the platform is one of the four ad-free platforms.
		if (MainMenu.mPayingInterface == null ||
			MainMenu.mPayingInterface.hasItem(ShopStaticData.SKUS.DISABLE_ADS) ||
			platformConfigurator.isCurrentPlatform(PlatformConfigurator.Platforms.C2M) ||
				 platformConfigurator.isCurrentPlatform(PlatformConfigurator.Platforms.NOOK) ||
				 platformConfigurator.isCurrentPlatform(PlatformConfigurator.Platforms.ORANGE_SPAIN) ||
				 platformConfigurator.isCurrentPlatform(PlatformConfigurator.Platforms.NO_ADS)) {
			disableAds();
		} else {
			// AMAZON keeps banners but loses interstitials; AMAZON_PREMIUM loses both.
			if (platformConfigurator.isCurrentPlatform(PlatformConfigurator.Platforms.AMAZON) || platformConfigurator.isCurrentPlatform(PlatformConfigurator.Platforms.AMAZON_PREMIUM)) {
				disableInterstitial();
				if (!platformConfigurator.isCurrentPlatform(PlatformConfigurator.Platforms.AMAZON)) {
					disableBanners();
				}
			} else if (platformConfigurator.isCurrentPlatform(PlatformConfigurator.Platforms.KOREAN)) {
				disableBanners();
			} else {
				System.out.println("Ampiri constructor");
				AppSettings.isProduction();
			}
		}
	}

	/**
	 * Turns ads off in three places. It hides the ad view on the MainMenu registered as the app's
	 * Context, and the cast fails if another Context is registered. It sets the flags on the
	 * registered DRAdsManager, which need not be this one. It also tells AdvertisementApi.
	 */
	public void doDisableAds() {
		((MainMenu) App.get(Context.class)).setAdVisible(false);
		App.get(DRAdsManager.class).disableAds();
		App.get(AdvertisementApi.class).disableAds();
	}

	public void screenChanged() {
	}

	public void disableAds() {
		disableBanners();
		System.out.println("AdvertisementApi Ampiri ADS MANAGER disableAds ");
		disabledInterstitial = true;
	}

	
	public void disableInterstitial() {
		System.out.println("AdvertisementApi Ampiri ADS MANAGER disableInterstitial ");
		disabledInterstitial = true;
	}

	public void disableBanners() {
		// hideBanners runs before the flag is set because it skips its API call once disabledAds
		// is true. showBanner(true) then hides the banner through the API on the current path.
		hideBanners();
		showBanner(true);
		disabledAds = true;
		System.out.println("Ampiri ADS MANAGER disableBanners ");
	}


	public void showBanner() {
		// Legacy path only: with newCode true, neither this method nor allowToShow changes any
		// visible state.
		if (!newCode) {
		System.out.println("Ampiri ADS MANAGER  showBanner() disabledAds " + disabledAds + " allowedToShow " + allowedToShow);
		hideBanners();
		if (!disabledAds && allowedToShow) {
			System.out.println("Ampiri ADS MANAGER  bannerSHOW !!! ");
			App.get(AdvertisementApi.class).showBanner();
		}
		}
	}

	private void hideBanners() {
		if (!disabledAds && !newCode) {
			App.get(AdvertisementApi.class).hideBanner();
		}
		hideRootLayout();
	}
	
	private void showRootLayout() {
		if (adsRootLayout != null) {
			// The visibility change is posted with runOnUiThread because views may only be changed
			// on the UI thread.
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adsRootLayout.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	private void hideRootLayout() {
	}

	public void allowToShow(boolean allow) {
		allowedToShow = allow;
		showBanner();
	}
	
	public boolean isAdsDisabled() {
		return disabledAds;
	}

	public boolean isInterstitialDisabled() {
		return disabledInterstitial;
	}

	@Override
	public void onBannerLoadSuccess(BannerApi bannerApi) {
		Log.d(TAG, "onBannerLoadSuccess");
		showBanner();
	}

	@Override
	public void onBannerLoadFail(BannerApi bannerApi) {
		Log.d(TAG, "onBannerLoadFail");
		// After a failed load, the banner is re-shown only while the banner reports itself active.
		if (bannerApi.isActive()) {
			showBanner();
		}
	}
}

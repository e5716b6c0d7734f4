/*
 * Chooses an interstitial source from billing and platform, and forwards load and show requests to
 * the provider registered for it in the providers map. Loads run on daemon threads that wait for
 * the network, and a closed listener starts the next load. A show must first pass the registered
 * DRAdsManager's interstitial flag and MainMenu.NO_POPUP_ADS. It must then pass the frequency
 * rules inherited from InterstitialProvider before any provider is asked.
 */
package com.telrilin.utils.advertisement;

import cm.common.gdx.app.App;

import com.telrilin.DragRacing.billing.BillingConfigurator;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.utils.PlatformConfigurator;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class InterstitialManager extends InterstitialProvider {

	private static final String TAG = "InterstitialManager";
	/**
	 * Lookups return null for keys with no entry; the load methods then skip the request.
	 */
	private final Map<Provider, InterstitialProvider> providers = new HashMap<Provider, InterstitialProvider>();
	
	
	/**
	 * Thread that blocks until the network is up and then triggers one load on its provider. It is
	 * a daemon thread, so it never keeps the process alive. A null location selects the
	 * no-argument load.
	 */
	private class LoadInterstitialTask extends Thread {
		private final InterstitialProvider provider;
		private final String location;
		
		public LoadInterstitialTask(InterstitialProvider provider) {
			this.provider = provider;
			this.location = null;
			setDaemon(true);
		}
		
		public LoadInterstitialTask(InterstitialProvider provider, String location) {
			this.provider = provider;
			this.location = location;
			setDaemon(true);
		}
		
		@Override
		public void run() {
			// Polls once a second. An interrupt is swallowed, so the loop keeps waiting until
			// MainMenu reports a network.
			while (!MainMenu.instance.isNetworkAvailable()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
			if (location == null) {
				provider.loadNextInterstitial();
			} else {
				provider.loadNextInterstitial(location);
			}
		}
	}
	
	/**
	 * Loading the next interstitial when one closes keeps one ready for the following show.
	 */
	private ProviderEventListener interstitialClosedListener = new ProviderEventListener() {
		
		@Override
		public void onEvent(InterstitialProvider sender) {
			loadNextInterstitial();
			
		}
	};

		
	/**
	 * While true, showInterstitial returns the AMPIRIP result as it is and never reaches the
	 * CHARTBOOST fallback.
	 */
	private boolean forceAdmob = true;
	private boolean forceEvvaVo = true;
	
	/**
	 * DRAdsManager must be registered and set up first. If it is missing, or interstitials or
	 * popup ads are off, no initial load starts.
	 */
	public InterstitialManager() {
		
		DRAdsManager dRAdsManager = App.get(DRAdsManager.class);
		
		System.out.println("InterstitialManager.InterstitialManager() ONE ");
		if (dRAdsManager != null) {
			System.out.println("InterstitialManager.InterstitialManager() TWO A " + dRAdsManager.isInterstitialDisabled());
			if (!dRAdsManager.isInterstitialDisabled() && !MainMenu.NO_POPUP_ADS) {
				System.out.println("InterstitialManager.InterstitialManager() TWO ");
				if (!App.get(PlatformConfigurator.class).isCurrentPlatform(PlatformConfigurator.Platforms.KOREAN)) {
					App.get(PlatformConfigurator.class).isCurrentPlatform(PlatformConfigurator.Platforms.GOOGLE);
				}
				loadNextInterstitial();
			}
	    }
		
		
	}
	
	public static InterstitialManager get() {
		return App.get(InterstitialManager.class);
	}
	
	@Override
	public void loadNextInterstitial() {
		System.out.println("loadNextInterstitial()");
		// Later checks override earlier ones. Example: AMAZON_IAP billing on the KOREAN platform
		// goes MOBOQO, then CHARTBOOST, then T_AD, so the platform check wins.
		Provider provider = Provider.MOBOQO;
		if (BillingConfigurator.getInstance().isCurrentBilling(BillingConfigurator.BillingProvider.AMAZON_IAP)) {
			provider = Provider.CHARTBOOST;
		}
		PlatformConfigurator platformConfigurator = App.get(PlatformConfigurator.class);
		if (platformConfigurator != null && platformConfigurator.isCurrentPlatform(PlatformConfigurator.Platforms.KOREAN)) {
			provider = Provider.T_AD;
		}
		final InterstitialProvider interstitialProvider = providers.get(provider);
		if (interstitialProvider != null) {
			new LoadInterstitialTask(interstitialProvider).start();
		}
	}
	
	@Override
	public void loadNextInterstitial(String location) {
		System.out.println("loadNextInterstitial(" + location + ")");
		// Only the billing check applies here: the source is MOBOQO, or CHARTBOOST under
		// AMAZON_IAP billing.
		Provider provider = Provider.MOBOQO;
		if (BillingConfigurator.getInstance().isCurrentBilling(BillingConfigurator.BillingProvider.AMAZON_IAP)) {
			provider = Provider.CHARTBOOST;
		}
		InterstitialProvider interstitialProvider = providers.get(provider);
		if (interstitialProvider != null) {
			new LoadInterstitialTask(interstitialProvider, location).start();
		}
	}
	
	@Override
	public boolean showInterstitial() {
		System.out.println("showInterstitial()");
		System.out.println("ADMOBINTERSTITIAL interstitialManager showInterstitial");
		// The gate runs before any provider is asked, and a gate that passes also resets the
		// default location's counters.
		if (!canShowInterstitial()) return false;
		if (App.get(PlatformConfigurator.class).isCurrentPlatform(PlatformConfigurator.Platforms.KOREAN)) {
		    return providers.get(Provider.T_AD).showInterstitial();
		}
		System.out.println("ADMOBINTERSTITIAL interstitialManager showInterstitial MOBOQO befor");
		boolean showed = false;
		// Under AMAZON_IAP billing no provider is tried here, so showed stays false.
		if (!BillingConfigurator.getInstance().isCurrentBilling(BillingConfigurator.BillingProvider.AMAZON_IAP)) {
			InterstitialProvider ampiripProvider = providers.get(Provider.AMPIRIP);
			showed = ampiripProvider != null && ampiripProvider.showInterstitial();
			System.out.println("ADMOBINTERSTITIAL interstitialManager showInterstitial AMPIRIP in " + showed);
		}
		if (forceAdmob || forceAdmob || showed) return showed;
		
		return providers.get(Provider.CHARTBOOST).showInterstitial();
	}

	@Override
	public boolean showInterstitial(String location) {
		System.out.println("showInterstitial(" + location + ")");
		if (!canShowInterstitial(location)) return false;
		boolean showed = false;
		if (!BillingConfigurator.getInstance().isCurrentBilling(BillingConfigurator.BillingProvider.AMAZON_IAP)) {
			showed = providers.get(Provider.MOBOQO).showInterstitial(location);
		}
		// While forceEvvaVo is true, the MOBOQO result is returned as is.
		if (forceEvvaVo || showed) return showed;
		
		return providers.get(Provider.CHARTBOOST).showInterstitial(location);
	}
	
	@Override
	protected boolean canShowInterstitial() {
		DRAdsManager dRAdsManager = App.get(DRAdsManager.class);
		if (dRAdsManager == null)
			return false;

		// The flag checks come before super because the inherited check updates skip counters and
		// timestamps; a call rejected here leaves them untouched.
		if (dRAdsManager.isInterstitialDisabled() || MainMenu.NO_POPUP_ADS) return false;
		return super.canShowInterstitial();
	}
	
	@Override
	protected boolean canShowInterstitial(String location) {
	    if (App.get(DRAdsManager.class) == null) return false;
		if (App.get(DRAdsManager.class).isInterstitialDisabled() || MainMenu.NO_POPUP_ADS) return false;
		return super.canShowInterstitial(location);
	}

	@Override
	public Provider getType() {
		return null;
	}
}

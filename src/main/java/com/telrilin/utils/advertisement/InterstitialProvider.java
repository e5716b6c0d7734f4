/*
 * Base for interstitial sources that keeps frequency rules per location. Each location name maps
 * to a LocationState created on its first setSetting, and the overloads without a location use a
 * fixed default key. Subclasses call canShowInterstitial before showing. The location overloads of
 * load and show fall back to the plain versions unless a subclass overrides them.
 */
package com.telrilin.utils.advertisement;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public abstract class InterstitialProvider {

	private Map<String, LocationState> settings = new HashMap<String, LocationState>();
	private static final String DEFAULT_SETTINGS = "default_settings";
	private InterstitialProvider nextProvider = null;
	
	private ProviderEventListener interstitialClosedListener = null;
	
	public abstract Provider getType();
	
	abstract public void loadNextInterstitial();
	
	public void loadNextInterstitial(String location) {
		loadNextInterstitial();
	}
	
	abstract public boolean showInterstitial();
	
	public boolean showInterstitial(String location) {
		return showInterstitial();
	}
	
	/**
	 * Set the setting of how advertisement should be shown.
	 * If value is null, remove the setting
	 */
	public void setSetting(InterstitialSettings settings, Integer value) {
		setSetting(DEFAULT_SETTINGS, settings, value);
	}
	
	public Integer getSetting(InterstitialSettings settings) {
		return getSetting(DEFAULT_SETTINGS, settings);
	}
	
	/**
	 * A null location or setting is ignored. A null value removes the rule but leaves the
	 * LocationState in the map.
	 */
	public void setSetting(String location, InterstitialSettings settings, Integer value) {
		if (location == null || settings == null) return;
		LocationState locationState = this.settings.get(location);
		if (locationState == null) {
			locationState = new LocationState(location);
			this.settings.put(location, locationState);
		}
		locationState.setSetting(settings, value);
	}
	
	public Integer getSetting(String location, InterstitialSettings settings) {
		LocationState locationState = this.settings.get(location);
	    // Returns null for a missing location, setting or rule alike, so callers cannot tell these
	    // cases apart.
	    if (location == null || settings == null || locationState == null) return null;
		return locationState.getSetting(settings);
	}
	
	protected boolean canShowInterstitial() {
		return canShowInterstitial(DEFAULT_SETTINGS);
	}
	
	/**
	 * A location with no state has no rules, so the answer is true. Otherwise LocationState
	 * decides and updates its counters, so each call counts as an attempt.
	 */
	protected boolean canShowInterstitial(String location) {
		LocationState locationState = settings.get(location);
		if (locationState == null) return true;
		return locationState.canShowInterstitial();
	}

	public InterstitialProvider getNextProvider() {
		return nextProvider;
	}

	public void setNextProvider(InterstitialProvider nextProvider) {
		
		this.nextProvider = nextProvider;
	}

	public ProviderEventListener getInterstitialClosedListener() {
		return interstitialClosedListener;
	}

	public void setInterstitialClosedListener(ProviderEventListener interstitialClosedListener) {
		this.interstitialClosedListener = interstitialClosedListener;
	}
}

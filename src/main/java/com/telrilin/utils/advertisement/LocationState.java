/*
 * Tracks one location's interstitial frequency rules and the history they need: the time of the
 * last allowed show, a skip counter and whether any show has been allowed yet.
 */
package com.telrilin.utils.advertisement;

import java.util.HashMap;
import java.util.Map;

public class LocationState {

	private final String name;
	
	private Map<InterstitialSettings, Integer> settings = new HashMap<InterstitialSettings, Integer>();
	/**
	 * Starts at 0, so a delay rule passes on the first call, since the current time far exceeds
	 * any realistic delay.
	 */
	private long prevInterstitialShown = 0;
	/**
	 * Shared by both skip rules; it is reset to 0 on each allowed show and incremented on each
	 * refusal.
	 */
	private int skipped = 0;
	private boolean firstInterstitialShown = false;
	
	
	public LocationState(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Set the setting of how advertisement should be shown.
	 * If value is null, remove the setting
	 */
	public void setSetting(InterstitialSettings settings, Integer value) {
		if (settings == null) return;
		if (value == null) {
			this.settings.remove(settings);
		} else {
			this.settings.put(settings, value);
		}
	}
	
	public Integer getSetting(InterstitialSettings settings) {
		if (settings == null) return null;
		return this.settings.get(settings);
	}
	
	public boolean canShowInterstitial() {
		boolean skip = false;
		// Any one rule can veto. The loop stops at the first veto, and the counters are updated
		// only after the loop ends.
		for (Map.Entry<InterstitialSettings, Integer> setting : settings.entrySet()) {
			switch (setting.getKey()) {
			
				case DELAY_X_ms_BETWEEN_INTERSTITIALS:
					Long spendTimeFromLastInterstitial = Long.valueOf(setting.getValue());
					skip |= System.currentTimeMillis() - prevInterstitialShown < spendTimeFromLastInterstitial;
					break;
				case SKIP_X_TIMES_BETWEEN_INTERSTITIALS:
					// With a value of 2, calls one and two are skipped (skipped is 0, then 1), and
					// call three passes at 2 and resets the counter to 0.
					skip |= skipped < setting.getValue();
					break;
				case SKIP_X_FIRST_TIMES:
					// check only if skip counter was not cleared before
					if (!firstInterstitialShown) {
						skip |= skipped < setting.getValue();
					}
					break;
					
				default:
					System.err.println("Unknown ads setting: " + setting.getKey().name());
					break;
			}
			if (skip) break;
		}
		if (!skip) {
			prevInterstitialShown = System.currentTimeMillis();
			skipped = 0;
			firstInterstitialShown = true;
		} else {
			skipped++;
		}
		return !skip;
	}
}

package com.telrilin.utils.advertisement;

/**
 * LocationState reads these values. Every setting that is set must allow a show before one
 * happens.
 */
public enum InterstitialSettings {
	
	/**
	 * @param int delay
	 * How many milliseconds wait between the interstitials
	 */
	DELAY_X_ms_BETWEEN_INTERSTITIALS,
	
	/**
	 * @param int times
	 * Number of times to skip showing interstitial and increase to 1 counter
	 * of skipped times. Once counter reaches times, interstitial will be shown and
	 * counter will be set to 0 again
	 */
	SKIP_X_TIMES_BETWEEN_INTERSTITIALS,
	
	/**
	 * @param int times
	 * Interstitial can be shown only after number of time
	 */
	SKIP_X_FIRST_TIMES
}

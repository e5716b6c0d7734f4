/*
 * Keys for interstitial ad sources, used by the InterstitialManager provider map.
 */
package com.telrilin.utils.advertisement;

public enum Provider {
	CHARTBOOST, MOBOQO, AMPIRIP, MILLENNIAL_MEDIA, ADMOB, T_AD
}

// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): the app's callbacks, each naming the zone.
package com.pelmevex.android.api;

public interface IAdEventsListener {
	void onStarted(String zoneId);

	void onAdReady(String zoneId);

	void onAdUnavailable(String zoneId);

	void onAdShown(String zoneId);

	void onAdClicked(String zoneId);

	void onAdClosed(String zoneId);

	void onAdRewardConfirmation(String zoneId);
}

/*
 * Builds full endpoint URLs by appending a fixed API path to the base from Ads.getServer(), read
 * at each call, so a changed base is picked up immediately.
 */
package com.evvavo.sdk.android.datasource.server;

import com.evvavo.sdk.android.Ads;

public class NetworkConfig {
	/**
	 * Paths are public and non-final; reassigning one changes every URL built afterwards.
	 */
	public static String GET_BANNER = "/api/v3/ad/get";
	public static String IMPRESSION = "/api/v3/ad/impression";
	public static String CLICK = "/api/v3/ad/click";
	public static String REPORT_EXTERNAL = "/api/v3/ad/reportExternalGet";
	public static String REPORT_VIDEO = "/api/v3/ad/reportVideoCompleted";

	public static String getGetBanner() {
		return Ads.getServer() + GET_BANNER;
	}

	public static String getImpression() {
		return Ads.getServer() + IMPRESSION;
	}

	public static String getClick() {
		return Ads.getServer() + CLICK;
	}

	public static String getExternalReport() {
		return Ads.getServer() + REPORT_EXTERNAL;
	}

	public static String getVideoReport() {
		return Ads.getServer() + REPORT_VIDEO;
	}
}

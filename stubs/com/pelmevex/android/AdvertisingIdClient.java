// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): the advertising id service client; the service is part of Google Play, absent here.
package com.pelmevex.android;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {
	public static final class AdInfo {
		private final String advertisingId;
		private final boolean limitAdTrackingEnabled;

		AdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
			this.advertisingId = advertisingId;
			this.limitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return advertisingId;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTrackingEnabled;
		}
	}

	/**
	 * Fails as the real client does when the Play advertising id service cannot be bound.
	 */
	public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
		throw new IOException("Google Play services advertising id service not available");
	}
}

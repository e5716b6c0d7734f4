// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): reads the advertising id through Google Play services, which this build does not have.
package com.pelmevex.android;

import android.content.Context;

public class GPSHelper {
	private String id;
	private boolean limitAdTracking;

	/**
	 * Without Google Play services no id is read and false is returned.
	 */
	public boolean getIdThread(Context context) {
		id = null;
		limitAdTracking = false;
		return false;
	}

	public String getId() {
		return id;
	}

	public boolean getFlag() {
		return limitAdTracking;
	}
}

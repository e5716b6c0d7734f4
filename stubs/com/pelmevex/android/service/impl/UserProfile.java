// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): remembers the ads this user has closed.
package com.pelmevex.android.service.impl;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {
	private static final String PREFS = "com.pelmevex.android.profile";
	private static final String KEY = "ads";

	private final SharedPreferences preferences;

	public UserProfile(Context context) {
		preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void addRecordForAd(String zone, String orderId, String lineItemId, String adId) {
		try {
			JSONArray records = new JSONArray(preferences.getString(KEY, "[]"));
			JSONObject record = new JSONObject();
			record.putOpt("zone", zone);
			record.putOpt("order", orderId);
			record.putOpt("lineItem", lineItemId);
			record.putOpt("ad", adId);
			record.put("ts", System.currentTimeMillis());
			records.put(record);
			preferences.edit().putString(KEY, records.toString()).apply();
		} catch (JSONException e) {
			Loggy.tracker("user profile record failed", e);
		}
	}

	/**
	 * The profile backend is not part of this build, so the records stay on the device.
	 */
	public void updateBackendIfNeeded() {
		Loggy.tracker("user profile kept locally");
	}
}

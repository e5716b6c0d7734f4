// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): where ads are requested.
package com.pelmevex.android.service.manifest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AdSource {
	private final String sourceType;
	private final String url;
	private final Map<String, String> zoneMap = new HashMap<String, String>();

	AdSource(JSONObject json) {
		sourceType = json.optString("source_type", null);
		url = json.optString("url", null);
		JSONObject zones = json.optJSONObject("zones");
		if (zones != null) {
			Iterator<String> keys = zones.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				zoneMap.put(key, zones.optString(key));
			}
		}
	}

	public String getSourceType() {
		return sourceType;
	}

	/**
	 * The ad request url, which may hold %PROPERTY% and %ZONE%.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * App zone to the source's own ad unit name.
	 */
	public Map<String, String> getZoneMap() {
		return zoneMap;
	}

	@Override
	public String toString() {
		return sourceType + " " + url;
	}
}

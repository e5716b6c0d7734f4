// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): one creative of the manifest and its assets.
package com.pelmevex.android.service.manifest;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class Creative {
	private final long id;
	private final String sourceType;
	private final Map<String, Asset> assets = new LinkedHashMap<String, Asset>();

	Creative(JSONObject json) {
		id = json.optLong("id");
		sourceType = json.optString("source_type", null);
		JSONObject list = json.optJSONObject("assets");
		if (list != null) {
			java.util.Iterator<String> keys = list.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				JSONObject asset = list.optJSONObject(key);
				if (asset != null) {
					assets.put(key, Asset.read(asset));
				}
			}
		}
	}

	public long getId() {
		return id;
	}

	public String getSourceType() {
		return sourceType;
	}

	/**
	 * Keyed by asset id.
	 */
	public Map<String, Asset> getAssets() {
		return assets;
	}
}

// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): one file a creative needs.
package com.pelmevex.android.service.manifest;

import org.json.JSONObject;

public class Asset {
	private final String url;
	private final long size;

	public Asset(String url, long size) {
		this.url = url;
		this.size = size;
	}

	static Asset read(JSONObject json) {
		return new Asset(json.optString("url", null), json.optLong("size"));
	}

	public String getUrl() {
		return url;
	}

	public long getSize() {
		return size;
	}
}

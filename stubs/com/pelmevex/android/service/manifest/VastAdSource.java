// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): a VAST document's source.
package com.pelmevex.android.service.manifest;

import java.io.InputStream;

import org.json.JSONObject;

public class VastAdSource {
	private String adCallUri;
	private InputStream payload;

	public void read(JSONObject json) {
		adCallUri = json.optString("ad_call_uri", adCallUri);
	}

	public String getAdCallUri() {
		return adCallUri;
	}

	public void setAdCallUri(String adCallUri) {
		this.adCallUri = adCallUri;
	}

	/**
	 * A VAST document already fetched, read instead of the uri.
	 */
	public InputStream getPayload() {
		return payload;
	}

	public void setPayload(InputStream payload) {
		this.payload = payload;
	}
}

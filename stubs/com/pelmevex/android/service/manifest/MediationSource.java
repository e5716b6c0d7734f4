// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): a mediation partner asked before the own ads.
package com.pelmevex.android.service.manifest;

import com.pelmevex.android.trackers.Macros;

import java.util.Map;

import org.json.JSONObject;

public class MediationSource {
	public static final String TYPE = "mediation";

	private final String callMethod;
	private final String adCallUri;
	private final String json;
	private String url;

	MediationSource(JSONObject source) {
		callMethod = source.optString("call_method", "GET");
		adCallUri = source.optString("ad_call_uri", null);
		JSONObject body = source.optJSONObject("json");
		json = body == null ? "{}" : body.toString();
		url = source.optString("url", null);
	}

	public String getCall_method() {
		return callMethod;
	}

	public String getAdCallUri() {
		return adCallUri;
	}

	/**
	 * The body POSTed to the partner.
	 */
	public String getJson() {
		return json;
	}

	/**
	 * The same body, read back as the VAST source's settings.
	 */
	public String getJSONObject() {
		return json;
	}

	public String getURL() {
		return url;
	}

	/**
	 * Fills the current macro values into the url.
	 */
	public void replaceMapMacros() {
		if (url == null) {
			return;
		}
		for (Map.Entry<String, Object> e : Macros.getInstance().macros.entrySet()) {
			if (e.getValue() != null) {
				url = url.replace(e.getKey(), String.valueOf(e.getValue()));
			}
		}
	}
}

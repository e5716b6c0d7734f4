// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): the app's manifest, read from JSON.
package com.pelmevex.android.service.manifest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Manifest {
	private final Developer developer;
	private final AdSource adSource;
	private final MediationSource mediationSource;
	private final Map<Long, Creative> creatives = new HashMap<Long, Creative>();
	private final ConcurrentMap<String, List<AdVariable>> adVariables = new ConcurrentHashMap<String, List<AdVariable>>();

	public Manifest(String json) throws JSONException {
		JSONObject root = new JSONObject(json);
		JSONObject dev = root.optJSONObject("developer");
		developer = new Developer(dev == null ? null : dev.optString("code", null));
		JSONObject source = root.optJSONObject("ad_source");
		adSource = source == null ? null : new AdSource(source);
		JSONObject mediation = root.optJSONObject("mediation_source");
		mediationSource = mediation == null ? null : new MediationSource(mediation);
		JSONArray list = root.optJSONArray("creatives");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				Creative creative = new Creative(list.getJSONObject(i));
				creatives.put(creative.getId(), creative);
			}
		}
		JSONObject vars = root.optJSONObject("ad_variables");
		if (vars != null) {
			Iterator<String> zones = vars.keys();
			while (zones.hasNext()) {
				String zone = zones.next();
				JSONArray entries = vars.optJSONArray(zone);
				List<AdVariable> variables = new ArrayList<AdVariable>();
				for (int i = 0; entries != null && i < entries.length(); i++) {
					variables.add(new AdVariable(entries.getJSONObject(i)));
				}
				adVariables.put(zone, variables);
			}
		}
	}

	public Developer getDeveloper() {
		return developer;
	}

	public AdSource getAdSource() {
		return adSource;
	}

	public MediationSource getMediationSource() {
		return mediationSource;
	}

	public Creative getCreative(Long id) {
		return id == null ? null : creatives.get(id);
	}

	public ConcurrentMap<String, List<AdVariable>> getAd_variables() {
		return adVariables;
	}

	/**
	 * A file name made from a url: its last path segment, with characters other than letters,
	 * digits, dot, dash and underscore turned into underscores.
	 */
	public static String createIdFromURL(String url) {
		String name = url;
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		name = name.substring(name.lastIndexOf('/') + 1);
		return name.replaceAll("[^A-Za-z0-9._-]", "_");
	}
}

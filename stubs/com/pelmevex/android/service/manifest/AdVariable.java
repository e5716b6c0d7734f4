// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): variables per product for a zone's ads.
package com.pelmevex.android.service.manifest;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class AdVariable {
	/**
	 * Product name to its variables.
	 */
	public HashMap<String, HashMap<String, String>> productVars;

	AdVariable(JSONObject json) {
		JSONObject products = json.optJSONObject("product_vars");
		if (products == null) {
			return;
		}
		productVars = new HashMap<String, HashMap<String, String>>();
		Iterator<String> names = products.keys();
		while (names.hasNext()) {
			String name = names.next();
			JSONObject vars = products.optJSONObject(name);
			HashMap<String, String> map = new HashMap<String, String>();
			if (vars != null) {
				Iterator<String> keys = vars.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					map.put(key, vars.optString(key));
				}
			}
			productVars.put(name, map);
		}
	}
}

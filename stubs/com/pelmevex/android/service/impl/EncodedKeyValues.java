// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): ordered key/values with an encoding.
package com.pelmevex.android.service.impl;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class EncodedKeyValues {
	private final Map<String, String> entries = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		entries.put(key, value);
	}

	protected Map<String, String> entries() {
		return entries;
	}

	public abstract String encode();
}

// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): key/values written as a URL query.
package com.pelmevex.android.workflow;

import com.pelmevex.android.service.impl.EncodedKeyValues;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UrlEncodeQuery extends EncodedKeyValues {
	@Override
	public String encode() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : entries().entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(enc(e.getKey())).append('=').append(enc(e.getValue()));
		}
		return sb.toString();
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}

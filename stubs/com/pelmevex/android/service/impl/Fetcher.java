// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): its plain HTTP fetches.
package com.pelmevex.android.service.impl;

import android.content.Context;

import com.pelmevex.android.service.MediationResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class Fetcher {
	private static final int TIMEOUT_MILLIS = 15000;

	/**
	 * Replaces each macro key found in the url by its value, then GETs the body as UTF-8. Returns
	 * null when the request fails or answers other than 200.
	 */
	public static String get(String sourceUrl, Map<String, String> macros) {
		String url = sourceUrl;
		if (macros != null) {
			for (Map.Entry<String, String> e : macros.entrySet()) {
				if (e.getValue() != null) {
					url = url.replace(e.getKey(), e.getValue());
				}
			}
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Loggy.adprovider("GET " + url + " answered " + connection.getResponseCode());
				return null;
			}
			return new String(readAll(connection.getInputStream()), "UTF-8");
		} catch (Exception e) {
			Loggy.service("GET " + url + " failed", e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * POSTs json; a 200 answer carries its body as the payload, any other answer none.
	 */
	public static MediationResponse mediationPost(String uri, String json, Context context) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStream out = connection.getOutputStream();
			out.write((json == null ? "" : json).getBytes("UTF-8"));
			out.close();
			int code = connection.getResponseCode();
			String status = connection.getResponseMessage();
			if (code != HttpURLConnection.HTTP_OK) {
				return new MediationResponse(status == null ? String.valueOf(code) : status, null);
			}
			return new MediationResponse(status == null ? "OK" : status, new ByteArrayInputStream(readAll(connection.getInputStream())));
		} finally {
			connection.disconnect();
		}
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) >= 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}

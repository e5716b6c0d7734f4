// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): fetches the app's manifest from the ad server.
package com.pelmevex.android.service.impl;

import android.content.Context;

import com.pelmevex.android.service.manifest.Asset;
import com.pelmevex.android.service.manifest.Creative;
import com.pelmevex.android.service.manifest.Manifest;
import com.pelmevex.android.service.mdos.network.AdSourceManager;
import com.pelmevex.android.service.mdos.network.ManifestManager;

import java.util.Map;

public class ManifestManagerImpl implements ManifestManager {
	private static ManifestManagerImpl instance;

	private volatile Manifest manifest;
	private String assetBasePath;
	private AdSourceManager adSourceManager;
	private String serverURI;
	private String appId;
	private Thread loader;

	private ManifestManagerImpl() {
	}

	public static synchronized ManifestManagerImpl getInstance(Context context) {
		if (instance == null) {
			instance = new ManifestManagerImpl();
		}
		return instance;
	}

	/**
	 * Null until a service has created the manager.
	 */
	public static synchronized ManifestManagerImpl getInstance() {
		return instance;
	}

	@Override
	public void setAssetBasePath(String path) {
		assetBasePath = path;
	}

	@Override
	public void setAdSourceManager(AdSourceManager adSourceManager) {
		this.adSourceManager = adSourceManager;
	}

	@Override
	public void setServerURI(String uri) {
		serverURI = uri;
	}

	@Override
	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * Loads the manifest at the server uri on its own thread; a failed load leaves no manifest,
	 * so every ad request then fails.
	 */
	@Override
	public synchronized void start() {
		final String uri = serverURI;
		loader = new Thread(new Runnable() {
			@Override
			public void run() {
				String json = Fetcher.get(uri, null);
				if (json == null) {
					Loggy.service("no manifest at " + uri);
					return;
				}
				try {
					Manifest loaded = new Manifest(json);
					if (adSourceManager != null && loaded.getAdSource() != null) {
						adSourceManager.setAdSourceProperties(loaded.getAdSource());
					}
					manifest = loaded;
					Loggy.service("manifest loaded for app " + appId);
				} catch (Exception e) {
					Loggy.service("manifest unreadable at " + uri, e);
				}
			}
		}, "pelmevex-manifest");
		loader.setDaemon(true);
		loader.start();
	}

	@Override
	public synchronized void stop() {
		if (loader != null) {
			loader.interrupt();
			loader = null;
		}
	}

	@Override
	public Manifest getManifest() {
		return manifest;
	}

	/**
	 * Creative ids are numbers; any other id, or an unknown one, gives null.
	 */
	@Override
	public Map<String, Asset> getAssetsForCreativeId(String creativeId) {
		Manifest current = manifest;
		if (current == null || creativeId == null) {
			return null;
		}
		try {
			Creative creative = current.getCreative(Long.valueOf(creativeId.trim()));
			return creative == null ? null : creative.getAssets();
		} catch (NumberFormatException e) {
			return null;
		}
	}
}

// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): fetches and holds the app's manifest.
package com.pelmevex.android.service.mdos.network;

import com.pelmevex.android.service.manifest.Asset;
import com.pelmevex.android.service.manifest.Manifest;

import java.util.Map;

public interface ManifestManager {
	void setAssetBasePath(String path);

	void setAdSourceManager(AdSourceManager adSourceManager);

	void setServerURI(String uri);

	void setAppId(String appId);

	void start();

	void stop();

	Manifest getManifest();

	Map<String, Asset> getAssetsForCreativeId(String creativeId);
}

// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): the ad sources by type.
package com.pelmevex.android.service.mdos.network;

import com.pelmevex.android.service.manifest.AdSource;
import com.pelmevex.android.service.manifest.Manifest;

public interface AdSourceManager {
	AdSourceProvider getDefaultProvider();

	AdSourceProvider getAdProviderByCreativeId(Long creativeId, Manifest manifest);

	AdSourceProvider getAdProviderBySourceType(String sourceType);

	String getAd(String sourceType, String url, String creative);

	void setAdSourceProperties(AdSource adSource);

	String getUrlForAdSource(String sourceType, String adUnit, String creative);
}

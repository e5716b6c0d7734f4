// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): an ad source whose url is a template.
package com.pelmevex.android.service.impl;

import com.pelmevex.android.service.manifest.AdSource;
import com.pelmevex.android.trackers.Macros;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad source's url may hold %PROPERTY% (the publisher code) and %ZONE%.
 */
abstract class TemplateAdProvider extends AdProviderBase<AdSource> {

	protected String zoneFor(String zone) {
		return zone;
	}

	@Override
	public String getUrl(String publisherCode, String zone) {
		if (props == null || props.getUrl() == null) {
			return null;
		}
		return props.getUrl().replace("%PROPERTY%", publisherCode == null ? "" : publisherCode)
				.replace("%ZONE%", zoneFor(zone) == null ? "" : zoneFor(zone));
	}

	@Override
	public String getLogicalUrl(String publisherCode, String zone) {
		return getUrl(publisherCode, zone);
	}

	/**
	 * Null when there is no ad source or the request fails, which the caller treats as no ad.
	 */
	@Override
	public String getAd(String publisherCode, String zone) {
		String url = getUrl(publisherCode, zone);
		if (url == null) {
			return null;
		}
		Map<String, String> macros = new HashMap<String, String>();
		for (Map.Entry<String, Object> e : Macros.getInstance().macros.entrySet()) {
			macros.put(e.getKey(), String.valueOf(e.getValue()));
		}
		return retrieve(url, macros);
	}
}

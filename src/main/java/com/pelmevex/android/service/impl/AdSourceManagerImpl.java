/*
 * Process-wide registry mapping source type strings to ad provider instances, built once by
 * getInstance with the doubleclick, vast and mapped providers. Every lookup, whether by creative
 * id, by source type, for an ad body or for an ad URL, goes through the providers map; a miss is
 * logged and yields null rather than an exception. setAdSourceProperties both configures the
 * matching provider and makes it the default, so getDefaultProvider returns null until a known
 * source type has been configured.
 */
package com.pelmevex.android.service.impl;

import android.content.Context;

import com.pelmevex.android.service.manifest.AdSource;
import com.pelmevex.android.service.manifest.Creative;
import com.pelmevex.android.service.manifest.Manifest;
import com.pelmevex.android.service.mdos.network.AdSourceManager;
import com.pelmevex.android.service.mdos.network.AdSourceProvider;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class AdSourceManagerImpl implements AdSourceManager {
	static AdSourceManager singleton = null;
	AdSourceProvider defaultProvider;
	/**
	 * Keys are source_type strings as found on creatives and ad sources; entries are only added in
	 * the constructor, so unknown types always miss.
	 */
	final ConcurrentMap<String, AdSourceProvider> providers;

	public AdSourceProvider getDefaultProvider() {
		return this.defaultProvider;
	}

	/**
	 * Two lookups can fail here: the manifest may have no creative for the id, which returns null
	 * at once, or the creative's source type may have no provider, which logs and then still
	 * returns the null map result.
	 */
	public AdSourceProvider getAdProviderByCreativeId(Long creativeId, Manifest manifest) {
		Creative creative = manifest.getCreative(creativeId);
		if(creative == null) {
			Loggy.adsource("unable to find creative for id " + creativeId + " - " + "ad source not found");
			return null;
		}
		String sourceType = creative.getSourceType();
		final AdSourceProvider adProvider = providers.get(sourceType);
		if (adProvider == null) {
			Loggy.adsource("unable to find ad provider for source_type " + sourceType + " - " + "ad provider not found");
		}
		return adProvider;
	}

	public AdSourceProvider getAdProviderBySourceType(String sourceType) {
		return providers.get(sourceType);
	}
	private AdSourceManagerImpl(final Context context) {
		this.providers = new ConcurrentHashMap<String, AdSourceProvider>();
		providers.put("doubleclick", new DoubleClickAdProvider());
		providers.put("vast", new VastAdProvider());
        providers.put("mapped", new MappedAdProvider());
    }

	/**
	 * Synchronized so concurrent first calls build a single instance; later calls return it
	 * whatever context they pass.
	 */
	public static synchronized AdSourceManager getInstance(final Context context) {
		if (null == singleton) {
			singleton = new AdSourceManagerImpl(context);
		}
		return singleton;
	}

	public String getAd(String sourceType, String url, String creative) {
		final AdSourceProvider adProvider = providers.get(sourceType);
		if(adProvider == null) {
			Loggy.adsource("unable to find ad provider for source_type " + sourceType);
			return null;
		}

		return adProvider.getAd(url, creative);
	}

	/**
	 * The provider chosen by this ad source's type becomes the default before it is configured; an
	 * unknown type logs and leaves both the previous default and all providers untouched.
	 */
	public void setAdSourceProperties(final AdSource adSource) {
		final AdSourceProvider adProvider = providers.get(adSource.getSourceType());
		if(adProvider == null) {
			Loggy.adsource("unable to register ad_source properties for source_type " + adSource.getSourceType());
			return;
		}
		// The most recently configured known source wins, so configuring vast after doubleclick
		// makes the vast provider the default.
		defaultProvider = adProvider;
		adProvider.setAdSourceProperties(adSource);
		Loggy.adprovider("set adsource properties - " + adSource);
	}

	public String getUrlForAdSource(String sourceType, String adUnit, String creative) {
		final AdSourceProvider adProvider = providers.get(sourceType);
		if(adProvider == null) {
			Loggy.adsource("unable to find ad provider for source_type " + sourceType);
			return null;
		}

		return adProvider.getUrl(adUnit, creative);
	}
}

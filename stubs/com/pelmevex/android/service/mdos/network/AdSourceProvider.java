// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): one kind of ad source.
package com.pelmevex.android.service.mdos.network;

public interface AdSourceProvider<T> {
	void setAdSourceProperties(T props);

	String getUrl(String publisherCode, String zone);

	String getLogicalUrl(String publisherCode, String zone);

	String getAd(String publisherCode, String zone);
}

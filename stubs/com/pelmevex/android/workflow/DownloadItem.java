// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): one file to download.
package com.pelmevex.android.workflow;

public class DownloadItem {
	private final String url;
	private final String path;
	private final long size;

	public DownloadItem(String url, String path, long size) {
		this.url = url;
		this.path = path;
		this.size = size;
	}

	public String getUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}

	/**
	 * The expected size in bytes; 0 when unknown.
	 */
	public long getSize() {
		return size;
	}
}

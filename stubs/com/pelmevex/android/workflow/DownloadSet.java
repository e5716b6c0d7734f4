// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): files that succeed or fail together.
package com.pelmevex.android.workflow;

import java.util.ArrayList;
import java.util.List;

public class DownloadSet {
	private final Continuation success;
	private final Continuation failure;
	private final List<DownloadItem> items = new ArrayList<DownloadItem>();

	public DownloadSet(Continuation success, Continuation failure) {
		this.success = success;
		this.failure = failure;
	}

	public void add(DownloadItem item) {
		items.add(item);
	}

	public List<DownloadItem> getItems() {
		return items;
	}

	public void succeeded() {
		success.proceed();
	}

	public void failed() {
		failure.proceed();
	}
}

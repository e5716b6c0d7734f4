// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): where ad assets are kept and fetched to.
package com.pelmevex.android.service.mdos.network;

import com.pelmevex.android.workflow.DownloadSet;

public interface StorageManager {
	String getAssetBasePath();

	String baseDir();

	void fetch(DownloadSet set);

	void stop();
}

// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): downloads ad assets into app storage.
package com.pelmevex.android.service.impl;

import android.content.Context;

import com.pelmevex.android.service.mdos.local.Utils;
import com.pelmevex.android.service.mdos.network.StorageManager;
import com.pelmevex.android.workflow.DownloadItem;
import com.pelmevex.android.workflow.DownloadSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StorageManagerImpl implements StorageManager {
	private static final int TIMEOUT_MILLIS = 30000;
	private static StorageManagerImpl instance;

	private final Context context;
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	private StorageManagerImpl(Context context) {
		this.context = context;
	}

	public static synchronized StorageManagerImpl getInstance(Context context) {
		if (instance == null) {
			instance = new StorageManagerImpl(context);
		}
		return instance;
	}

	@Override
	public String getAssetBasePath() {
		File dir = context.getExternalFilesDir("pelmevex");
		return dir == null ? "" : dir.getAbsolutePath();
	}

	/**
	 * "" when external storage is not mounted.
	 */
	@Override
	public String baseDir() {
		return Utils.isSdCardPresent() ? getAssetBasePath() : "";
	}

	/**
	 * Downloads the set's files in order on a worker thread; the first failure fails the set.
	 */
	@Override
	public synchronized void fetch(final DownloadSet set) {
		if (executor.isShutdown()) {
			executor = Executors.newSingleThreadExecutor();
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				for (DownloadItem item : set.getItems()) {
					if (!download(item)) {
						set.failed();
						return;
					}
				}
				set.succeeded();
			}
		});
	}

	private static boolean download(DownloadItem item) {
		File file = new File(item.getPath());
		if (file.exists() && item.getSize() > 0 && file.length() == item.getSize()) {
			return true;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(item.getUrl()).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Loggy.storage("download of " + item.getUrl() + " answered " + connection.getResponseCode());
				return false;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) >= 0) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			Loggy.storage("download of " + item.getUrl() + " failed", e);
			file.delete();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	public synchronized void stop() {
		executor.shutdownNow();
	}
}

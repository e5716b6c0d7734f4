/*
 * Lazily created process-wide facade that reports the device id from PelmeVexService and returns
 * the storage, manifest and ad source manager singletons. Each of those is fetched through its own
 * getInstance using the context given when this instance was first built.
 */
package com.pelmevex.android.service.impl;

import android.content.Context;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.mdos.network.AdSourceManager;
import com.pelmevex.android.service.mdos.network.DeviceManager;
import com.pelmevex.android.service.mdos.network.ManifestManager;
import com.pelmevex.android.service.mdos.network.StorageManager;

public class DeviceManagerImpl implements DeviceManager {

	private static DeviceManagerImpl instance = null;
	private final Context context;
	String sessionId = null;
	
	/**
	 * Synchronized lazy creation; only the first caller's context is kept, and later contexts are
	 * ignored.
	 */
	public static synchronized DeviceManagerImpl getInstance(Context context){
		if(null == instance) {
			instance = new DeviceManagerImpl(context);
		}
		return instance;
	}
	
	private DeviceManagerImpl(final Context context) {
		this.context = context;
	}
	
	@Override
	public void finalize() throws Throwable {
		
	}
	
	@Override
	public String getDeviceId() {
		return PelmeVexService.getDeviceId_2();
	}

	@Override
	public StorageManager getStorageManager() {
		// Passes the stored context on each call, so the underlying singleton is created at most
		// once, with that context.
		return StorageManagerImpl.getInstance(context);
	}

	@Override
	public ManifestManager getManifestManager() {
		return ManifestManagerImpl.getInstance(context);
	}

	@Override
	public AdSourceManager getAdSourceManager() {
		return AdSourceManagerImpl.getInstance(context);
	}
}

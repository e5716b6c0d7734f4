// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): the device-wide managers.
package com.pelmevex.android.service.mdos.network;

public interface DeviceManager {
	String getDeviceId();

	StorageManager getStorageManager();

	ManifestManager getManifestManager();

	AdSourceManager getAdSourceManager();
}

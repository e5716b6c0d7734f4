// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): the script side of the delegate.
package com.pelmevex.android.service.mdos.network;

public interface JSDelegate {
	void start();
}

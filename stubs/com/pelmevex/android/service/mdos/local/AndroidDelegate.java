// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): the native side the ad script talks to.
package com.pelmevex.android.service.mdos.local;

public interface AndroidDelegate {
}

// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): the script functions of the ad's video player.
package com.pelmevex.android.service;

public class VideoFuncs {
	private static volatile DisplayHost displayHost;

	public static void setDisplayHost(DisplayHost host) {
		displayHost = host;
	}
}

// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): the script functions answered by the showing view.
package com.pelmevex.android.service;

public class DelegateFuncs {
	private static volatile DisplayHost displayHost;

	public static void setDisplayHost(DisplayHost host) {
		displayHost = host;
	}
}

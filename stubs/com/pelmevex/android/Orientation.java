// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): the ad's orientation, as the script numbers it.
package com.pelmevex.android;

public enum Orientation {
	PORTRAIT(0),
	LANDSCAPE(1);

	private final int value;

	Orientation(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}

package com.cm.Bitmap.Config;

/**
 * Packs colour channels into an ARGB int, 8 bits each, alpha in the top byte.
 */
public class Color {

	public static int argb(int alpha, int red, int green, int blue) {
		return (alpha << 24) | (red << 16) | (green << 8) | blue;
	}

	/**
	 * Opaque colour: rgb(255, 0, 0) gives 0xFFFF0000.
	 */
	public static int rgb(int red, int green, int blue) {
		return argb(0xFF, red, green, blue);
	}
}

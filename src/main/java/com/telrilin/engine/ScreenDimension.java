package com.telrilin.engine;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Puts the display size, landscape, and the design size the game is laid out in into the system
 * property "screen" for the start-up reports, e.g. "1280x720 (800x480)".
 */
public class ScreenDimension {

	public ScreenDimension(Context context, int designWidth, int designHeight) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = Math.max(metrics.widthPixels, metrics.heightPixels);
		int height = Math.min(metrics.widthPixels, metrics.heightPixels);
		System.setProperty("screen", width + "x" + height + " (" + designWidth + "x" + designHeight + ")");
	}
}

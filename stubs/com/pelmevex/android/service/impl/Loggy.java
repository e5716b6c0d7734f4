// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): its Logcat logger, one tag per area.
package com.pelmevex.android.service.impl;

import android.util.Log;

public class Loggy {
	private static volatile boolean showAll = false;

	public static void showAll() {
		showAll = true;
	}

	public static void hideAll() {
		showAll = false;
	}

	public static void log(String tag, String message) {
		if (showAll) {
			Log.d("PelmeVex-" + tag, String.valueOf(message));
		}
	}

	/**
	 * Errors are written whether or not logging is shown.
	 */
	public static void log(String tag, String message, Throwable e) {
		Log.w("PelmeVex-" + tag, String.valueOf(message), e);
	}

	public static void service(String message) { log("service", message); }
	public static void service(String message, Throwable e) { log("service", message, e); }
	public static void tracker(String message) { log("tracker", message); }
	public static void tracker(String message, Throwable e) { log("tracker", message, e); }
	public static void activity(String message) { log("activity", message); }
	public static void activity(String message, Throwable e) { log("activity", message, e); }
	public static void API(String message, Throwable e) { log("API", message, e); }
	public static void workflow(String message) { log("workflow", message); }
	public static void workflow(String message, Throwable e) { log("workflow", message, e); }
	public static void adViewGroup(String message) { log("adViewGroup", message); }
	public static void adsource(String message) { log("adsource", message); }
	public static void adprovider(String message) { log("adprovider", message); }
	public static void delegate(String message) { log("delegate", message); }
	public static void player(String message) { log("player", message); }
	public static void storage(String message) { log("storage", message); }
	public static void storage(String message, Throwable e) { log("storage", message, e); }
}

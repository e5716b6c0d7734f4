/*
 * Shared network constants; both timeouts are in milliseconds, fifteen seconds each.
 */
package com.evvavo.sdk.android.datasource.server;

public class NetworkConstants {
	public static final String PREFS_DEVICE_ID = "com.evvavo.sdk.android";
	public static final int CONNECTION_TIMEOUT = 15000;
	public static final int SOCKET_TIMEOUT = 15000;
	public static final String TAG = "Ads";
}

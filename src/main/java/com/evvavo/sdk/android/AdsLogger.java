/*
 * Writes SDK log lines under the tag from Ads. Log writes debug lines only while Ads debug mode is
 * on, and prints a null message as "null". The error method writes at error level whatever the
 * debug flag.
 */
package com.evvavo.sdk.android;

import android.util.Log;

public class AdsLogger {
    public static void Log(String message) {
        // An exception raised while writing the debug line is caught and its stack trace logged as
        // an error, so it does not reach the caller.
        try {
            if (Ads.isDebugMode()) {
                Log.d(Ads.getTag(), (null == message) ? "null" : message);
            }
        } catch (Exception e) {
            Log.e(Ads.getTag(), Log.getStackTraceString(e));
        }
    }

    public static void Log(String message, Exception e) {
        try {
            if (Ads.isDebugMode()) {
                Log.d(Ads.getTag(), (null == message) ? "null" : message, e);
            }
        } catch (Exception e1) {
            Log.e(Ads.getTag(), Log.getStackTraceString(e1));
        }
    }

    public static void error(String message, Exception e) {
        Log.e(Ads.getTag(), message, e);
    }

}

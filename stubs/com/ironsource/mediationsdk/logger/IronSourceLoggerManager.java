// Stand-in for the IronSource mediation SDK's logger manager (outside SDK, not rebuilt): writes to Logcat.
package com.ironsource.mediationsdk.logger;

import android.util.Log;

public class IronSourceLoggerManager extends IronSourceLogger {
    private static final String TAG = "IronSource";
    private static final IronSourceLoggerManager instance = new IronSourceLoggerManager();

    public static IronSourceLoggerManager getLogger() {
        return instance;
    }

    @Override
    public void log(IronSourceTag tag, String message, int logLevel) {
        // Levels as the adapters use them: 1 is info, 2 and above are warnings or errors.
        if (logLevel >= 2) {
            Log.w(TAG, tag + ": " + message);
        } else {
            Log.i(TAG, tag + ": " + message);
        }
    }

    @Override
    public void logException(IronSourceTag tag, String message, Throwable e) {
        Log.e(TAG, tag + ": " + message, e);
    }
}

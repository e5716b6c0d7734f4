/*
 * Holds SDK-wide static settings: a debug flag read by AdsLogger, the server base URL that
 * init(String) replaces (init() keeps the default), a shared log tag and a default refresh value.
 */
package com.evvavo.sdk.android;

public class Ads {
    private final static String tag = "ADS_SDK";

    private static boolean debugMode = false;
    private static String server = "https://api.ads-server.example";

    public static int DEFAULT_REFRESH = 30;

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean debugmode) {
        debugMode = debugmode;
    }

    public static void init() {

    }

    public static void init(String s) {
        server = s;
    }

    public static String getServer() {
        return server;
    }

    public static String getTag() {
        return tag;
    }


}

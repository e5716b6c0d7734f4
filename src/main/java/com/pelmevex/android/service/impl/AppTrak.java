/*
 * Builds metrics request URLs and owns a background message thread for network work. The static
 * initializer starts a low-priority daemon thread that prepares a Looper, publishes its Handler in
 * dispatcher while holding monitor, wakes any waiters and then loops. Other code, such as
 * Attribution.postURL, locks monitor and waits for dispatcher to become non-null before posting
 * Runnables to it. createMetricsUrl concatenates its values without escaping; URLEncode is the
 * helper that strips and encodes a single value.
 */
package com.pelmevex.android.service.impl;

import android.os.Handler;
import android.os.Looper;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.workflow.AdState;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.TimeZone;

public class AppTrak {
    /**
     * Guards publication of dispatcher; waiters must hold it while checking and waiting so the
     * notifyAll after the Handler is created is not missed.
     */
    static final Object monitor = new Object();
    static Handler dispatcher = null;
    static Thread looperThread;

    static {
        looperThread = new Thread(new Runnable(){
            public void run() {
                Looper.prepare();
                synchronized(monitor) {
                    // The Handler must be created after Looper.prepare on this thread so that
                    // posted Runnables execute here rather than on the caller's thread.
                    dispatcher = new Handler();

                    monitor.notifyAll();
                }
                Looper.loop();
            }
        });
        // Daemon status keeps this endlessly looping thread from holding the process open, and
        // minimum priority keeps queued network work behind UI work.
        looperThread.setDaemon(true);
        looperThread.setPriority(Thread.MIN_PRIORITY);
        looperThread.start();
    }

    /**
     * Values are appended verbatim, so callers must pass them through URLEncode first if they may
     * contain characters such as & or spaces; a null state leaves the four ad server ids as empty
     * strings.
     */
    public static String createMetricsUrl(String MBEvent, String overrideValue, String adSourceUnit, String overrideZoneAdUnit, String overrideLocation, AdState state) {
        String adsvrLineItemID = "";
        String adsvrOrderID  = "";
        String adsvrCreativeID  = "";
        String adsvrAdvertiserID  = "";

        if (state != null) {
            adsvrLineItemID = state.getLineItemId();
            adsvrOrderID = state.getOrderId();
            adsvrCreativeID = state.getCreativeId();
            adsvrAdvertiserID = state.getAdId();
        }

        return "http://metrics.adsdk.example/v2/metrics/?adsvrLineItemID=" + adsvrLineItemID
                + "&adsvrAdvertiserID=" + adsvrAdvertiserID
                + "&adsvrOrderID=" + adsvrOrderID
                + "&adsvrCreativeID=" + adsvrCreativeID
                + "&adsvrPropertyID=&adsvrPropertyAdUnit=" + adSourceUnit
                + "&adsvrZoneID=&adsvrZoneAdUnit=" + overrideZoneAdUnit
                + "&mbrixAppKey=" + PelmeVexService.getAppId()
                + "&mbrixProductID=&mbrixDeviceID=" + PelmeVexService.getDeviceId_2()
                + "&mbrixVideoDuration=&mbrixHost=" + overrideLocation
                + "&mbrixSDKVersion=1.8.0&mbrixSDKBuild=021&mbrixBrowserName=&mbrixBrowserVersion=&mbrixOS=Android&mbrixPlatform=Mobile&mbrixAction=" + MBEvent
                + "&mbrixValue=" + overrideValue
                + "&mbrixClientTimeStamp=" + getUtcTimeMilliseconds()
                + "&mbrixClientWidth=" + PelmeVexService.getWidth()
                + "&mbrixClientHeight=" + PelmeVexService.getHeight()
                + "&mbrixCustom=&mbrixAppSession=" + PelmeVexService.getSessionId()
                + "&mbrixAdSession=";
    }

    /**
     * getTimeInMillis is milliseconds since the epoch whatever zone the Calendar uses, so the UTC
     * zone does not change the returned number.
     */
    public static long getUtcTimeMilliseconds() {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
    }

    /**
     * Removes every & and = before UTF-8 form encoding, so "a&b=c d" becomes "abc+d"; input must
     * not be null, since replace is called on it directly.
     */
    public static String URLEncode(String input) {
        String retval = input.replace("&", "").replace("=", "");
        try {
            // UTF-8 support is required of every Java platform, so the catch is not expected to
            // run; if it did, the stripped but unencoded string would be returned.
            retval = URLEncoder.encode(retval, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // ignore for now
        }
        return retval;
    }
}

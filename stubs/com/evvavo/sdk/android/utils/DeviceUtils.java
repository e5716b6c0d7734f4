// Stand-in for part of the evvavo ad SDK (outside SDK, not rebuilt): reads device facts for ad requests.
package com.evvavo.sdk.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.evvavo.sdk.android.datasource.server.NetworkConstants;

import java.util.UUID;

public class DeviceUtils {
    public enum InternetAccessType {
        Wifi, Mobile, Unknown, G2, G2_5, G3, G3_5, G4, Iden
    }

    public enum ScreenOrientation {
        Landscape, Portrait, Unknown
    }

    private static final String KEY_DEVICE_ID = "deviceId";

    /**
     * A random id made on first use and kept in the SDK's preferences.
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NetworkConstants.PREFS_DEVICE_ID, Context.MODE_PRIVATE);
        String id = preferences.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    public static int getDisplayWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (RuntimeException e) {
            return System.getProperty("http.agent", "");
        }
    }

    public static ScreenOrientation getScreenOrientation(Context context) {
        switch (context.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                return ScreenOrientation.Landscape;
            case Configuration.ORIENTATION_PORTRAIT:
                return ScreenOrientation.Portrait;
            default:
                return ScreenOrientation.Unknown;
        }
    }

    /**
     * Mobile connections are told apart by the radio's network type where it is known.
     */
    @SuppressWarnings("deprecation")
    public static InternetAccessType getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null) {
            return InternetAccessType.Unknown;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return InternetAccessType.Wifi;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return InternetAccessType.Unknown;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return InternetAccessType.G2;
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return InternetAccessType.G2_5;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return InternetAccessType.G3;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return InternetAccessType.G3_5;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return InternetAccessType.G4;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return InternetAccessType.Iden;
            default:
                return InternetAccessType.Mobile;
        }
    }

    /**
     * The operator of the SIM; null without one.
     */
    public static MobileNetworkOperatorParams getMobileNetworkOperatorParams(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getNetworkOperator();
        if (operator == null || operator.length() < 4) {
            return null;
        }
        return new MobileNetworkOperatorParams(operator.substring(0, 3), operator.substring(3), tm.getNetworkOperatorName());
    }

    /**
     * The last network position, when a location permission is granted; else null.
     */
    public static VisitorDetectedLocation getVisitorDetectedLocation(Context context) {
        PackageManager pm = context.getPackageManager();
        String pkg = context.getPackageName();
        if (pm.checkPermission("android.permission.ACCESS_COARSE_LOCATION", pkg) != PackageManager.PERMISSION_GRANTED
                && pm.checkPermission("android.permission.ACCESS_FINE_LOCATION", pkg) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = lm == null ? null : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return location == null ? null : new VisitorDetectedLocation(location.getLatitude(), location.getLongitude());
        } catch (SecurityException e) {
            return null;
        }
    }
}

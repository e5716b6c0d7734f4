/*
 * Builds third-party ad network controllers by reflection. Each method maps the network name from
 * ExternalBannerInfo to a fully qualified class name, loads that class with Class.forName, and
 * calls its constructor that takes the host (BannerView or Activity) and the banner info. Any
 * failure is logged and returned as null. This covers a network that matches no case and leaves
 * the class name empty, and a class missing from the classpath, so callers must check for null.
 * AdColony video differs: a non-null static instance on its controller is reused instead of
 * building a new one.
 */
package com.evvavo.sdk.android.view.thirdParty;

import android.app.Activity;

import com.evvavo.sdk.android.AdsLogger;
import com.evvavo.sdk.android.datasource.dataobjects.ExternalBannerInfo;
import com.evvavo.sdk.android.view.BannerView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class ExternalBannerFactory {
    /**
     * Only networks whose name starts with "admob" (case-sensitive), such as admob or
     * admob_native, get a controller; any other name, or a null bannerInfo, returns null.
     */
    public static ExternalBannerController createBannerController(BannerView bannerView, ExternalBannerInfo bannerInfo) {
        String bannerControllerClass = "";
        if (bannerInfo != null && bannerInfo.getNetwork().startsWith("admob")) {
            bannerControllerClass = "com.evvavo.sdk.android.view.thirdParty.AdmobBannerController";
        }
        try {
            Class controllerClass = Class.forName(bannerControllerClass);
            Constructor controllerConstructor =
                    controllerClass.getConstructor(BannerView.class, ExternalBannerInfo.class);
            return (ExternalBannerController) controllerConstructor.newInstance(bannerView, bannerInfo);
        } catch (Exception e) {
            AdsLogger.error("Can't create external banner controller: " + bannerControllerClass, e);
            return null;
        }
    }

    public static ExternalFullscreenBannerController createFullScreenBannerController(Activity activity, ExternalBannerInfo bannerInfo) {
        String bannerControllerClass = "";
        // Admob is matched by prefix and Chartboost by whole name ignoring case, so "Chartboost"
        // matches but "chartboost2" does not.
        if (bannerInfo != null && bannerInfo.getNetwork().startsWith("admob")) {
            bannerControllerClass = "com.evvavo.sdk.android.view.thirdParty.AdmobFullscreenBannerController";
        } else if (bannerInfo != null && bannerInfo.getNetwork().equalsIgnoreCase("chartboost")) {
            bannerControllerClass = "com.evvavo.sdk.android.view.thirdParty.chartboost.ChartboostFullscreenBannerController";
        }
        try {
            Class controllerClass = Class.forName(bannerControllerClass);
            Constructor controllerConstructor =
                    controllerClass.getConstructor(Activity.class, ExternalBannerInfo.class);
            return (ExternalFullscreenBannerController) controllerConstructor.newInstance(activity, bannerInfo);
        } catch (Exception e) {
            AdsLogger.error("Can't create external fullscreen banner controller: " + bannerControllerClass, e);
            return null;
        }
    }

    public static ExternalVideoBannerController createVideoBannerController(Activity activity, ExternalBannerInfo bannerInfo) {
        String bannerControllerClass = "";
        // Unlike the other two factory methods, this one uses bannerInfo outside any try block, so
        // bannerInfo must not be null here; network names are compared ignoring case.
        if (bannerInfo.getNetwork().equalsIgnoreCase("applifier")) {
            bannerControllerClass = "com.evvavo.sdk.android.view.thirdParty.ApplifierBannerController";
        } else if (bannerInfo.getNetwork().equalsIgnoreCase("vungle")) {
            bannerControllerClass = "com.evvavo.sdk.android.view.thirdParty.VungleBannerController";
        } else if (bannerInfo.getNetwork().equalsIgnoreCase("chartboost")) {
            bannerControllerClass = "com.evvavo.sdk.android.view.thirdParty.chartboost.ChartboostVideoBannerController";
        } else if (bannerInfo.getNetwork().equalsIgnoreCase("adcolony")) {
            bannerControllerClass = "com.evvavo.sdk.android.view.thirdParty.AdColonyBannerController";
            try {
                Class controllerClass = Class.forName(bannerControllerClass);
                // Reads a public static field named instance; if it holds a controller, that
                // controller gets the new banner info and is returned. A null field or a
                // reflection error falls through to the constructor path below.
                Field field = controllerClass.getField("instance");
                AdColonyBannerController instance = (AdColonyBannerController) field.get(null);
                if (instance != null) {
                    instance.setExternalBannerInfo(bannerInfo);
                    return (ExternalVideoBannerController) instance;
                }
            } catch (Exception e) {
                AdsLogger.error("Can't create external AdColony video banner controller: " + bannerControllerClass, e);
            }
        }
        try {
            Class controllerClass = Class.forName(bannerControllerClass);
            Constructor controllerConstructor =
                    controllerClass.getConstructor(Activity.class, ExternalBannerInfo.class);
            return (ExternalVideoBannerController) controllerConstructor.newInstance(activity, bannerInfo);
        } catch (Exception e) {
            AdsLogger.error("Can't create external video banner controller: " + bannerControllerClass, e);
            return null;
        }
    }

}

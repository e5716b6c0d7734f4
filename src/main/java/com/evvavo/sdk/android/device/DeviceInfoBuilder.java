/*
 * Gathers device facts from the Android platform and DeviceUtils into the objects the serializer
 * writes. build wraps buildDevice's hardware and locale data in a DeviceInfo. buildDynamic samples
 * location, network, orientation and operator into a new DynamicDeviceInfo on each call.
 * getInstalledApplications lists package names from the PackageManager.
 */
package com.evvavo.sdk.android.device;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.evvavo.sdk.android.utils.DeviceUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfoBuilder {

	/**
	 * Matches exactly two ASCII letters, and matches() tests it against the whole string.
	 */
	static Pattern COUNTRY = Pattern.compile("[A-Za-z]{2}");

	/**
	 * Flag 0 asks for no extra metadata, and only each package name is kept, in PackageManager
	 * order.
	 */
	public static List<ApplicationInfo> getInstalledApplications(Context context) {
		List<ApplicationInfo> installedApps = new LinkedList<ApplicationInfo>();

		List<android.content.pm.ApplicationInfo> installedPackages = context.getPackageManager().getInstalledApplications(0);
		Iterator<android.content.pm.ApplicationInfo> i = installedPackages.iterator();

		while (i.hasNext()) {
			android.content.pm.ApplicationInfo pkg = i.next();
			installedApps.add(new ApplicationInfo(pkg.packageName));
		}

		return installedApps;
	}

	public static DeviceInfo.Device buildDevice(Context context) {
		DeviceInfo.Device d = new DeviceInfo.Device();
		d.vendor = Build.MANUFACTURER;
		d.model = Build.MODEL;
		d.platform = "Android";
		d.useragent = DeviceUtils.getUserAgent(context);
		d.osVersion = Build.VERSION.RELEASE;
		d.width = DeviceUtils.getDisplayWidth(context);
		d.height = DeviceUtils.getDisplayHeight(context);

		Configuration configuration = context.getResources().getConfiguration();
		
		// Both values must be two ASCII letters or they become null. Locale en_US gives country
		// "US" and locale "en", while a locale with no country gives "" and so a null country.
		if (configuration != null && configuration.locale != null) {
			d.country = configuration.locale.getCountry();
			if(!DeviceInfoBuilder.isEngCharOnly(d.country)) d.country = null;
			d.locale = configuration.locale.getLanguage();
			if(!DeviceInfoBuilder.isEngCharOnly(d.locale)) d.locale = null;
		}

		return d;
	}
	
	/**
	 * Returns false for null, and is used for language codes as well as country codes.
	 */
	protected static boolean isEngCharOnly(String country){
		
		boolean result = false;
		if(country != null){
			Matcher m = COUNTRY.matcher(country);
			result = m.matches();
		}
		
		return result;
	}

	public static DeviceInfo build(Context context) {
		DeviceInfo future = new DeviceInfo();
		future.device = buildDevice(context);
		return future;
	}


	public static DynamicDeviceInfo buildDynamic(Context context) {
		DynamicDeviceInfo future = new DynamicDeviceInfo();

		future.visitorDetectedLocation = DeviceUtils.getVisitorDetectedLocation(context);
		future.internetAccessType = DeviceUtils.getNetworkType(context);
		future.screenOrientation = DeviceUtils.getScreenOrientation(context);
		future.mobileNetworkOperatorParams = DeviceUtils.getMobileNetworkOperatorParams(context);

		return future;
	}

}

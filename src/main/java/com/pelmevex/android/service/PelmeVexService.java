/*
 * Gathers device and app facts into static fields, resolves a device identifier, starts the
 * manifest manager and loads ads on request, all inside one Android service. Callers start the
 * service through action(), and onStartCommand passes the Intent's action string to handleAction,
 * which dispatches to deviceInit, engineStart, engineStop, setSocialVars or a new AdLoader task.
 * deviceInit has to run before any ad loads: it fills carrier, connection, screen, location and
 * permission data, creates the device manager, and then GetDeviceIdThenManifest finds the device
 * id in the background before configuring the manifest manager on the main thread. Ad states are
 * kept per zone in a shared static map, and compound operations on it synchronize on the map
 * itself. Results and lifecycle events reach listeners as local broadcasts, which receivers get by
 * registering through registerBroadcastReceiver.
 */
package com.pelmevex.android.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelmevex.android.AdvertisingIdClient;
import com.pelmevex.android.GPSHelper;
import com.pelmevex.android.service.geography.Address;
import com.pelmevex.android.service.impl.Attribution;
import com.pelmevex.android.service.impl.DeviceManagerImpl;
import com.pelmevex.android.service.impl.Fetcher;
import com.pelmevex.android.service.impl.Loggy;
import com.pelmevex.android.service.manifest.MediationSource;
import com.pelmevex.android.service.manifest.VastAdSource;
import com.pelmevex.android.service.mdos.local.Utils;
import com.pelmevex.android.service.mdos.network.AdSourceManager;
import com.pelmevex.android.service.mdos.network.AdSourceProvider;
import com.pelmevex.android.service.mdos.network.DeviceManager;
import com.pelmevex.android.service.mdos.network.ManifestManager;
import com.pelmevex.android.service.mdos.network.StorageManager;
import com.pelmevex.android.service.scripting.ScriptManager;
import com.pelmevex.android.trackers.Macros;
import com.pelmevex.android.trackers.TrackerManager;
import com.pelmevex.android.workflow.AdLoadRequestEvent;
import com.pelmevex.android.workflow.AdState;
import com.pelmevex.android.workflow.AdStateFactory;
import com.pelmevex.android.workflow.PelmeVexRuntime;
import com.pelmevex.android.workflow.MediationFailed;
import com.pelmevex.android.workflow.VastWorkflow;
import com.pelmevex.android.workflow.Workflow;
import com.pelmevex.android.workflow.WorkflowRegistry;
import com.rollbar.android.mbrx.Rollbar;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONObject;

/**
 * Runs as a sticky started service and also hands out a binder; nearly all of its data is static,
 * so the static getters return whatever the most recently constructed instance recorded.
 */
public class PelmeVexService extends Service{
	
	/**
	 * Logged once per process by onStartCommand and sent as the "sdk" value in getKeywords.
	 */
	private final static String version = "1.8.0";
	private final static String release = "021";
	
	/**
	 * Records this object as the static instance and gives socialVars a fresh map on every
	 * construction, which drops any social vars set before. The session id is built from two
	 * 16-digit hex strings, 32 characters in all, cut into groups of 8-4-4-4-12 with hyphens; for
	 * example "0123456789ABCDEF0123456789ABCDEF" becomes "01234567-89AB-CDEF-0123-456789ABCDEF".
	 */
	public PelmeVexService() {

		instance = this;
		socialVars = new HashMap<String, String>();
		
		//generate unique session ID
		String temp = createRandomLongHexString();
		
		// The second call brings the length to 32, so the last group taken from index 20 to the
		// end has exactly 12 characters.
		temp += createRandomLongHexString();
		
		sessionId = temp.substring(0,8) +
	                "-" +
	                temp.substring(8, 12) +
	                "-" +
	                temp.substring(12, 16) +
	                "-" +
	                temp.substring(16, 20) +
	                "-" +
	                temp.substring(20);
		
		Loggy.service("generated session id: " + temp + " mapped to: " + sessionId);
	}
	/**
	 * AdLoader sets this back to false at the start of every ad load.
	 */
	private static boolean backFillAd;
	public static boolean isBackFillAd() {
		return backFillAd;
	}

	
	/**
	 * Set only from outside the service; isTablet, getScreenOrientation and the mediation POST all
	 * use it, so setLoadedContext must have been called before any of them runs.
	 */
	private static Context loadedContext;
	public static Context getLoadedContext() {
		return loadedContext;
	}
	public static void setLoadedContext(Context loadedContext) {
		PelmeVexService.loadedContext = loadedContext;
	}

	/**
	 * The binder's getService returns this service object to code that binds to it.
	 */
	private final IBinder binder = new PelmeVexServiceBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	/**
	 * SecureRandom.nextLong() gives a value over the full 64-bit range, with every bit random.
	 */
	private String createRandomLongHexString(){		
		long id = new SecureRandom().nextLong();
		// %016X pads to 16 hex digits. A negative long prints as its 16-digit
		// two's-complement form, so the length is always 16.
		String partial = String.format("%016X", id);
		
		Loggy.service("partial session id created: " + partial);
		
		return partial;	
		}
		
	/**
	 * Volatile because these are written on the main thread and read from other threads, for
	 * example by AdLoader in the background and by the static getManifestManager.
	 */
	private volatile ManifestManager manager;
	private volatile DeviceManager deviceManager;
	private String json;
	/**
	 * 1 means GPSHelper supplied the id, 2 means the advertising id client did, 3 means the
	 * ANDROID_ID fallback was used; set by GetDeviceIdThenManifest.
	 */
	private static int idMethod;
	private static String deviceId;
	private static String appId;
	private static String serverUrl;
	private static String sessionId;
	private static String carrier;
	private static String connection;
	private static String screenSize;
	private static String appBundle;
	private static String appVersion;
	private static String appDisplayName;
	private static int height;
	private static int width;
	private static double longitude;
	private static double latitude;
	/**
	 * Assigned in the constructor; setAdState and getManifestManager do nothing and return null
	 * respectively while it is null.
	 */
	public static PelmeVexService instance;
	private static boolean geolocation;
	private static boolean calendar;
	private static boolean camera;
	private static boolean vibrate;
	private static boolean versionNumber;
	private static Address address;
	private static String userAgent;
	private static String externalIp;
	/**
	 * The constructor replaces this map, setSocialVars clears and refills it, and getSocialVars
	 * returns the map itself.
	 */
	private static volatile HashMap<String, String> socialVars;
	private static boolean advertisingOptOutEnabled;
	
	public static String getDeviceId_2(){
		return deviceId;
	}
	
	
	public static boolean getAdTrackingOptOutFlag(){
		return advertisingOptOutEnabled;
	}
	/**
	 * Returns an empty string instead of null before deviceInit has stored the app id, which keeps
	 * the text of action()'s error reports readable.
	 */
	public static String getAppId(){
		if(appId!=null)
			return appId;
		else return "";
	}
	/**
	 * The constructor sets the session id, so this can return the empty string only before any
	 * service object exists.
	 */
	public static String getSessionId(){
		if(sessionId!=null)
			return sessionId;
		else return "";
	}
	public static String getCarrier(){
		return carrier;
	}
	public static String getConnectionType(){
		return connection;
	}
	public static String getScreenSize(){
		return screenSize;
	}
	public static int getHeight(){
		return height;
	}
	public static int getWidth(){
		return width;
	}
	public static String getAppBundle(){
		return appBundle;
	}
	public static String getUserAgent(){
		return userAgent;
	}
	public static String getExternalIp(){
		return externalIp;
	}
	public static void setExternalIp(String ip){
		externalIp = ip;
	}
	public static void setAddress(Address a){
		address = a;
	}
	public static Address getAddress(){
		return address;
	}
	/**
	 * On API 17 and later the default user agent is read without a view. Older releases have no
	 * such call, so a temporary WebView is created, asked for its agent string and destroyed.
	 * deviceInit calls this from onStartCommand, which keeps the WebView creation on the service's
	 * main thread.
	 */
	@SuppressLint("NewApi")
	public void setUserAgent()
	{
		if (Build.VERSION.SDK_INT >= 17) {
	       	userAgent = WebSettings.getDefaultUserAgent(getApplicationContext());
		} else {
	        WebView temp = new WebView(getApplicationContext());
	        userAgent = temp.getSettings().getUserAgentString();
	        temp.destroy();
		}
		
	}
	public static int getIdMethod(){
		return idMethod;
	}
	public void setAppInfo(){
		//pull name of bundle
		appBundle = getApplicationContext().getPackageName();
		// pull name of app
		try{
			// When the manifest label is a literal string rather than a resource, labelRes is 0
			// and this lookup throws, which sends control to the PackageManager fallback.
			appDisplayName = getApplicationContext().getResources().getString(getApplicationContext().getApplicationInfo().labelRes);
			Loggy.service("@string " + appDisplayName);
		}catch (Exception e){
			try {
				appDisplayName = getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(getPackageName(),0)).toString();
				Loggy.service("Raw string" + appDisplayName);
			} catch (Exception e1) {
				appDisplayName = "No_Display_Name";
				Loggy.service("label not found");
			}
		}
		// pull version number of app
		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Loggy.log("pelmevex", "could not find application version for package name " + getPackageName(), e);
			appVersion = "0.0.0.0";
		}
	}
	public static String getAppVersion(){
		return appVersion;
	}
	public  static String getAppDisplayName(){
		return appDisplayName;
	}
	
	/**
	 * Masks screenLayout down to its size bits; 4 is the platform's xlarge size value, so both
	 * large and xlarge screens count as tablets.
	 */
	public static boolean isTablet() {
		Context context = getLoadedContext();
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}
	public static String deviceTypeName() {
		if(isTablet())
			return "AndroidTablet";
		return "AndroidPhone";
	}
	// set screen size variable
	public void setScreenSize(){
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		screenSize = height + "x" + width;
	}
	
	//set connection type variable
	public void setConnectionType(){
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		
		if (activeNetwork == null){
			connection = "None";
		}else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI){
			connection = "WiFi";		
		}else{
			connection = "Carrier";
		}
}
	
	/**
	 * Either the coarse or the fine location permission is enough. The last known fix from the
	 * network provider is stored; any failure, including a null fix, leaves 0.0/0.0 and clears
	 * geolocation. checkDevicePermissions reads geolocation, so this has to run before it.
	 */
	public void setLocation(){
		// set longitude and latitude. Permission required in Android Manifest
		try{
		PackageManager manager = getPackageManager();
		int result3 = manager.checkPermission("android.permission.ACCESS_COARSE_LOCATION", getPackageName());
		int result4 = manager.checkPermission("android.permission.ACCESS_FINE_LOCATION", getPackageName());
		if((result3 == PackageManager.PERMISSION_GRANTED) || (result4 == PackageManager.PERMISSION_GRANTED)){
			LocationManager locationManager = (LocationManager)
					getSystemService(Context.LOCATION_SERVICE);
			// getLastKnownLocation can return null when there is no cached fix; the call that
			// follows then throws and control lands in the catch below.
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			setLongitude(location.getLongitude());
			setLatitude(location.getLatitude());		
			geolocation = true;
		}else{
			setLongitude(0.0);
			setLatitude(0.0);
			geolocation = false;
		}
		}catch(Exception ex){
			setLongitude(0.0);
			setLatitude(0.0);
			geolocation = false;
		}
	
	}
	public static double getLongitude(){
		return longitude;
	}
	public static double getLatitude(){
		return latitude;
	}
	
	/**
	 * Records the vibrate, calendar and camera abilities and builds the "feat" targeting value
	 * from the enabled features in the fixed order geo, cal, cam, vib. This overwrites any
	 * features given earlier through setAdditionalTargetingFeatures, and sets them to null when no
	 * feature is enabled.
	 */
	public void checkDevicePermissions(){
        vibrate = false;
        calendar = false;
        camera = false;
        
        
        PackageManager pm = getPackageManager();
        int result2 = pm.checkPermission("android.permission.VIBRATE", getPackageName());
        if(result2 == PackageManager.PERMISSION_GRANTED){
        	vibrate = true;
        }
        
        int result3 = pm.checkPermission("android.permission.WRITE_CALENDAR", getPackageName());
        if(result3 == PackageManager.PERMISSION_GRANTED){
        	calendar = true;
        }
        
        //an activity that can capture an image counts as a camera
        if (new Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(getPackageManager()) != null){
            camera = true;
        }else{
         	camera = false;
        }
        
        //Make string of feature list
      ArrayList<String> list = new ArrayList<String>();
      
      
      if(geolocation){
      	
      	list.add("geo");
      	
      }
      if(calendar){
      	
      	list.add("cal");
      	
      }
      if(camera){
      	
      	list.add("cam");
      	
      }
      if(vibrate){
      	
      	list.add("vib");
      	
      }
      
      // With no features the map is null rather than empty.
      if(list.size()==0){
      	
      	additionalTargetingFeatures = null;
      	return;
      	
      }
      
      
      additionalTargetingFeatures = new HashMap<String, String>();
      
      // A single feature is stored alone, with no separator.
      if(list.size()==1){
      	
      	additionalTargetingFeatures.put("feat", list.get(0));	
      	return;
      }
     
      StringBuffer temps = new StringBuffer("");
      // Every entry except the last is followed by a comma, and the last is appended after the
      // loop; for example geo, cal and vib give "geo,cal," and then "geo,cal,vib".
      for(int count=0; count<list.size()-1; count++){
      	
      	
      	temps.append(list.get(count));
      	temps.append(",");
      	
      }
      
      temps.append(list.get(list.size()-1));
      additionalTargetingFeatures.put("feat", temps.toString());
	}
	
	public static boolean canVibrate(){
		return vibrate;
	}
	
	public static boolean canWriteCalendar(){
		return calendar;
	}
	
	/**
	 * Reads the address stored by setAddress and dereferences it, so setAddress must have been
	 * called first.
	 */
	public static String getPublicIpAddress(){
		return getAddress().ipAddress;
	}
	public static boolean canTakePhoto(){
		return camera;
	}
	
	/**
	 * Returns the first non-loopback address found on any interface, whether IPv4 or IPv6, in
	 * upper case. An IPv6 zone suffix is removed, so "FE80::1%WLAN0" becomes "FE80::1". Returns ""
	 * when there is no such address or the scan throws.
	 */
	public static String getIPAddress2() {
		
        try {
       	 List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
       for (NetworkInterface intf : interfaces) {
       	List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
	            for (InetAddress addr : addrs) {
	                if (!addr.isLoopbackAddress()) {
	                    String sAddr = addr.getHostAddress().toUpperCase();
	                    boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr); 

	                    if (isIPv4){
	                        return sAddr;
	                    }else {
	                        	int delim = sAddr.indexOf('%'); // drop IPv6 zone suffix
	                        	return delim<0 ? sAddr : sAddr.substring(0, delim);
	                    }
	                    
	                }
	            }
        }
        } catch (Exception e) {
        	Loggy.tracker("unable to read ip address", e);
        }
        return "";
	} 
	/**
	 * Unlike getIPAddress2, this keeps scanning after an IPv6 address, so the first IPv4 address
	 * on any interface wins. If none turns up, the last IPv6 address seen is returned without its
	 * zone suffix; "" means no non-loopback address was found.
	 */
	public static String getIPAddress() {
		
         String ip = "";
         try {
        	 List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
        for (NetworkInterface intf : interfaces) {
        	List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
	            for (InetAddress addr : addrs) {
	                if (!addr.isLoopbackAddress()) {
	                    ip = addr.getHostAddress().toUpperCase();
	                    boolean isIPv4 = InetAddressUtils.isIPv4Address(ip); 

	                    if (isIPv4){
	                        return ip;
	                    }else {
	                        	int delim = ip.indexOf('%'); // drop IPv6 zone suffix
	                        	ip = delim<0 ? ip : ip.substring(0, delim);
	                    }
	                    
	                }
	            }
         }
         } catch (Exception e) {
         Loggy.tracker("unable to read ip address", e);
         }
         return ip;
	} 
	/**
	 * Builds a new map on each call. carrier, connect and deviceid hold null until deviceInit and
	 * the device id lookup have run.
	 */
	public static  Map<String,String> getKeywords(){
		
		Map<String,String> map = new HashMap<String, String>();
		map.put("carrier",getCarrier());
		map.put("device",Build.MODEL);
		map.put("os","android" + Build.VERSION.RELEASE);	
		map.put("connect",getConnectionType());
		map.put("manu", Build.MANUFACTURER);
		map.put("lang",Locale.getDefault().getLanguage());
		map.put("sdk", version);
		map.put("deviceid", getDeviceId_2());
		return map;
	}

	
	/**
	 * Holds one AdState per zone, so storing a state for a zone replaces the earlier one.
	 * Multi-step scans and removals also synchronize on the map so that they don't interleave with
	 * each other.
	 */
	private static ConcurrentHashMap<String, AdState> adStateByZone = new ConcurrentHashMap<String, AdState>();
	public static AdState getByZone(String zone) {
		synchronized (adStateByZone) {			
			return adStateByZone.get(zone);
		}
	}
	
	
	/**
	 * Returns a new list of the states that report a rewarded confirmation, taken under the map
	 * lock.
	 */
	public static ArrayList<AdState> getRewardedControllers() {
		ArrayList<AdState> controllers = new ArrayList<AdState>();
		synchronized (adStateByZone) {			
			Iterator<AdState> it = adStateByZone.values().iterator();
			while(it.hasNext()) {
				AdState entry = it.next();
				if(null == entry) {
					continue;
				} else if( entry.hasRewardedConfirmation()) {
					controllers.add(entry);
				}
			}
		}
		return controllers;
	}
	
	
	/**
	 * Returns a new list of the states that report themselves closed; the map is not changed.
	 */
	public static ArrayList<AdState> getClosedControllers() {
		Loggy.service("getClosedControllers");
		ArrayList<AdState> controllers = new ArrayList<AdState>();
		synchronized (adStateByZone) {
			  Iterator<AdState> it = adStateByZone.values().iterator();
			  while(it.hasNext()) {
				  AdState entry = it.next();
				  if(null == entry) {
					  continue;
				  } else if( entry.isClosed()) {
					  controllers.add(entry);
				  }
			  }
		}
		return controllers;
	}
	
	/**
	 * Copies the keys first and then removes closed or null entries by key, so the loop never
	 * walks the live key set while changing it.
	 */
	public static void purgeClosedControllers() {
		Loggy.service("purgeClosedControllers");
		synchronized (adStateByZone) {
			ArrayList<String> zones = new ArrayList<String>(adStateByZone.keySet());
			for(String zone : zones) {
				AdState entry = adStateByZone.get(zone);
				if(null==entry) {
					adStateByZone.remove(zone);
				} else {
					if(entry.isClosed()) {
						adStateByZone.remove(zone);
					}
				}
			}
		}
	}
	public static void removeByZone(String zone) {
		Loggy.service("removeByZone " + zone);
		synchronized (adStateByZone) {
			adStateByZone.remove(zone);
		}
	}
	/**
	 * Every state is told to clean up and then to destroy before the map is emptied; engineStop
	 * calls this on its worker thread.
	 */
	public static void removeAll() {
		Loggy.service("removeAll");
		synchronized (adStateByZone) {
			Iterator<AdState> it = adStateByZone.values().iterator();
			while(it.hasNext()) {
				AdState entry = it.next();
				entry.notifyWillCleanup();
				entry.notifyDestroy();
			}
			adStateByZone.clear();
		}
	}
	
	/**
	 * Covers the broadcast names the service can send through notify; a receiver hears only these
	 * actions and only within this app's process.
	 */
	public static final void registerBroadcastReceiver(Context context, BroadcastReceiver receiver) {
		IntentFilter intents = new IntentFilter();
		intents.addAction("device-initialized");
		intents.addAction("engine-started");
		intents.addAction("engine-stopped");
		intents.addAction("ad-initialized");
		intents.addAction("ad-did-load");
		intents.addAction("ad-did-fail");
		intents.addAction("ad-ready");
		intents.addAction("ad-enter-background");
		intents.addAction("ad-enter-foreground");
		intents.addAction("app-paused");
		intents.addAction("app-resumed");
		intents.addAction("error");
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intents);		
	}
	public static final void unregisterBroadcastReceiver(Context context, BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);	
	}


	/**
	 * Android redelivers a null intent when it restarts a START_STICKY service, and that case is
	 * treated as an engine start. Exceptions from handleAction are logged and never passed on, so
	 * a bad request can't stop the service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int id) {	
		
		Loggy.service("onStartCommend: " + intent);
		
		
		// versionNumber is static, so the banner is logged once per process however many start
		// commands arrive.
		if(!versionNumber){
			Loggy.service("PelmeVex - Starting Version : "+version+" , Release : "+release);
			versionNumber = true;
		}
		if(intent!=null) {
			try {
				handleAction(intent.getAction(), intent.getExtras());
			} catch(Exception e){
				Loggy.service("handleAction failed", e);
				e.printStackTrace();
			}
		} else {
			try {
				handleAction("engine-start", null);
			} catch(Exception e){
				Loggy.service("handleAction (re)start failed", e);
				e.printStackTrace();
			}			
		}
		return START_STICKY;
	}

	/**
	 * Starts the service with the given action; a null context is reported remotely and no intent
	 * is sent.
	 */
	public static final void action(Context context, String action) {
		if(null == context) {
			Rollbar.reportMessage("Context is NULL for " + getSessionId() + " " + getAppId() + " when performing action for service");
		} else {
			Intent i = new Intent(context, PelmeVexService.class);
			i.setAction(action);
			context.startService(i);
		}
	}
	/**
	 * Same as the two-argument form, but the parameters travel as intent extras and arrive in
	 * handleAction as its Bundle.
	 */
	public static final void action(Context context, String action, Bundle parameters) {
		if(null == context) {
			Rollbar.reportMessage("Context is NULL for " + getSessionId() + " " + getAppId() + " when performing action for service");
		} else {
			Intent i = new Intent(context, PelmeVexService.class);
			i.setAction(action);
			i.putExtras(parameters);
			context.startService(i);
		}
	}
	
	
	
	/**
	 * Unknown actions are ignored. device-init and set-social-vars need a non-null bundle, and
	 * init-ad passes its bundle to AdLoader as the request.
	 */
	private void handleAction(String action, Bundle parameters) {
		Loggy.service("handleAction:" + action);
		if(action.equals("device-init")) {
			Loggy.service("ACTION_DEVICE_INIT");
			String serverUrl = parameters.getString("server-url");
			String appId = parameters.getString("app-id");
			boolean debug = parameters.getBoolean("loggy", false);
			deviceInit(serverUrl, appId, debug);
			// After deviceInit the three config keys are removed from the extras bundle.
			parameters.remove("server-url");
			parameters.remove("app-id");
			parameters.remove("loggy");
		} else if(action.equals("engine-start")){
			Loggy.service("ACTION_ENGINE_START");
			engineStart();
		} else if(action.equals("engine-stop")){
			engineStop();
		} else if (action.equals("set-social-vars")){
			setSocialVars(parameters);
		}else if (action.equals("init-ad")){
			// Each init-ad request runs in its own AdLoader task.
			new AdLoader().execute(parameters);

		} else if ("app-paused".equals(action)) {
			TrackerManager.getInstance().postEvent("OnPause", "", null);
		} else if ("app-resumed".equals(action)) {
			TrackerManager.getInstance().postEvent("OnResume", "", null);
		}
	}

	
	/**
	 * The code and message go out as extras on an "error" broadcast; deviceInit uses code 10 for a
	 * missing SD card.
	 */
	public void notifyError(int code, String reason) {
		Bundle parameters = new Bundle();
		parameters.putString("error-message", reason);
		parameters.putInt("error-code", code);
		notify("error", parameters);
	}
	
	public boolean isOnline() {
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    return (null!=netInfo) && netInfo.isConnectedOrConnecting();
	}
	/**
	 * The namespace becomes the broadcast action, so receivers registered through
	 * registerBroadcastReceiver get it only if that name is in their filter.
	 */
	public void notify(String namespace, Bundle parameters) {
		LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
		Intent intent = new Intent(namespace);
		intent.putExtras(parameters);
		bm.sendBroadcast(intent);		
	}
	/**
	 * Without an SD card the engine is stopped, error 10 is broadcast and no device state is set.
	 * Otherwise the order counts: setLocation must come before checkDevicePermissions, which reads
	 * geolocation, and deviceManager must exist before the background task's onPostExecute calls
	 * initManifestManager, which returns early when it is null.
	 */
	private void deviceInit(String serverUrl, String appId, boolean debug) {
		
		if(debug) {
			Loggy.showAll();
		} else {
			Loggy.hideAll();
		}
		if(!Utils.isSdCardPresent()) {
			engineStop();			
			notifyError(10, "SD card is not mounted");
			return;
		}
		
		// Stored in the static fields because onPostExecute reads these statics later, not the
		// parameters.
		PelmeVexService.appId = appId;
		PelmeVexService.serverUrl = serverUrl;
		//get carrier name
		
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
		carrier = telephonyManager.getNetworkOperatorName();
		
		// An empty operator name, for example with no SIM, is reported as "no-carrier".
		if(carrier.equals("")){
			carrier = "no-carrier";
		}
		setConnectionType();
		setScreenSize();
		setAppInfo();
		setLocation();
		checkDevicePermissions();
		setUserAgent();
		
		deviceManager = DeviceManagerImpl.getInstance(instance);	
	
	  	new GetDeviceIdThenManifest().execute();
	}
	
	/**
	 * Finds the device id in three steps in the background. GPSHelper is tried first. Then the
	 * advertising id client is asked up to three times, retrying while the stored id is null or
	 * the text "null". Last comes ANDROID_ID, with the opt-out flag false. Any exception jumps
	 * straight to the ANDROID_ID step.
	 */
	private class GetDeviceIdThenManifest extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
		
			try {
			
			GPSHelper gpsh = new GPSHelper();
			
			if(gpsh.getIdThread(getApplicationContext())){
				
				setDeviceId(gpsh.getId());
				advertisingOptOutEnabled = gpsh.getFlag();
				
				idMethod = 1;
				return null;
				
			}else{
			// If getAdvertisingIdInfo throws, the outer catch takes over at once and the remaining
			// tries are skipped.
			for(int i =0; i<3; i++){
				
				AdvertisingIdClient.AdInfo adinfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
				
				
				setDeviceId(adinfo.getId());
				advertisingOptOutEnabled = adinfo.isLimitAdTrackingEnabled();
				
				if(getDeviceId_2() == null || getDeviceId_2().equals("null")){
					continue;
					
				}else{
				
				idMethod = 2;
				return null;
				}
			}
			
			setDeviceId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
			advertisingOptOutEnabled = false;
			idMethod = 3;
			}
			}
			
			catch(Exception ex){
				setDeviceId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
				advertisingOptOutEnabled = false;
				idMethod = 3;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void param){
			
			try{
				initManifestManager(serverUrl, appId);	
			} catch (Exception e){
				//retry once after a short pause
				// This is a single retry. It is posted to run after a 3 second pause without
				// blocking the main thread, and a second failure is only reported and logged.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							initManifestManager(serverUrl, appId);	
						} catch (Exception e1) {
							Rollbar.reportException(e1, "critical", "initManifestManager failed");
							Loggy.service("initManifestManager failed", e1);
						}
					}
				}, 3000);
			}
			
		}
		
	}
	/**
	 * Returns null before initManifestManager has succeeded, after onDestroy, and when no service
	 * object exists.
	 */
	public static ManifestManager getManifestManager() {
		if(null == instance) {
			return null;
		}
		return instance.manager;
	}
	/**
	 * Adds a trailing slash so the server URI is base plus app id; for example "base" and "42"
	 * give "base/42". An empty server URL is left as it is, which gives just the app id. A null
	 * server URL throws here, and onPostExecute handles that.
	 */
	private void initManifestManager(String serverUrl, String appId) {
		if(serverUrl.length()>0) {
			if(!serverUrl.substring(serverUrl.length()-1).equals("/")) {
				serverUrl += "/";
			}
		}
		// Returns before starting anything when the device manager or its manifest manager is
		// missing; in the second case the manager field is left null.
		if (null == deviceManager) return;		
		manager = deviceManager.getManifestManager();
		if(null == manager) {
			return;
		}		
		manager.setAssetBasePath(deviceManager.getStorageManager().getAssetBasePath());
		manager.setAdSourceManager(deviceManager.getAdSourceManager());
		manager.setServerURI(serverUrl+appId);
		manager.setAppId(appId);
		manager.start();
	}
	
	/**
	 * Replaces all social vars with the bundle's String-valued entries; values of any other type
	 * are dropped.
	 */
	private static void setSocialVars(Bundle b){
	
		socialVars.clear();
		
		for(String key : b.keySet()){
		
			if((b.get(key) instanceof String))
				socialVars.put(key, (String) b.get(key));
		
		}

	}
	/**
	 * Returns the live map, so later setSocialVars calls change what callers already hold.
	 */
	public static HashMap<String, String> getSocialVars(){
		
		return socialVars;
	}
	
	/**
	 * The first run after install, or after the app data is cleared, activates attribution once
	 * and then writes the flag with apply, which saves it asynchronously. Every start registers
	 * the scripting classes under "pelmevex", posts OnStarted and broadcasts engine-started. It
	 * always returns true.
	 */
	private boolean engineStart() {
		
		//First run activate.
		SharedPreferences preferences = getSharedPreferences("com.pelmevex.android", Context.MODE_PRIVATE);
		 if (preferences.getBoolean("first_time", true)) {
		     // run your one time code
			 Loggy.service("First Run");
			 Attribution attribution = new Attribution();
			 attribution.activate();
			 SharedPreferences.Editor editor = preferences.edit();
			 editor.putBoolean("first_time",false);
			 editor.apply();
		 }
		 
		ScriptManager.getInstance().register("pelmevex", Logger.class);
		ScriptManager.getInstance().register("pelmevex", DelegateFuncs.class);
		ScriptManager.getInstance().register("pelmevex", VideoFuncs.class);
		TrackerManager.getInstance().postEvent("OnStarted", "", null);
		notify("engine-started", new Bundle());
		return true;
	}
	/**
	 * Works on a new thread: it tears down all ad states, broadcasts engine-stopped and then calls
	 * stopSelf, which leads to onDestroy.
	 */
	public void engineStop() {
		Loggy.service("engineStop()");
		new Thread(new Runnable() {
			@Override
			public void run() {
				removeAll();
				PelmeVexService.this.notify("engine-stopped", new Bundle());
				stopSelf();
			}
		}).start();			
	}	

	/**
	 * Stops the manifest manager and the storage manager and drops both references, so
	 * getManifestManager returns null afterwards. A failure while stopping the manifest manager is
	 * logged and still leaves the field null.
	 */
	@Override
	public void onDestroy() {
		Loggy.service("onDestroy()");
		TrackerManager.getInstance().postEvent("OnDestroyed", "", null);
		if(null != manager) {
			try {
				manager.stop();
			} catch(Exception e) {
				Loggy.service("error on onDestroy()", e);
			}
			manager = null;
		}
		if(null != deviceManager) {
			StorageManager storemanager = deviceManager.getStorageManager();
			if(null != storemanager) {
				storemanager.stop();
			}
		}
		deviceManager = null;
	}	
	
	/**
	 * Ignored while no service object exists; otherwise it replaces any state already held for the
	 * same zone.
	 */
	public static void setAdState(AdState controller) {
		if(null == instance) return;
		synchronized (adStateByZone) {
			adStateByZone.put(controller.getZone(), controller);
		}				
	}
	
	/**
	 * Keywords change only through their setter. Features are also overwritten by
	 * checkDevicePermissions, which is the only place that can make them null.
	 */
	private static Map<String, String> additionalTargetingKeywords;
	private static Map<String, String> additionalTargetingFeatures;
	
	/**
	 * Null is ignored, so once keywords are set they can be replaced but never cleared; the
	 * caller's map is kept by reference.
	 */
	public synchronized static void setAdditionalTargetingKeywords(Map<String, String> keywords) {
		if(null == keywords) {
			return;
		}
		Loggy.log("TARGETING", "keywords set to " + keywords);
		additionalTargetingKeywords = keywords;
	}
	public synchronized static void setAdditionalTargetingFeatures(Map<String, String> features) {
		if(null == features) {
			return;
		}
		Loggy.log("TARGETING", "features set to " + features);
		additionalTargetingFeatures = features;
	}
	public synchronized static Map<String, String> getAdditionalTargetingKeywords() {
		return additionalTargetingKeywords;
	}
	public synchronized static Map<String, String> getAdditionalTargetingFeatures() {
		return additionalTargetingFeatures;
	}
	/**
	 * @param deviceId the deviceId to set
	 */
	public static void setDeviceId(String deviceId) {
		
		// While mbcdBool is true a fixed all-zero id is stored in place of the argument. The flag
		// is checked only at store time, so it must be set before the id lookup runs.
		if(isMbcdBool()){
			
			PelmeVexService.deviceId = "00000000-0000-0000-0000-000000000000";
		
		}else{
		
		PelmeVexService.deviceId = deviceId;
		}
	}
	/**
	 * @param latitude the latitude to set
	 */
	public static void setLatitude(double latitude) {
		
		// Stores 0 instead of the argument while mbcdBool is true; a value stored before the flag
		// was set stays as it is.
		if(isMbcdBool()){
			
			PelmeVexService.latitude = 0;
			
		}else{
		
		PelmeVexService.latitude = latitude;
		}
	}
	
	
	/**
	 * Read by setDeviceId, setLatitude and setLongitude, which store zero values in place of their
	 * arguments while it is true.
	 */
	private static boolean mbcdBool;
	
	public static boolean isMbcdBool() {
		return mbcdBool;
	}

	public static void setMbcdBool(boolean mbcdBool) {
		PelmeVexService.mbcdBool = mbcdBool;
	}
	/**
	 * @param longitude the longitude to set
	 */
	public static void setLongitude(double longitude) {
		
// Same rule as setLatitude: 0 is stored while mbcdBool is true.
if(isMbcdBool()){
			
			PelmeVexService.longitude = 0;
			
		}else{
		
		PelmeVexService.longitude = longitude;
		}
	}

	/**
	 * Every orientation other than portrait, including undefined, is reported as "landscape".
	 */
	public static String getScreenOrientation() {
		if(getLoadedContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			return "portrait";
		return "landscape";
	}

	/**
	 * Loads one ad in the background. It fetches HTML from the default provider, pulls the type
	 * and ids out with regexes into the shared Macros map, and tries a mediation POST when the
	 * manifest defines one. Otherwise, or when mediation fails, it hands the HTML to the workflow
	 * registered for its type. Each failure ends in a null or default state passed through
	 * notifyFailed.
	 */
	private class AdLoader extends AsyncTask<Bundle, Void, AdState> {
		private static final String DEFAULT_TYPE = "default";
		/**
		 * Group 1 is the value of a comment such as <!-- type="video" -->; the id patterns below
		 * work the same way on "key": "value" text, so "crid": "123" captures 123.
		 */
		private static final String AD_TYPE_REGEX = "<!--\\s*type\\s*=\\s*\"(.*)\"\\s*-->";
		private static final String CREATIVE_ID_MATCHER_PATTERN = "crid\"\\s*:\\s*\"(.*)\"";
		private static final String ORDER_ID_MATCHER_PATTERN = "euui\"\\s*:\\s*\"(.*?)\"";
		private static final String LINE_ID_MATCHER_PATTERN = "adid\"\\s*:\\s*\"(.*?)\"";
		private static final String ADVERTISER_ID_PATTERN = "advertiserID\"\\s*:\\s*\"(.*?)\"";
		
		
		/**
		 * Reports the failure to the state with the service instance and returns the same state,
		 * so callers can fail and return in one step.
		 */
		protected AdState notifyAdFailed(AdState ad){
			ad.notifyFailed(PelmeVexService.instance);
			return ad;
		}
		@Override
		protected AdState doInBackground(Bundle... params) {
			// params[0] is the extras bundle of the init-ad intent.
			AdLoadRequestEvent adreq = new AdLoadRequestEvent(params[0]);
			//Note I call this was a context but it's not...It's a local runtime
			PelmeVexRuntime context = new PelmeVexRuntime(deviceManager);
			backFillAd = false;
			AdSourceManager adSourceManager;
			try {
				adSourceManager = context.getAdSourceManager();
			} catch (Exception e) {
				Loggy.service("primary workflow failed", e);
				Rollbar.reportException(e, "critical", "Null AdSourceManager");
				// Any exception while getting the ad source manager ends the load with a null-type
				// state.
				return notifyAdFailed(AdStateFactory.getInstance().createNull(adreq));
			}
			AdSourceProvider adSourceProvider = adSourceManager.getDefaultProvider();
			if(null==adSourceProvider) {
				return notifyAdFailed(AdStateFactory.getInstance().createNull(adreq));
			}
			
			String publisherCode;
			String url;
			long td;
			String html;
			String type;
			String creativeID;
			String orderID;
			String lineitemID;
			String adverID;
			
			try {

				// The zone and property macros are written into the singleton Macros map before
				// the ad URL is built and the ad is fetched.
				publisherCode = context.getManifestManager().getManifest().getDeveloper().getCode();
				Map<String,Object> macros = Macros.getInstance().macros;
				macros.put("%ZONE%", adreq.getZone());
				macros.put("%PROPERTY%", publisherCode);
				url = adSourceProvider.getUrl(publisherCode, adreq.getZone());
				Loggy.service("ad call url: " + url);
				TrackerManager.getInstance().postEvent("OnAdRequested","",null);
				
				adreq.setCode(publisherCode);
				// Starts td at minus the current time, so adding the time later gives the elapsed
				// nanoseconds; for example a start at 5.0e9 and an end at 6.5e9 give 1.5e9 ns, or
				// 1.5 seconds.
				td = -System.nanoTime();

				html = adSourceManager.getDefaultProvider().getAd(publisherCode, adreq.getZone());
			
				// getRegEx returns capture group 1, or null when the pattern doesn't match, as the
				// null checks below rely on.
				type = PelmeVexRuntime.getRegEx(html, AD_TYPE_REGEX, 1);
				creativeID = PelmeVexRuntime.getRegEx(html, CREATIVE_ID_MATCHER_PATTERN, 1);
				orderID = PelmeVexRuntime.getRegEx(html, ORDER_ID_MATCHER_PATTERN, 1);
				lineitemID = PelmeVexRuntime.getRegEx(html, LINE_ID_MATCHER_PATTERN, 1);
				adverID = PelmeVexRuntime.getRegEx(html, ADVERTISER_ID_PATTERN, 1);
				
				// A missing id is stored as "0", so these four macros never hold null after a
				// fetch that succeeds.
				if(null == creativeID){
					macros.put("%CRID%",		"0");
				}else{
					macros.put("%CRID%",		creativeID);
				}
				
				if(null == lineitemID){
					 macros.put("%LINE_ITEM_ID%",     "0");
					}else{
					 macros.put("%LINE_ITEM_ID%",		lineitemID);
				}
				
				if(null == orderID){
					macros.put("%ORDID%",			"0");
				}else{
					macros.put("%ORDID%",			orderID);
				}
				
				if(null == adverID){
					macros.put("%ADVERTISER_ID%",				"0");
				}else{
					macros.put("%ADVERTISER_ID%",				adverID);
				}
				

			} catch (Exception e) {
				Loggy.service("primary workflow failed", e);
				Rollbar.reportException(e, "critical", "MBS could not get info required for DFP");
				return notifyAdFailed(AdStateFactory.getInstance().createNull(adreq));
				
			}
			//Ask the mediation source first when the manifest has one
			MediationSource mediationres = context.getManifestManager().getManifest().getMediationSource();
			
			// Mediation runs only when the manifest has a mediation source and its call method is
			// POST. Any other method just replaces the source's macros and goes on to the type
			// workflow.
			if(mediationres!=null){
					
					if(mediationres.getCall_method().equals("POST")){
						try {
							// The mediation state carries the ids, URL and HTML, and is registered
							// with Macros for its zone before the OnMediationRequested event is
							// posted.
							AdState mediationad = AdStateFactory.getInstance().create(MediationSource.TYPE, adreq);
							mediationad.adId = adverID;
							mediationad.lineItemId = lineitemID;
							mediationad.orderId = orderID;
							mediationad.creativeId = creativeID;
							mediationad.localUrl = url;
							mediationad.setHtml(html);
							
							Macros.getInstance().addStateforZone(mediationad);
						
							TrackerManager.getInstance().postEvent("OnMediationRequested", "", mediationad);
							
							MediationResponse mediationresponse = Fetcher.mediationPost(mediationres.getAdCallUri(),mediationres.getJson(),loadedContext);
							InputStream result = mediationresponse.getPayload();
							// A null payload counts as a mediation miss. The status is posted with
							// spaces turned into underscores, so "No Content" becomes
							// "No_Content", and the type workflow runs instead.
							if(result != null){
								TrackerManager.getInstance().postEvent("OnMediationReturned", mediationresponse.getStatus().replaceAll(" ", "_"), mediationad);
								
								VastAdSource media = new VastAdSource();
								try {
									// The VAST source is configured from the manifest's mediation
									// JSON; if that fails, the stream is closed and the type
									// workflow is used.
									media.read(new JSONObject(mediationres.getJSONObject()));
								} catch (Exception e1) {
									try { result.close(); } catch (Exception e2) { }
									Rollbar.reportException(e1, "critical", "MBS Mediation failed because of an exception");
									return useDFPworkflow(type, html, publisherCode, context, adreq, adSourceManager);
								}
								media.setPayload(result);
								mediationad.setAdSource(media);
								VastWorkflow wf = new VastWorkflow();
								// If the VAST workflow later reports failure, this runs the type
								// workflow for the same request; its returned state isn't used,
								// since this task has already returned the mediation state.
								wf.setMediationFailed(new MediationFailed() {
									@Override
									public void MediationHasFailed() {
										useDFPworkflow(type, html, publisherCode, context, adreq, adSourceManager);
										
									}
								});
								try {
									wf.process(mediationad, context);
								} catch (Exception e1) {
									try { result.close(); } catch (Exception e2) { }
									Rollbar.reportException(e1, "critical", "MBS Mediation failed because of an exception");
									return useDFPworkflow(type, html, publisherCode, context, adreq, adSourceManager);
								}
								
								// A mediation that succeeds returns without running the type
								// workflow or logging the response time.
								return mediationad;
								
							} else {
								TrackerManager.getInstance().postEvent("OnMediationFailed", mediationresponse.getStatus().replaceAll(" ", "_"), mediationad);
								return useDFPworkflow(type, html, publisherCode, context, adreq, adSourceManager);
							}
							
						} catch (Exception e) {
							// Any exception in the POST branch, including from the request itself,
							// is reported and then handled by the type workflow.
							Rollbar.reportException(e, "critical", "MBS Mediation failed useDFPworkflow");
							return useDFPworkflow(type, html, publisherCode, context, adreq, adSourceManager);
						}
					}else{
						
						mediationres.replaceMapMacros();
						
						//just go into the end section of an Ad
						Loggy.service("URL MEDIA Test equals:" + mediationres.getURL());
					}
			}
			
			// On the non-mediation path the time covers the ad fetch, the regex parsing and the
			// mediation check.
			td+=System.nanoTime();
			float seconds = td / 1000000000f;
			
			Loggy.service("Ad Provider Response Time " + seconds + " seconds. type=" + type);
			return useDFPworkflow(type, html, publisherCode, context, adreq, adSourceManager);	
		}

		/**
		 * Picks the outcome from the ad type. A missing type with no html id gives a null state.
		 * "default" gives a default state. A type the factory can't build gives a null state, and
		 * so does a type with no registered workflow. A workflow that throws fails its state. All
		 * of these are reported through notifyFailed; only a workflow that completes returns its
		 * state without that call.
		 */
		private AdState useDFPworkflow(String type, String html, String publisherCode, PelmeVexRuntime context,
				AdLoadRequestEvent adreq,AdSourceManager adSourceManager)
		{
			
			//Without a type field, an html id marks an old style pelmevex ad
			AdState state;
			// If there is no type comment, an <html id="..."> tag marks the ad as the pelmevex
			// type.
			if(null == type) {
				Loggy.service("warning... type field is null... will check for id field assuming old style pelmevex ad...");
				// For example <html id="abc"> yields "abc", and the type becomes "pelmevex".
				String id = PelmeVexRuntime.getRegEx(html, "<html\\s*id=\"(.*)\"\\s*>", 1);
				if(null!=id) {
					type = "pelmevex";
					Loggy.service("id found invoking pelmevex workflow for creative: " + id);
				}
			}
			
			if(null==type) {
				state = AdStateFactory.getInstance().createNull(adreq);
				state.setHtml(html);
				return notifyAdFailed(state);
			} else if(DEFAULT_TYPE.equals(type)) {
				Loggy.service("default ad detected using type field. invoking backfill workflow.");
				state = AdStateFactory.getInstance().createDefault(adreq);
				state.setHtml(html);
				// A default ad is still reported as failed, so listeners treat it like any other
				// ad that wasn't served.
				return notifyAdFailed(state);
			} else {
				state = AdStateFactory.getInstance().create(type, adreq);
			}
			if(null == state) {
				Loggy.service("this api does not understand template type=" + type);

				AdState state0;
				state0 = AdStateFactory.getInstance().createNull(adreq);
				state0.setHtml(html);
				return notifyAdFailed(state0);			
			}
			// The state's local URL is the provider's logical URL for this publisher code and
			// zone, which differs from the call URL logged earlier.
			state.setLocalUrl(adSourceManager.getDefaultProvider().getLogicalUrl(publisherCode, adreq.getZone()));
			state.setHtml(html);
			Workflow wf = WorkflowRegistry.getInstance().retrieve(type);
			if(null == wf) {
				Loggy.service("could not find workflow for type=" + type);
				return notifyAdFailed(state);
			}
		
			// No failure workflow is chained, so an exception from process is the only failure
			// caught here.
			wf.setFailureWorkflow(null);
			try {
				wf.process(state, context);
			} catch (Exception e) {
				Loggy.service("primary workflow failed", e);
				Rollbar.reportException(e, "critical", "MBS wf.process exception");
				return notifyAdFailed(state);
			}
			return state;
		}
		/**
		 * Adds nothing to the base class; the returned state is not passed on from here.
		 */
		@Override
		protected void onPostExecute(AdState result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * getService is package-private, so only code in this package can get the service object from
	 * the binder.
	 */
	public class PelmeVexServiceBinder extends Binder {
		PelmeVexService getService() {
			return PelmeVexService.this;
		}
	}
}

/*
 * Android-side bridge called from the JS layer of an ad. It answers queries with string maps of
 * session, system and social values, opens URLs with an ACTION_VIEW intent, creates Player
 * instances, and records attribution through a new Attribution. ready, new-player and reward
 * events are forwarded to a single static DelegateListener shared by every Delegate instance.
 */
package com.pelmevex.android.service.impl;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.pelmevex.android.Orientation;
import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.mdos.local.AndroidDelegate;
import com.pelmevex.android.service.mdos.local.Player;
import com.pelmevex.android.service.mdos.network.JSDelegate;

import java.util.HashMap;

public class Delegate implements AndroidDelegate {
	private final PelmeVexService context;
	private JSDelegate that;
	/**
	 * Volatile so a player created on one thread is seen by getPlayer on another.
	 */
	private volatile Player player;
	private boolean ready;
	private String adId;
    private Orientation orientation;
    private HashMap<String, String> socialVars;
	
	private static final String UID_KEY="UID";
	private static final String UDID_KEY="udid";
	private static final String SID_KEY="sid";
	private static final String APPID_KEY="appid";
	private static final String SYSTEM_NAME_KEY="systemName";
	private static final String SYSTEM_VERSION_KEY="systemVersion";
	private static final String MODEL_KEY="model";
	private static final String BUNDLE_KEY="bundleIdentifier";
	private static final String OPTOUT_KEY="trk";
	private static final String LAT_KEY="lat";
	private static final String LONG_KEY="long";
    private static final String CARRIER_KEY="carrier";
    private static final String MANU_KEY="manu";
    private static final String OSVER_KEY="osver";
    private static final String SDKVER_KEY="sdkver";
    private static final String VIBRATE_KEY="vibrate";
    private static final String CAMERA_KEY="camera";
    private static final String CALENDAR_KEY="calendar";
    private static final String PUBLIC_IP_ADDRESS = "public_ip_address";
	
	/**
	 * Static, so the last setListener call applies to every Delegate; a null listener simply turns
	 * the callbacks off.
	 */
	private static DelegateListener listener = null;

	public static void setListener(DelegateListener listener) {
		Delegate.listener = listener;
	}

	public Delegate(final PelmeVexService context) {
		this.ready = false;
		this.context= context;
        this.orientation = Orientation.PORTRAIT;
        this.socialVars = new HashMap();
	}
	
	public JSDelegate getThat() {
		return that;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * The JS delegate is started before the ready flag is set and before the listener is told, so
	 * a listener that reacts to readiness sees a delegate that has already started.
	 */
	public void ready() {
        Loggy.delegate("ready()");
        that.start();
        ready = true;
		if (null != listener) {
			listener.onDelegateReady(this);
		}
	}

	public void close() {
        Loggy.delegate("close()");
        // Closing is reported to the service as an "ad-closed" notification with an empty Bundle
        // instead of being handled here.
        context.notify("ad-closed", new Bundle());
	}

	/**
	 * Each call replaces the previously held player; the listener is told only after the new
	 * Player exists.
	 */
	public Player _newPlayer(String playerId) {
		Loggy.delegate("newPlayer(" + playerId + ")");
        player = new Player(context, playerId);
        if (null != listener) {
            listener.onNewPlayer(playerId);
        }
		return player;
	}
	
	public Player getPlayer() {
		return player;
	}
	
	public Context getContext() {
		Loggy.delegate("getContext()");
		return context;
	}

    /**
     * Returns the Settings.Secure ANDROID_ID value for this device.
     */
    private String getWiFiMacAddress() {
        return Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

	/**
     * @return system name (SDK level), system version, device id and model;
     * large screens get an "iPad " prefix on the model
     */
    public HashMap<String, String> getSystemInfo() {

		HashMap<String, String> infoMap = new HashMap<String, String>();

        // The API level is stored as a decimal string, so level 28 becomes "28".
        infoMap.put(SYSTEM_NAME_KEY, "" + Build.VERSION.SDK_INT);
        infoMap.put(SYSTEM_VERSION_KEY, Build.VERSION.RELEASE);
        infoMap.put(UID_KEY, this.getWiFiMacAddress());

        // Masking keeps only the screen size bits; large and xlarge both compare at or above
        // SCREENLAYOUT_SIZE_LARGE and get the prefixed model, while small and normal keep the
        // plain model.
        int screen = (this.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ;
        if (screen >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            infoMap.put(MODEL_KEY, "iPad " + Build.MODEL);
        } else {
            infoMap.put(MODEL_KEY, Build.MODEL);
        }

		return infoMap;
	}
    
    /**
     * @return session, app and device details keyed for the JS side
     */
	public HashMap<String, String> getSession() {
		Loggy.delegate("getSession()");
		HashMap<String, String> sessionMap = new HashMap<String, String>();
        sessionMap.put(UDID_KEY, PelmeVexService.getDeviceId_2());
        sessionMap.put(SID_KEY, PelmeVexService.getSessionId());
        sessionMap.put(APPID_KEY, PelmeVexService.getAppId());
		sessionMap.put(BUNDLE_KEY, PelmeVexService.getAppBundle());
        // Non-string values are turned into strings by concatenation, so a null public IP address
        // is stored as the text "null", while a null carrier is stored as a real null.
        sessionMap.put(OPTOUT_KEY, "" + PelmeVexService.getAdTrackingOptOutFlag());
        sessionMap.put(LAT_KEY, "" + PelmeVexService.getLatitude());
        sessionMap.put(LONG_KEY, "" + PelmeVexService.getLongitude());
        sessionMap.put(CARRIER_KEY, PelmeVexService.getCarrier());
        sessionMap.put(MODEL_KEY, android.os.Build.MODEL);
        sessionMap.put(MANU_KEY, android.os.Build.MANUFACTURER);
        sessionMap.put(OSVER_KEY, android.os.Build.VERSION.RELEASE);
        sessionMap.put(SDKVER_KEY, "1.8.0");
        sessionMap.put(VIBRATE_KEY, "" + PelmeVexService.canVibrate());
        sessionMap.put(CAMERA_KEY, "" + PelmeVexService.canTakePhoto());
        sessionMap.put(CALENDAR_KEY, "" + PelmeVexService.canWriteCalendar());
        sessionMap.put(PUBLIC_IP_ADDRESS, "" + PelmeVexService.getPublicIpAddress());
		Loggy.delegate("sessionMap: " + sessionMap);
		return sessionMap;
	}

    /**
     * Sets the social variables handed out by getSocialVars().
     *
     * @param hash
     */
    public void setSocialVars(HashMap<String,String> hash) {
        // The given map is stored by reference, not copied, and a null is later returned as is by
        // getSocialVars.
        this.socialVars = hash;
    }

    public HashMap<String, String> getSocialVars() {
        Loggy.delegate("getMbrixVars()");
        return this.socialVars;
    }

    public boolean twitterCanTweet() {
        Loggy.delegate("twitterCanTweet()");
        // Always reports true, without checking any account or app.
        return true;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

	/**
	 * @return orientation
	 */
	public int getOrientation() {
		Loggy.delegate("getOrientation");
		// orientation starts as PORTRAIT and must not be set to null, since getValue is called on
		// it here.
		return orientation.getValue();
		
	}
	
	public void openURL(String url) {
		Loggy.delegate("openUrl(" + url + ")");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that is not
        // an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        this.context.startActivity(intent);
	}

    public void rewardConfirmation() {
        Loggy.delegate("rewardConfirmation()");
        if(null != listener) {
            listener.onRewardConfirmation();
        }
    }

    /**
     * Keys missing from data become null arguments; a missing trg, cr_id or transaction makes
     * appendAttributionData return false, and data itself must not be null because it is logged
     * first.
     */
    public boolean attribution(HashMap<String, String> data){
        Loggy.delegate("attribution(" + data.toString() + ")");
        String appId = data.get("trg");
        String transaction = data.get("transaction");

        String cr_id = data.get("cr_id");
        String li_id = data.get("li_id");
        String or_id = data.get("or_id");
        String cu_zero = data.get("cu0");
        String cu_one = data.get("cu1");
        String cu_two = data.get("cu2");
        String cu_three = data.get("cu3");

        return new Attribution().appendAttributionData(appId, cr_id, transaction, li_id, or_id, cu_zero, cu_one, cu_two, cu_three);
    }

}

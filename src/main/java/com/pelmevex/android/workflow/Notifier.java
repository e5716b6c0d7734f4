package com.pelmevex.android.workflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.mdos.local.Utils;
import com.pelmevex.android.trackers.TrackerManager;

/**
 * Singleton that posts tracker events and sends local broadcasts. Each broadcast's action is the
 * event name, such as "ad-did-load" or "ad-did-fail".
 */
public class Notifier {
	private static final Notifier instance = new Notifier();

	private Notifier() {}
	
	public final static Notifier getInstance() {
		return instance;
	}
	
	/**
	 * Sends nothing when no SD card is present. context is not used.
	 */
	public void loadHtml(Context context , AdState stateToNotifyOf ) {
		if (Utils.isSdCardPresent()) {
			notifyLoaded(stateToNotifyOf, true);
		}
	}

	/**
	 * The load broadcast always goes through the service instance. The bundle carries the local
	 * url and the zone.
	 */
	public void notifyLoaded(AdState stateToNotifyOf, boolean isOnAdready ) {
    
		if (isOnAdready) {
			TrackerManager.getInstance().postEvent("OnAdReady",
					stateToNotifyOf.getType(), stateToNotifyOf);
		}

		Bundle b = new Bundle();
		b.putString("url", stateToNotifyOf.getLocalUrl());
		b.putString("adunit", stateToNotifyOf.getZone());
		notify(PelmeVexService.instance, "ad-did-load", b);
	}
	
	public synchronized void notifyFailed(Context context, AdState firstAdState) {
		TrackerManager.getInstance().postEvent("OnAdUnavailable",
				firstAdState.getType(), firstAdState);
		
		Bundle b = new Bundle();
		b.putString("adunit", firstAdState.getZone());
		notify(context, "ad-did-fail", b);
	}
	
	public void notifyRewardConfirmation(Context context, AdState stateToNotifyOf) {
		TrackerManager.getInstance().postEvent("OnAdRewarded",
				stateToNotifyOf.getType(), stateToNotifyOf);
				
		Bundle b = new Bundle();
		b.putString("adunit", stateToNotifyOf.getZone());
		notify(context, "reward-confirmation", b);
	}
	
	public void notifyClosed(Context context, AdState stateToNotifyOf) {
		TrackerManager.getInstance().postEvent("OnAdClosed",
				stateToNotifyOf.getType(), stateToNotifyOf);
		
		Bundle b = new Bundle();
		b.putString("adunit", stateToNotifyOf.getZone());		
		notify(context, "ad-closed", b);
	}
	
	/**
	 * Posts no tracker event. The action string contains a space: "ad shown".
	 */
	public void notifyAdShown(Context context, AdState stateToNotifyOf) {
		Bundle b = new Bundle();
		b.putString("adunit", stateToNotifyOf.getZone());
		notify(context, "ad shown", b);
	}
	
	/**
	 * LocalBroadcastManager delivers only inside this process. The extras are copied into the
	 * intent.
	 */
	public void notify(Context context, String intentCategoryName, Bundle extras) {
	    LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
	    Intent i = new Intent(intentCategoryName);
	    i.putExtras(extras);
	    lbm.sendBroadcast(i);
	}
}

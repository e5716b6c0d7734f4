// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): the app-facing facade over PelmeVexService.
package com.pelmevex.android.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.pelmevex.android.service.AdViewGroup;
import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.workflow.AdLoadRequestEvent;
import com.pelmevex.android.workflow.AdState;

import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the service through its start actions and hears it through its local broadcasts,
 * which name the zone in the "adunit" extra.
 */
public class PelmevexAPI {
	private static final PelmevexAPI instance = new PelmevexAPI();
	private static volatile boolean debug;

	private volatile IAdEventsListener listener;
	private Context context;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			IAdEventsListener l = listener;
			String action = intent.getAction();
			if (l == null || action == null) {
				return;
			}
			String zone = intent.getStringExtra("adunit");
			if ("engine-started".equals(action)) {
				l.onStarted(zone);
			} else if ("ad-did-load".equals(action)) {
				l.onAdReady(zone);
			} else if ("ad-did-fail".equals(action)) {
				l.onAdUnavailable(zone);
			} else if ("ad shown".equals(action)) {
				l.onAdShown(zone);
			} else if ("ad-closed".equals(action)) {
				l.onAdClosed(zone);
			} else if ("reward-confirmation".equals(action)) {
				l.onAdRewardConfirmation(zone);
			}
		}
	};

	public static PelmevexAPI getInstance() {
		return instance;
	}

	public static void setDebug(boolean enabled) {
		debug = enabled;
	}

	/**
	 * Starts the service against the ad server at baseUrl; the listener hears onStarted once the
	 * engine runs.
	 */
	public synchronized void initialize(Activity activity, String baseUrl, String appId, IAdEventsListener adEventsListener) {
		listener = adEventsListener;
		if (context == null) {
			context = activity.getApplicationContext();
			PelmeVexService.setLoadedContext(context);
			IntentFilter filter = new IntentFilter();
			filter.addAction("engine-started");
			filter.addAction("ad-did-load");
			filter.addAction("ad-did-fail");
			filter.addAction("ad shown");
			filter.addAction("ad-closed");
			filter.addAction("reward-confirmation");
			LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
		}
		Bundle init = new Bundle();
		init.putString("server-url", baseUrl);
		init.putString("app-id", appId);
		init.putBoolean("loggy", debug);
		PelmeVexService.action(context, "device-init", init);
		PelmeVexService.action(context, "engine-start");
	}

	public void load(Activity activity, String zone, HashMap<String, String> parameters) {
		Bundle request = new Bundle();
		if (parameters != null) {
			for (Map.Entry<String, String> e : parameters.entrySet()) {
				request.putString(e.getKey(), e.getValue());
			}
		}
		request.putString(AdLoadRequestEvent.ZONE, zone);
		PelmeVexService.action(activity, "init-ad", request);
	}

	/**
	 * Shows the zone's loaded ad over the activity's content; without one the listener hears
	 * onAdUnavailable.
	 */
	public void show(Activity activity, String zone) {
		AdState state = PelmeVexService.getByZone(zone);
		if (activity == null || state == null || !state.isLoaded()) {
			IAdEventsListener l = listener;
			if (l != null) {
				l.onAdUnavailable(zone);
			}
			return;
		}
		new AdViewGroup(activity, (ViewGroup) activity.findViewById(android.R.id.content), zone, new Handler(Looper.getMainLooper()));
	}

	public void onResume(Activity activity) {
		PelmeVexService.action(activity, "app-resumed");
	}

	public void onPause(Activity activity) {
		PelmeVexService.action(activity, "app-paused");
	}
}

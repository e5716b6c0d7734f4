// Stand-in for the Vungle SDK entry point (outside SDK, not rebuilt): no ad server, so no ad is ever playable.
package com.vungle.publisher;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VunglePub {
    private static final VunglePub instance = new VunglePub();

    private final AdConfig globalAdConfig = new AdConfig();
    private final List<EventListener> eventListeners = new ArrayList<EventListener>();
    private String appId;

    public static VunglePub getInstance() {
        return instance;
    }

    public synchronized boolean init(Context context, String id) {
        if (context == null || id == null || id.length() == 0) {
            return false;
        }
        appId = id;
        return true;
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    public synchronized void setEventListeners(EventListener... listeners) {
        eventListeners.clear();
        eventListeners.addAll(Arrays.asList(listeners));
    }

    public boolean isAdPlayable() {
        return false;
    }

    /**
     * Nothing was downloaded, so every listener hears that no ad is available.
     */
    public void playAd() {
        List<EventListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<EventListener>(eventListeners);
        }
        for (EventListener listener : listeners) {
            listener.onAdUnavailable("No cached or streaming ad available");
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }
}

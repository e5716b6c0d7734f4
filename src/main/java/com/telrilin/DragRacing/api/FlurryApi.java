package com.telrilin.DragRacing.api;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.Map;

/**
 * The game's door to Flurry analytics. The api key comes from the manifest meta-data
 * "flurry_api_key" (copied into the system properties at start); without one nothing is started.
 */
public class FlurryApi {

    public FlurryApi(Context context) {
        String apiKey = System.getProperty("flurry_api_key");
        if (apiKey != null && apiKey.length() > 0) {
            FlurryAgent.init(context, apiKey);
        }
    }

    public void onEvent(String eventId) {
        FlurryAgent.logEvent(eventId);
    }

    public void onEvent(String eventId, Map<String, String> parameters) {
        if (parameters == null) {
            FlurryAgent.logEvent(eventId);
        } else {
            FlurryAgent.logEvent(eventId, parameters);
        }
    }

    public void logEvent(String eventId) {
        onEvent(eventId);
    }

    public void onError(String errorId, String message, String errorClass) {
        FlurryAgent.onError(errorId, message, errorClass);
    }
}

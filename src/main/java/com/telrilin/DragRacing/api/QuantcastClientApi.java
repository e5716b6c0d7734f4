package com.telrilin.DragRacing.api;

import android.app.Activity;

import com.quantcast.measurement.service.QuantcastClient;

/**
 * Quantcast audience measurement. The session starts with the api key from the manifest
 * meta-data "quantcast_api_key"; labels mark the player for audience segments (first purchase,
 * purchaser of a SKU).
 */
public class QuantcastClientApi {
    private final boolean started;

    public QuantcastClientApi(Activity activity) {
        String apiKey = System.getProperty("quantcast_api_key");
        started = apiKey != null && apiKey.length() > 0;
        if (started) {
            QuantcastClient.activityStart(activity, apiKey, null, null);
        }
    }

    public void setAppLabels(String label) {
        if (!started) return;
        QuantcastClient.logEvent("app_label", new String[]{label});
    }
}

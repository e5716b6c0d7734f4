// Stands in for the Quantcast measurement SDK's client: it keeps the session and labels it is given and sends nothing.
package com.quantcast.measurement.service;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuantcastClient {
    private static String apiKey;
    private static final List<String> labels = new ArrayList<String>();

    public static synchronized void activityStart(Activity activity, String key, String userId, String[] appLabels) {
        apiKey = key;
        if (appLabels != null) labels.addAll(Arrays.asList(appLabels));
    }

    public static synchronized void logEvent(String name, String[] eventLabels) {
        if (eventLabels != null) labels.addAll(Arrays.asList(eventLabels));
    }
}

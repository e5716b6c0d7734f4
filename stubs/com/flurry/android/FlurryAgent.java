// Stands in for the Flurry analytics agent: it accepts events and sends nothing.
package com.flurry.android;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void logEvent(String eventId) {
    }
}

// Stand-in for part of the evvavo ad SDK (outside SDK, not rebuilt): the device's last known position.
package com.evvavo.sdk.android.utils;

public class VisitorDetectedLocation {
    public Double lat;
    public Double lon;

    public VisitorDetectedLocation(Double lat, Double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    /**
     * Copies source; a null source gives no position.
     */
    public VisitorDetectedLocation(VisitorDetectedLocation source) {
        if (source != null) {
            lat = source.lat;
            lon = source.lon;
        }
    }
}

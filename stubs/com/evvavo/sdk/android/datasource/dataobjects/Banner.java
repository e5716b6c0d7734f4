// Stand-in for part of the evvavo ad SDK (outside SDK, not rebuilt): the SDK's own banner in a banner response.
package com.evvavo.sdk.android.datasource.dataobjects;

public class Banner {
    private String html;
    private int refreshInterval;

    /**
     * The creative's markup; for a video deal, the video's url.
     */
    public String getHtml() {
        return html;
    }

    /**
     * Seconds until the next banner; 0 or less means no automatic refresh.
     */
    public int getRefreshInterval() {
        return refreshInterval;
    }
}

// Stand-in for part of the evvavo ad SDK (outside SDK, not rebuilt): the video deal part of a banner response.
package com.evvavo.sdk.android.datasource.dataobjects;

public class VideoBannerInfo {
    private String network;
    private String htmlCode;

    public String getNetwork() {
        return network;
    }

    /**
     * The end screen shown after the video.
     */
    public String getHtmlCode() {
        return htmlCode;
    }
}

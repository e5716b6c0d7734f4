// Stand-in for part of the evvavo ad SDK (outside SDK, not rebuilt): one outside ad network to try, from a banner response.
package com.evvavo.sdk.android.datasource.dataobjects;

import java.util.HashMap;
import java.util.Map;

public class ExternalBannerInfo {
    private String network;
    private int refreshInterval;
    private Map<String, Object> networkSettings = new HashMap<String, Object>();

    public String getNetwork() {
        return network;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    /**
     * The network's own keys, such as its app id.
     */
    public Map<String, Object> getNetworkSettings() {
        return networkSettings;
    }
}

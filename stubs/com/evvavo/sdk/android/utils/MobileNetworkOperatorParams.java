// Stand-in for part of the evvavo ad SDK (outside SDK, not rebuilt): the mobile operator's codes and name.
package com.evvavo.sdk.android.utils;

public class MobileNetworkOperatorParams {
    public String mcc;
    public String mnc;
    public String name;

    public MobileNetworkOperatorParams(String mcc, String mnc, String name) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.name = name;
    }

    /**
     * Copies source; a null source gives empty fields.
     */
    public MobileNetworkOperatorParams(MobileNetworkOperatorParams source) {
        if (source != null) {
            mcc = source.mcc;
            mnc = source.mnc;
            name = source.name;
        }
    }
}

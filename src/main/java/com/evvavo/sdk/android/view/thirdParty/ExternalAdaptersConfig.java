/*
 * Returns a new list of the ad network names that have adapter support, which holds only
 * chartboost; the private constructor prevents instances.
 */
package com.evvavo.sdk.android.view.thirdParty;

import java.util.ArrayList;
import java.util.List;

public class ExternalAdaptersConfig {

    public static List getSupportedAdapters() {
        List<String> list = new ArrayList<>();
        list.add("chartboost");
        return list;
    }

    private ExternalAdaptersConfig() {
    }
}

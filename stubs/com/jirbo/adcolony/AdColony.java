// Stands in for the older AdColony SDK's activity lifecycle calls; it shows no ads.
package com.jirbo.adcolony;

import android.app.Activity;

public final class AdColony {
    private AdColony() {
    }

    public static void pause() {
    }

    public static void resume(Activity activity) {
    }
}

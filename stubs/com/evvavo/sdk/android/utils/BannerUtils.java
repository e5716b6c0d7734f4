// Stand-in for part of the evvavo ad SDK (outside SDK, not rebuilt): opens a banner's link outside the app.
package com.evvavo.sdk.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.evvavo.sdk.android.AdsLogger;

public class BannerUtils {
    public static void openBannerLink(String url, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AdsLogger.error("No application can open " + url, e);
        }
    }
}

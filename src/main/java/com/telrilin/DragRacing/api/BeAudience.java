package com.telrilin.DragRacing.api;

import android.app.Activity;

/**
 * Audience-measurement hook of BEAUDIENCE builds. The game only has to create it; it holds the
 * activity it was made for and sends nothing on its own.
 */
public class BeAudience {
    private final Activity activity;

    public BeAudience(Activity activity) {
        this.activity = activity;
    }
}

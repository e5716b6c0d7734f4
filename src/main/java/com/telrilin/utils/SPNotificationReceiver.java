package com.telrilin.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telrilin.engine.game.starterpack.StarterPackManager;

/**
 * Shows the starter pack notification when a broadcast is received.
 */
public class SPNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is ignored; only the context is passed on.
        StarterPackManager.sendNotification(context);
    }
}

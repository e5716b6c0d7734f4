/*
 * Answers any received broadcast by posting a fixed daily-bonus notification through the inherited
 * sendDiscountNotification.
 */
package com.telrilin.utils;

import android.content.Context;
import android.content.Intent;

public class ReminderNotificationReceiver extends DiscountBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // TODO translatable text
        sendDiscountNotification(context, "Daily bonus", "You've received 3 tournament tickets! Time to race!", 0L);
    }
}

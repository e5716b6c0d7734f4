/*
 * Base class for receivers: each subclass implements onReceive and calls sendDiscountNotification,
 * which posts an auto-cancelling notification that opens MainMenu when tapped.
 */
package com.telrilin.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.menus.MainMenu;

public abstract class DiscountBroadcastReceiver extends BroadcastReceiver {

  protected void sendDiscountNotification(final Context context, final String title, final String text, final long timeout) {
    final Intent notificationIntent = new Intent(context, MainMenu.class);
    // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent across calls.
    final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
        PendingIntent.FLAG_UPDATE_CURRENT);

    final NotificationCompat.Builder mBuilder =
        new NotificationCompat.Builder(context)
            .setSmallIcon(R.drawable.icon)
            .setContentTitle(title)
            .setContentText(text);

    mBuilder.setAutoCancel(true);
    mBuilder.setContentIntent(contentIntent);
    // Zero means no time was given. Any other value goes to setWhen as the shown time.
    if (timeout != 0L) {
      mBuilder.setWhen(timeout);
    }

    final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Every notification uses id 0, so a new one replaces one that is still showing.
    mNotificationManager.notify(0, mBuilder.build());

  }

}

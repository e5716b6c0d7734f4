/*
 * Broadcast receiver that posts a localized notification with the daily-task-refreshed title and
 * the daily task text, with no explicit time.
 */
package com.telrilin.utils;

import android.content.Context;
import android.content.Intent;

import com.telrilin.DragRacing.R;

//Notification about new daily task
public class DailyTaskNotification extends DiscountBroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    sendDiscountNotification(context, context.getString(R.string.TXT_DAILY_TASK_REFRESHED),
        context.getString(R.string.TXT_DAILY_TASK_NOTIFICATION), 0L);
  }
}

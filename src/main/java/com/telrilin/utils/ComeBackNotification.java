/*
 * Broadcast receiver that posts a localized notification with the daily-task-refreshed title and
 * the come-back text, with no explicit time.
 */
package com.telrilin.utils;

import android.content.Context;
import android.content.Intent;

import com.telrilin.DragRacing.R;

//Notification for returned user
public class ComeBackNotification  extends DiscountBroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    sendDiscountNotification(context, context.getString(R.string.TXT_DAILY_TASK_REFRESHED),
		context.getString(R.string.TXT_COME_BACK_PUSH), 0L);
  }
}

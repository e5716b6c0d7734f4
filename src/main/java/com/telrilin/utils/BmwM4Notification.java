/*
 * Broadcast receiver that posts a fixed English promotion through the shared helper when it is
 * triggered, with no explicit time.
 */
package com.telrilin.utils;

import android.content.Context;
import android.content.Intent;

public class BmwM4Notification  extends DiscountBroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    sendDiscountNotification(context, "New car is available for free", "Only 2 days left to get BMW M4!", 0L);
  }
}

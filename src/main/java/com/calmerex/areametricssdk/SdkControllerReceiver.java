/*
 * Broadcast receiver that asks its SdkController to refresh on every broadcast received, but only
 * while that controller reports itself active.
 */
package com.calmerex.areametricssdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SdkControllerReceiver extends BroadcastReceiver {
	final SdkController controller;

	SdkControllerReceiver(final SdkController controller) {
		this.controller = controller;
	}
	
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		if (this.controller.isActive()) {
			this.controller.refresh();
		}
	}
}

/*
 * Always reports that no restore data is set; the user-info request and the mail-and-PIN setter do
 * nothing, and the callback is never invoked.
 */
package com.telrilin.dragracingtrucks.api.GooglePlayServiceApi;

import cm.common.util.Callable;

public class NetworkApi {
	public boolean isRestoreDataSet() {
		return false;
	}
	public void requestUserInfo(Callable.CP<String> callback) {
	}
	public void setRestoreMailAndPin(String mail, String pin)  {
	}
}

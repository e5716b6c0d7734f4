/*
 * Fetches the server time in seconds on a background thread (or uses the device clock when
 * offline) and passes it to the callback in milliseconds.
 */
package com.telrilin.engine.daily.tasks;

import android.os.AsyncTask;

import cm.common.gdx.app.App;

import com.telrilin.utils.PlatformConfigurator;
import com.mastercode.dragracing.DragRacingAPI;
import com.mastercode.dragracing.exceptions.RequestException;

public class DailyTaskServerTime extends AsyncTask<Void, Void, Long> {

	long serverTime;
	OnServerTimeReceive callback;

	public DailyTaskServerTime(OnServerTimeReceive callback) {
		super();

		this.callback = callback;
	}

	@Override
	protected Long doInBackground(Void... arg0) {
		if (App.get(PlatformConfigurator.class).isOfflineMode()) {
			return System.currentTimeMillis() / 1000;
		} else {
			try {
				serverTime = DragRacingAPI.GameGeneral.receiveServerTime();
			} catch (RequestException e) {
				// A failed request yields 0, so the callback receives 0.
				serverTime = 0;
				e.printStackTrace();
			}

			return serverTime;
		}
	}

	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		if (callback != null) {
			// Runs on the main thread; the seconds are turned into milliseconds, e.g. 1,700
			// becomes 1,700,000.
			callback.onReceiveServerTime(result * 1000);
		}
	}

	public static interface OnServerTimeReceive {
		abstract void onReceiveServerTime(long serverTime);
	}
}

/*
 * Routes messages to Gdx.app under one tag, filtered by the application's log level. String.format
 * runs even when the level drops the message, so debug callers can guard costly calls with
 * isDebugEnabled.
 */
package cm.common.gdx;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

public class Log {

	private static final String TAG = "AppLog";
	
	public static boolean isDebugEnabled() {
		return Gdx.app.getLogLevel() >= Application.LOG_DEBUG;
	}	
	
	public static boolean isInfoEnabled() {
		return Gdx.app.getLogLevel() >= Application.LOG_INFO;
	}	
	
	public static void debug(final String text, final Object... args) {
		Gdx.app.debug(TAG, String.format(text, args));
	}

	public static void info(final String text, final Object... args) {
		Gdx.app.log(TAG, String.format(text, args));
	}

	public static void error(final String text, final Object... args) {
		Gdx.app.error(TAG, String.format(text, args));
	}

	public static void setLogLevel(final int logLevel) {
		Gdx.app.setLogLevel(logLevel);
	}
}

/*
 * Static accessors read application and device settings from JVM system properties, supplying
 * defaults for some keys. Getters without a default return null when their key is unset. The last
 * three digits of versionCode are read as a resolution code and the rest as the plain version. The
 * platform checks compare Gdx.app.getType(), so they need Gdx.app to be set first.
 */
package cm.common.gdx;

import cm.common.util.impl.MixedInt;
import cm.common.util.lang.LangHelper;
import cm.common.util.lang.StringHelper;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

public class AppSettings {

	public static final String DEVICE_ID = "deviceId";
	public static final String DEVICE_IMEI = "deviceIMEI";
	public static final String DEVICE_MODEL = "deviceModel";
	public static final String DEVICE_SOFTWARE = "deviceSoftware";

	public static final String PACKAGE_NAME = "packageName";
	public static final String COUNTRY_CODE = "countryCode";
	public static final String LOCALE_CODE = "localeCode";
	public static final String LOCALE_FULL_CODE = "localeFullCode";

	public static final String DEBUG = "debug";
	public static final String SCREEN_SHOW_MODE = "screenShotMode";
	public static final String PORTRAIT_MODE = "portraitMode";
	public static final String WIDTH = "viewportWidth";
	public static final String HEIGHT = "viewportHeight";

	public static final String VERSION_CODE = "versionCode";
	public static final String VERSION_NAME = "versionName";

	public static final String deviceId() {
		return System.getProperty(DEVICE_ID);
	}

	public static final String deviceIMEI() {
		return System.getProperty(DEVICE_IMEI);
	}

	public static final String packageName() {
		return System.getProperty(PACKAGE_NAME);
	}

	public static final String countryCode() {
		return System.getProperty(COUNTRY_CODE);
	}

	public static final String localeCode() {
		return System.getProperty(LOCALE_CODE);
	}

	public static final String localeFullCode() {
		return System.getProperty(LOCALE_FULL_CODE);
	}

	public static final boolean isDebug() {
		// Boolean.valueOf(String) returns false for null or any text other than true, ignoring
		// case, so nvl never receives null here.
		return LangHelper.nvl(Boolean.valueOf(System.getProperty(DEBUG)), false);
	}

	public static final boolean isScreenshotMode() {
		return Boolean.valueOf(System.getProperty(SCREEN_SHOW_MODE, "false"));
	}

	public static final boolean isPortraitMode() {
		return Boolean.valueOf(System.getProperty(PORTRAIT_MODE, "false"));
	}

	public static final int width() {
		// Unlike versionCode, a non-numeric value here throws NumberFormatException instead of
		// falling back to the default.
		return Integer.valueOf(System.getProperty(WIDTH, "800"));
	}

	public static final int height() {
		return Integer.valueOf(System.getProperty(HEIGHT, "480"));
	}

	public static final int versionCode() {
		return StringHelper.parseInt(System.getProperty(VERSION_CODE, "0"), 0);
	}

	public static final int versionCodeWithoutResolution() {
		String s = String.valueOf(System.getProperty(VERSION_CODE, "0"));
		// For example, 1234480 gives 1234 here and 480 from resolutionCode. A value of three
		// digits or fewer is kept whole by both methods.
		if (s.length() > 3) {
			s = s.substring(0, s.length() - 3);
		}
		return StringHelper.parseInt(s, 0);
	}

	public static final int resolutionCode() {
		String s = String.valueOf(System.getProperty(VERSION_CODE, "0"));
		if (s.length() > 3) {
			s = s.substring(s.length() - 3, s.length());
		}
		return StringHelper.parseInt(s, 0);
	}

	public static final String versionName() {
		return System.getProperty(VERSION_NAME, "");
	}

	public static final boolean snapshot() {
		return versionName().contains("-SNAPSHOT");
	}

	public static boolean isProduction() {
		// The property under key v is read from the Properties map directly because it holds a
		// MixedInt object rather than a string. Any other object type there throws
		// ClassCastException, and only a positive value counts as production.
		MixedInt signal = (MixedInt) System.getProperties().get("v");
		if (signal != null) {
			int v = signal.getValue();
			if (v != Integer.MIN_VALUE && v > 0) {
				return true;
			}
		}
		return false;
	}

	public static boolean desktop() {
		return Gdx.app.getType() == Application.ApplicationType.Desktop;
	}

	public static boolean android() {
		return Gdx.app.getType() == Application.ApplicationType.Android;
	}

	public static boolean ios() {
		return Gdx.app.getType() == Application.ApplicationType.iOS;
	}

	public static final String deviceModel() {
		return System.getProperty(DEVICE_MODEL);
	}

	public static final String deviceSoftware() {
		return System.getProperty(DEVICE_SOFTWARE);
	}
}

package cm.common.util.system;

import cm.common.util.io.IOHelper;
import cm.common.util.lang.LangHelper;
import cm.common.util.lang.StringHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;

public class SystemHelper {

	/**
	 * With override false, only keys whose system property is currently null are set, so values
	 * given on the command line win.
	 */
	public static void setSystemProperties(Properties systemProperties, boolean override) {
		for(Object key : systemProperties.keySet()) {
			if(override || System.getProperty((String) key) == null)
			System.setProperty((String) key, systemProperties.getProperty((String) key));
		}
	}

	public static void setSystemProperties(String systemPropertiesFile, boolean override) throws IOException {
		setSystemProperties(IOHelper.getResourceProperties(systemPropertiesFile), override);
	}

	public static String getClasspath() {
		return System.getProperty("java.class.path", ".");
	}

	public static String getUserDir() {
		return System.getProperty("user.dir");
	}

	public static void out(String text) {
		System.out.println(text);
	}

	/**
	 * Reads the raw Properties map rather than getProperty, so non-string values stored by
	 * setProperty come back. The cast to T is unchecked and fails only where the caller uses the
	 * value.
	 */
	public static <T> T getProperty(String key, T defaultValue) {
		return LangHelper.cast(LangHelper.nvl(System.getProperties().get(key), defaultValue));
	}

	public static <T> T getProperty(String key) {
		return getProperty(key, null);
	}

	public static <T> void setProperty(String key, T value) {
		System.getProperties().put(key, value);
	}

	public static boolean injectSystemProperties(String resourceName, boolean deobfuscate) {
		boolean result = false;

		try {
			String config = IOHelper.getResourceString(resourceName);
			if(deobfuscate) {
				config = StringHelper.deobfuscate(config);
			}
			Properties sysProperties = new Properties();
			// Properties.load on a stream reads ISO-8859-1 bytes, so encoding with the same
			// charset keeps characters in that range unchanged.
			sysProperties.load(new ByteArrayInputStream(config.getBytes("ISO-8859-1")));
			IOHelper.setSystemProperties(sysProperties, false);
			result = true;
		}
		catch (Exception ignored) { }

		return result;
	}
}

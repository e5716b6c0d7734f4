/*
 * Converts device data between Java objects and JSON, and all its methods are static and keep no
 * state. serialize(DeviceInfo) builds a Gson JsonWriter and passes it through
 * serializeToJsonWriter and serialize(writer, future) to serializeBody, producing
 * {"sdkVersion":...,"device":{...}}. Dynamic info takes a similar path through
 * serializeDynamicDeviceInfo. Application lists travel as org.json arrays of package-name strings.
 */
package com.evvavo.sdk.android.device;

import com.evvavo.sdk.android.utils.DeviceUtils;
import com.evvavo.sdk.android.utils.MobileNetworkOperatorParams;
import com.evvavo.sdk.android.utils.VisitorDetectedLocation;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class DeviceInfoSerializer {

	/**
	 * optString and optInt turn missing keys into "" or 0. Country and locale are not read and
	 * stay null, and a null json yields a Device with its defaults.
	 */
	public static DeviceInfo.Device parseDevice(JSONObject json) {
		DeviceInfo.Device device = new DeviceInfo.Device();

		if (json != null) {
			device.vendor = json.optString("vendor");
			device.model = json.optString("model");
			device.platform = json.optString("platform");
			device.osVersion = json.optString("osVersion");
			device.width = json.optInt("width");
			device.height = json.optInt("height");
			device.useragent = json.optString("userAgent");
		}

		return device;
	}

	/**
	 * An absent "package" key becomes "", and null is returned only for a null json.
	 */
	public static ApplicationInfo parseApplication(JSONObject json) {
		if (json != null) {
			String packageName = json.optString("package");

			return new ApplicationInfo(packageName);
		}

		return null;
	}

	/**
	 * Writes {"lat":...,"lon":...}, but writes nothing when either argument is null, so a caller
	 * that has already written a name must check first.
	 */
	public static void serializeVisitorDetectedLocation(JsonWriter writer, VisitorDetectedLocation visitorInfo) throws IOException {
		if(writer != null && visitorInfo != null) {
			writer.beginObject();
			writer.name("lat").value(visitorInfo.lat);
			writer.name("lon").value(visitorInfo.lon);
			writer.endObject();
		}
	}
	
	/**
	 * Writes the operator as an object with mcc, mnc and name keys.
	 */
	public static void serializeMobileNetworkOperator(JsonWriter writer, MobileNetworkOperatorParams mobileNetwork) throws IOException {
		if(writer != null && mobileNetwork != null) {
			writer.beginObject();
			writer.name("mcc").value(mobileNetwork.mcc);
			writer.name("mnc").value(mobileNetwork.mnc);
			writer.name("name").value(mobileNetwork.name);
			writer.endObject();
		}
	}

	/**
	 * Writes seven fixed keys, then country and locale only when they are non-null, so codes that
	 * buildDevice rejected are left out rather than written as null.
	 */
	public static void serializeDevice(JsonWriter writer, DeviceInfo.Device device) throws IOException {
		if (writer != null && device != null) {
			writer.beginObject();
			writer.name("vendor").value(device.vendor);
			writer.name("model").value(device.model);
			writer.name("platform").value(device.platform);
			writer.name("osVersion").value(device.osVersion);
			writer.name("userAgent").value(device.useragent);
			writer.name("width").value(device.width);
			writer.name("height").value(device.height);
			if(device.country != null) writer.name("country").value(device.country);
			if(device.locale != null) writer.name("locale").value(device.locale);
			writer.endObject();
		}
	}

	/**
	 * Writes bare name/value pairs without opening or closing an object, so it must run inside an
	 * object the caller has begun, as serialize(writer, future) does.
	 */
	public static void serializeBody(JsonWriter writer, DeviceInfo future) throws IOException {
			if (writer != null && future != null) {
				writer.name("sdkVersion"); writer.value("1.9.9");
				writer.name("device"); serializeDevice(writer, future.device);
			}
		}

		public static void serialize(JsonWriter writer, DeviceInfo future) throws IOException {
			if (writer != null && future != null) {
				writer.beginObject();
				serializeBody(writer, future);
				writer.endObject();
			}
		}
		
		/**
		 * HTML-safe mode escapes characters such as < and & as unicode escapes. Returns null for a
		 * null future.
		 */
		public static String serialize(DeviceInfo future) throws IOException {
		if (future != null) {
			StringWriter stringWriter = new StringWriter();
			JsonWriter writer = new JsonWriter(stringWriter);
			writer.setHtmlSafe(true);
			serializeToJsonWriter(future, writer);
			return stringWriter.toString();
		}
		return null;
	}

	public static void serializeToJsonWriter(DeviceInfo future, JsonWriter writer) throws IOException {
		if (writer != null && future != null) {
			serialize(writer, future);
		}
	}

	// Application list
	public static List<ApplicationInfo> parseAppList(String json) {
		// Expects an array of strings such as ["com.a","com.b"]. On a JSONException the trace is
		// printed and the items added so far are returned, which is an empty list when the text is
		// not an array.
		List<ApplicationInfo> list = new ArrayList<ApplicationInfo>();

		if (json != null) {
			try {
				JSONArray arr = new JSONArray(json);
				for (int i = 0; i < arr.length(); i++) {
					String appStr = arr.getString(i);

					list.add(new ApplicationInfo(appStr));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return list;
	}

	/**
	 * Writes the package names as the string array that parseAppList reads. An empty list gives
	 * "[]" and a null list gives null.
	 */
	public static String serializeAppList(List<ApplicationInfo> list) {
		JSONStringer stringer = new JSONStringer();

		if (list != null) {
			try {
				stringer.array();
				for (ApplicationInfo m : list) {
					stringer.value(m.packageName);
				}
				stringer.endArray();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return stringer.toString();
		}

		return null;
	}

	// Dynamic device info
	private static String serverNetworkTypeFromNetworkType(DeviceUtils.InternetAccessType networkType) {
		// Maps each enum constant to the server's name, e.g. G3_5 becomes "MOBILE_3_5G", and any
		// constant without a case keeps "UNKNOWN".
		String serverNetworkType = "UNKNOWN";

		switch (networkType) {
			case Wifi:	serverNetworkType = "WIFI"; break;
			case Mobile: serverNetworkType = "MOBILE"; break;
			case Unknown: serverNetworkType = "UNKNOWN"; break;
			case G2: serverNetworkType = "MOBILE_2G"; break;
			case G2_5: serverNetworkType = "MOBILE_2_5G"; break;
			case G3: serverNetworkType = "MOBILE_3G"; break;
			case G3_5: serverNetworkType = "MOBILE_3_5G"; break;
			case G4: serverNetworkType = "MOBILE_4G"; break;
			case Iden: serverNetworkType = "MOBILE_IDEN"; break;
		}

		return serverNetworkType;
	}

	/**
	 * Only Landscape and Portrait have server names, and every other constant yields "UNKNOWN".
	 */
	private static String serverScreenOrientation(DeviceUtils.ScreenOrientation screenOrientation) {
		String serverScreenOrientation = "UNKNOWN";

		switch (screenOrientation) {
			case Landscape: serverScreenOrientation = "LANDSCAPE"; break;
			case Portrait: serverScreenOrientation = "PORTRAIT"; break;
		}

		return serverScreenOrientation;
	}

	/**
	 * Opens its own object. Location is written only when both lat and lon are set, and the
	 * operator only when its name is non-empty. The two enum fields are always written, e.g.
	 * {"internetAccessType":"WIFI","screenOrientation":"PORTRAIT"}.
	 */
	public static void serializeDynamicDeviceInfoToWriter(DynamicDeviceInfo info, JsonWriter writer) throws IOException {
		if (writer != null && info != null) {	
			writer.beginObject();
			
			if (info.visitorDetectedLocation != null && info.visitorDetectedLocation.lat != null && info.visitorDetectedLocation.lon != null) {
				writer.name("visitorDetectedLocation");
				serializeVisitorDetectedLocation(writer, info.visitorDetectedLocation);
			}
					
			writer.name("internetAccessType"); writer.value(DeviceInfoSerializer.serverNetworkTypeFromNetworkType(info.internetAccessType));
			writer.name("screenOrientation"); writer.value(DeviceInfoSerializer.serverScreenOrientation(info.screenOrientation));
			if (info.mobileNetworkOperatorParams != null && info.mobileNetworkOperatorParams.name != null && !"".equals(info.mobileNetworkOperatorParams.name)) {
				writer.name("mobileNetworkOperator");
				serializeMobileNetworkOperator(writer, info.mobileNetworkOperatorParams);
			}

			writer.endObject();
		}
	}

	/**
	 * Uses the same HTML-safe writer setup as serialize(DeviceInfo) and returns the buffered text,
	 * or null for a null info.
	 */
	public static String serializeDynamicDeviceInfo(DynamicDeviceInfo info) throws IOException {
		if (info != null) {
			StringWriter stringWriter = new StringWriter();
			JsonWriter writer = new JsonWriter(stringWriter);
			writer.setHtmlSafe(true);
			serializeDynamicDeviceInfoToWriter(info, writer);
			return stringWriter.toString();
		}

		return null;
	}

}

/*
 * Serializable holder for the static device description: a nested Device value compared over all
 * its fields, and a copy constructor that duplicates another DeviceInfo field by field.
 */
package com.evvavo.sdk.android.device;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
	private static final long serialVersionUID = -8878942660417080450L;
	
	public static class Device implements Serializable {
		public String vendor = "";
		public String model = "";
		public String platform = "";
		public String useragent = "";
		public String osVersion = "";
		public int width;
		public int height;
		public String country;
		public String locale;

		/**
		 * The five string fields start as "" and are compared with equals directly, while country
		 * and locale may be null and are compared null-safely. A non-Device argument falls back to
		 * Object identity.
		 */
		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Device)) return super.equals(o);
			
			Device d = (Device) o;

			return vendor.equals(d.vendor) && 
					model.equals(d.model) &&
					platform.equals(d.platform) &&
					useragent.equals(d.useragent)&&
					osVersion.equals(d.osVersion)&&
					width == d.width &&
					height == d.height &&
					(country == null ? d.country == null : country.equals(d.country)) &&
					(locale == null ? d.locale == null : locale.equals(d.locale));
		}
	}
	
	public Device device = new Device();
	
	public DeviceInfo() {
	}
	
	/**
	 * A null source leaves the defaults in place: empty strings, zero width and height, and null
	 * country and locale.
	 */
	public DeviceInfo(DeviceInfo source) {
		if (source != null) {
			device.vendor = source.device.vendor;
			device.model = source.device.model;
			device.platform = source.device.platform;
			device.useragent = source.device.useragent;
			device.osVersion = source.device.osVersion;
			device.width = source.device.width;
			device.height = source.device.height;
			device.country = source.device.country;
			device.locale = source.device.locale;
		}
	}
}

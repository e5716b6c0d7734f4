/*
 * Holds device state that changes over time, filled by DeviceInfoBuilder.buildDynamic and written
 * by DeviceInfoSerializer. Unset fields default to the Unknown network and Portrait orientation.
 */
package com.evvavo.sdk.android.device;

import com.evvavo.sdk.android.utils.DeviceUtils;
import com.evvavo.sdk.android.utils.MobileNetworkOperatorParams;
import com.evvavo.sdk.android.utils.VisitorDetectedLocation;

public class DynamicDeviceInfo {
	public VisitorDetectedLocation visitorDetectedLocation;
	public DeviceUtils.InternetAccessType internetAccessType = DeviceUtils.InternetAccessType.Unknown;
	public DeviceUtils.ScreenOrientation screenOrientation = DeviceUtils.ScreenOrientation.Portrait;
	/**
	 * Package-private, so only same-package code such as the builder and serializer reads it.
	 */
	MobileNetworkOperatorParams mobileNetworkOperatorParams;

	public DynamicDeviceInfo() {
	}

	/**
	 * Nested objects are rebuilt through their copy constructors, while enum values are shared.
	 */
	public DynamicDeviceInfo(DynamicDeviceInfo info) {
		if (info != null) {
			visitorDetectedLocation = new VisitorDetectedLocation(info.visitorDetectedLocation);
			internetAccessType = info.internetAccessType;
			screenOrientation = info.screenOrientation;
			mobileNetworkOperatorParams = new MobileNetworkOperatorParams(info.mobileNetworkOperatorParams);
		}
	}
}

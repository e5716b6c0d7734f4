// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): one ad load request, read from the "init-ad" extras.
package com.pelmevex.android.workflow;

import android.os.Bundle;

public class AdLoadRequestEvent {
	public static final String ZONE = "zone";

	private final String zone;
	private String code;

	public AdLoadRequestEvent(Bundle parameters) {
		zone = parameters == null ? null : parameters.getString(ZONE);
	}

	public String getZone() {
		return zone;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}

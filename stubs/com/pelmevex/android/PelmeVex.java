// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): its static entry points.
package com.pelmevex.android;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.workflow.AdState;

public class PelmeVex {
	/**
	 * The state of the zone's current ad, or null.
	 */
	public static AdState getAdController(String zone) {
		return PelmeVexService.getByZone(zone);
	}
}

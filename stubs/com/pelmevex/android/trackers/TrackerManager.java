// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): ad event tracking; the metrics server is not part of this build, so events are logged.
package com.pelmevex.android.trackers;

import com.pelmevex.android.service.impl.Loggy;
import com.pelmevex.android.workflow.AdState;

public class TrackerManager {
	private static final TrackerManager instance = new TrackerManager();

	public static TrackerManager getInstance() {
		return instance;
	}

	public void postEvent(String event, String value, AdState state) {
		Loggy.tracker(event + " value=" + value + (state == null ? "" : " zone=" + state.getZone() + " type=" + state.getType()));
	}
}

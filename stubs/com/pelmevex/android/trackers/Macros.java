// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): the macro values filled into tracker urls.
package com.pelmevex.android.trackers;

import com.pelmevex.android.workflow.AdState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Macros {
	private static final Macros instance = new Macros();

	public final Map<String, Object> macros = new ConcurrentHashMap<String, Object>();
	private final Map<String, AdState> stateByZone = new ConcurrentHashMap<String, AdState>();

	public static Macros getInstance() {
		return instance;
	}

	/**
	 * Tracker events of a zone report this state's ids from now on.
	 */
	public void addStateforZone(AdState state) {
		if (state != null && state.getZone() != null) {
			stateByZone.put(state.getZone(), state);
		}
	}
}

// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): makes the state for each ad type.
package com.pelmevex.android.workflow;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.manifest.MediationSource;

public class AdStateFactory {
	private static final AdStateFactory instance = new AdStateFactory();

	public static AdStateFactory getInstance() {
		return instance;
	}

	public AdState createNull(AdLoadRequestEvent request) {
		return register(new NullAdState(request));
	}

	/**
	 * A "default" (house) ad carries its html but has no workflow of its own.
	 */
	public AdState createDefault(AdLoadRequestEvent request) {
		return register(new NullAdState(request));
	}

	/**
	 * A helper state for resolving a VAST url inside another ad; it is not the zone's state.
	 */
	public AdState createVastAdState(AdLoadRequestEvent request) {
		return new VastAdState(request);
	}

	/**
	 * Returns null for a type this SDK has no template for.
	 */
	public AdState create(String type, AdLoadRequestEvent request) {
		if (PelmeVexWorkflow.TYPE.equals(type)) {
			return register(new PelmeVexAdState(request));
		} else if ("pretio".equals(type)) {
			return register(new PretioAdState(request));
		} else if (VastAdState.TYPE.equals(type) || MediationSource.TYPE.equals(type)) {
			return register(new VastAdState(request));
		}
		return null;
	}

	/**
	 * Each new state becomes its zone's state, so the workflow and show find it by zone.
	 */
	private static AdState register(AdState state) {
		PelmeVexService.setAdState(state);
		return state;
	}
}

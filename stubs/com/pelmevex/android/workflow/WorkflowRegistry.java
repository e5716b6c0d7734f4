// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): the workflow for each ad type.
package com.pelmevex.android.workflow;

public class WorkflowRegistry {
	private static final WorkflowRegistry instance = new WorkflowRegistry();

	public static WorkflowRegistry getInstance() {
		return instance;
	}

	/**
	 * A new workflow per call, since workflows keep per-ad state; null for an unknown type.
	 */
	public Workflow retrieve(String type) {
		if (PelmeVexWorkflow.TYPE.equals(type)) {
			return new PelmeVexWorkflow();
		} else if (VastAdState.TYPE.equals(type)) {
			return new VastWorkflow();
		}
		return null;
	}
}

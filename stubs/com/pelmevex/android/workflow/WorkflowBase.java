// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): the common end of every workflow.
package com.pelmevex.android.workflow;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.impl.Loggy;

public abstract class WorkflowBase implements Workflow {
	private final String type;
	private Workflow failureWorkflow;

	protected WorkflowBase(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	@Override
	public void setFailureWorkflow(Workflow failureWorkflow) {
		this.failureWorkflow = failureWorkflow;
	}

	/**
	 * Hands the state to the failure workflow when one is set, else reports it failed.
	 */
	protected void workflowFailed(AdState state, PelmeVexRuntime runtime) {
		Loggy.workflow(type + " workflow failed for zone " + state.getZone());
		if (failureWorkflow != null) {
			try {
				failureWorkflow.process(state, runtime);
				return;
			} catch (Exception e) {
				Loggy.workflow("failure workflow failed", e);
			}
		}
		state.notifyFailed(PelmeVexService.instance);
	}

	protected void workflowHardFailure(AdState state, PelmeVexRuntime runtime, int code, String message) {
		runtime.notifyError(code, message);
		state.notifyFailed(PelmeVexService.instance);
	}

	protected void workflowSucceeded(AdState state, PelmeVexRuntime runtime) {
		Loggy.workflow(type + " workflow succeeded for zone " + state.getZone());
		state.notifyLoaded();
	}
}

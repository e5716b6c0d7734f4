// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): turns a fetched ad into a shown-ready state.
package com.pelmevex.android.workflow;

public interface Workflow {
	AdState process(AdState loadingAdState, PelmeVexRuntime runtime) throws Exception;

	void setFailureWorkflow(Workflow failureWorkflow);
}

// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): what to do after a download set ends.
package com.pelmevex.android.workflow;

public interface Continuation {
	void proceed();
}

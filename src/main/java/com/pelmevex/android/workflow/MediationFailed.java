package com.pelmevex.android.workflow;

/**
 * Implemented by mediation callers and called when no ad was found.
 */
public interface MediationFailed {
  
	// Tell the mediation caller it failed to find an ad 
  void  MediationHasFailed( );
}

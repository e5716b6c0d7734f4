/*
 * Callback that receives the InterstitialProvider that raised the event.
 */
package com.telrilin.utils.advertisement;

public interface ProviderEventListener {

	void onEvent(InterstitialProvider sender);
}

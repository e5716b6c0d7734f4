package com.pelmevex.android.service.impl;

/**
 * Receives Delegate readiness, new-player and reward events after registration through
 * Delegate.setListener.
 */
public interface DelegateListener {
	public void onDelegateReady(Delegate delegate);
	public void onNewPlayer(String playerId);
    public void onRewardConfirmation();
}

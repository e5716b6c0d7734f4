// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): a media player named by the ad script.
package com.pelmevex.android.service.mdos.local;

import android.content.Context;

public class Player {
	private final String playerId;

	public Player(Context context, String playerId) {
		this.playerId = playerId;
	}

	public String getPlayerId() {
		return playerId;
	}
}

// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): what the ad's script may ask of the view showing it.
package com.pelmevex.android.service;

import java.util.HashMap;

public interface DisplayHost {
	void rewardConfirmation();

	void newPlayer(String url);

	void openURL(String url);

	HashMap<String, String> getSession();

	HashMap<String, String> getSocialVars();

	float getCurrentPlaybackTime();

	void setControlStyle(int style);

	int getControlStyle();

	void play();

	void pause();

	void stop();

	void setFrame(int x, int y, int w, int h);
}

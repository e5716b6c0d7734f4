// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): playback events of the ad's video view.
package com.pelmevex.android.service.player;

public interface PlaybackListener {
	void onSeekForwardStarted();

	void onSeekBackwardStarted();

	void onSeekStopped();

	void onPlaybackStopped();

	void onPlaybackStarted();

	void onPlaybackPaused();
}

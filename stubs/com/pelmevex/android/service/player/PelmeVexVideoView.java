// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): a VideoView that reports start, pause and seeks.
package com.pelmevex.android.service.player;

import android.content.Context;
import android.widget.VideoView;

public class PelmeVexVideoView extends VideoView {
	private PlaybackListener playbackListener;

	public PelmeVexVideoView(Context context) {
		super(context);
	}

	public void setPlaybackListener(PlaybackListener listener) {
		playbackListener = listener;
	}

	@Override
	public void start() {
		super.start();
		if (playbackListener != null) {
			playbackListener.onPlaybackStarted();
		}
	}

	@Override
	public void pause() {
		super.pause();
		if (playbackListener != null) {
			playbackListener.onPlaybackPaused();
		}
	}

	@Override
	public void stopPlayback() {
		super.stopPlayback();
		if (playbackListener != null) {
			playbackListener.onPlaybackStopped();
		}
	}

	@Override
	public void seekTo(int msec) {
		int from = getCurrentPosition();
		super.seekTo(msec);
		if (playbackListener != null) {
			if (msec >= from) {
				playbackListener.onSeekForwardStarted();
			} else {
				playbackListener.onSeekBackwardStarted();
			}
			playbackListener.onSeekStopped();
		}
	}
}

// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): a VAST video ad's state.
package com.pelmevex.android.workflow;

import java.io.File;

public class VastAdState extends AdState {
	public static final String TYPE = "vast";

	private String mediaFile;
	private String duration;
	private File videoFile;

	public VastAdState(AdLoadRequestEvent request) {
		super(request, TYPE);
	}

	public String getMediaFile() {
		return mediaFile;
	}

	public void setMediaFile(String mediaFile) {
		this.mediaFile = mediaFile;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public File getVideoFile() {
		return videoFile;
	}

	public void setVideoFile(File videoFile) {
		this.videoFile = videoFile;
	}
}

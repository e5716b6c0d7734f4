// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): resolves a VAST document to its video.
package com.pelmevex.android.workflow;

import com.pelmevex.android.service.impl.Loggy;
import com.pelmevex.android.service.manifest.VastAdSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;

public class VastWorkflow extends WorkflowBase {
	private static final String MEDIA_FILE = "<MediaFile[^>]*>\\s*(?:<!\\[CDATA\\[)?\\s*(.*?)\\s*(?:\\]\\]>)?\\s*</MediaFile>";
	private static final String DURATION = "<Duration>\\s*(.*?)\\s*</Duration>";

	private MediationFailed mediationFailed;

	public VastWorkflow() {
		super(VastAdState.TYPE);
	}

	public void setMediationFailed(MediationFailed mediationFailed) {
		this.mediationFailed = mediationFailed;
	}

	/**
	 * Reads the VAST document from the source's payload, or fetches it from its ad call uri.
	 */
	@Override
	public AdState process(AdState loadingAdState, PelmeVexRuntime runtime) throws Exception {
		VastAdState state = (VastAdState) loadingAdState;
		String vast = null;
		Object source = state.getAdSource();
		if (source instanceof VastAdSource) {
			VastAdSource vastSource = (VastAdSource) source;
			if (vastSource.getPayload() != null) {
				vast = readAll(vastSource.getPayload());
			} else if (vastSource.getAdCallUri() != null) {
				vast = runtime.doStringGet(new URI(vastSource.getAdCallUri()), "UTF-8", null);
			}
		}
		if (!fill(state, vast)) {
			if (mediationFailed != null) {
				mediationFailed.MediationHasFailed();
			} else {
				workflowFailed(state, runtime);
			}
			return state;
		}
		workflowSucceeded(state, runtime);
		return state;
	}

	/**
	 * Fetches the VAST document at vastUrl into the given state. A failed fetch leaves its media
	 * file and duration null.
	 */
	public VastAdState getVASTinfo(String vastUrl, AdState requestState, PelmeVexRuntime runtime) {
		VastAdState state = (VastAdState) requestState;
		try {
			fill(state, runtime.doStringGet(new URI(vastUrl), "UTF-8", null));
		} catch (Exception e) {
			Loggy.workflow("VAST fetch failed: " + vastUrl, e);
		}
		return state;
	}

	private static boolean fill(VastAdState state, String vast) {
		String media = PelmeVexRuntime.getRegEx(vast, MEDIA_FILE, 1);
		state.setMediaFile(media == null || media.length() == 0 ? null : media);
		state.setDuration(PelmeVexRuntime.getRegEx(vast, DURATION, 1));
		return state.getMediaFile() != null;
	}

	private static String readAll(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) >= 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}

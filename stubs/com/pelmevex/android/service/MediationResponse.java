// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): the answer of a mediation request.
package com.pelmevex.android.service;

import java.io.InputStream;

public class MediationResponse {
	private final String status;
	private final InputStream payload;

	public MediationResponse(String status, InputStream payload) {
		this.status = status;
		this.payload = payload;
	}

	/**
	 * The HTTP status line text, such as "OK" or "Not Found".
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * The body of a successful answer, else null.
	 */
	public InputStream getPayload() {
		return payload;
	}
}

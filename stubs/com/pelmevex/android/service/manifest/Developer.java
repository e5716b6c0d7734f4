// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): the publisher named by the manifest.
package com.pelmevex.android.service.manifest;

public class Developer {
	private final String code;

	Developer(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}

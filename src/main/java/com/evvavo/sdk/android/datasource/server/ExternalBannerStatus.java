/*
 * Three status values for an external banner: ok, empty, error.
 */
package com.evvavo.sdk.android.datasource.server;

public enum ExternalBannerStatus {
	OK,
	EMPTY,
	ERROR
}

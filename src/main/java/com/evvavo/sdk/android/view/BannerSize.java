/*
 * Banner dimensions a view can request; BannerView starts with 320x50.
 */
package com.evvavo.sdk.android.view;

public enum BannerSize {
	BANNER_SIZE_320x50,
	BANNER_SIZE_728x90,
	BANNER_SIZE_FULLSCREEN
}

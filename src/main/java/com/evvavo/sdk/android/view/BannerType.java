/*
 * Ad format kinds; BannerView sets STANDARD when it initializes.
 */
package com.evvavo.sdk.android.view;

public enum BannerType {
	STANDARD,
	FULLSCREEN,
	VIDEO
}

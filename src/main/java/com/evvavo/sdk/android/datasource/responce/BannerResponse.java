/*
 * Carries a banner response's token and payload; the two checks report which payload fields are
 * non-null, and both can be true.
 */
package com.evvavo.sdk.android.datasource.responce;

import com.evvavo.sdk.android.datasource.dataobjects.Banner;
import com.evvavo.sdk.android.datasource.dataobjects.ExternalBannerInfo;
import com.evvavo.sdk.android.datasource.dataobjects.VideoBannerInfo;

public class BannerResponse extends BaseResponse {
	public String token;
	public Banner banner;
    public ExternalBannerInfo[] externalBannerInfo;
    public VideoBannerInfo videoBannerInfo;

	public boolean isEvvaVoBanner() {
		return banner != null;
	}

    public boolean isExternalBanner() {
        // True even for an empty array.
        return externalBannerInfo != null;
    }

}

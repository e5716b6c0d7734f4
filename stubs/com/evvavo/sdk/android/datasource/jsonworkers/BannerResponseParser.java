// Stand-in for part of the evvavo ad SDK (outside SDK, not rebuilt): reads the banner API answer.
package com.evvavo.sdk.android.datasource.jsonworkers;

import com.evvavo.sdk.android.datasource.responce.BannerResponse;

public class BannerResponseParser extends ResponseParser<BannerResponse> {
    public BannerResponseParser(String json) {
        super(json, BannerResponse.class);
    }
}

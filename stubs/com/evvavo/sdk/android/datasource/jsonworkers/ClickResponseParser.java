// Stand-in for part of the evvavo ad SDK (outside SDK, not rebuilt): reads the click API answer.
package com.evvavo.sdk.android.datasource.jsonworkers;

import com.evvavo.sdk.android.datasource.responce.ClickResponse;

public class ClickResponseParser extends ResponseParser<ClickResponse> {
    public ClickResponseParser(String json) {
        super(json, ClickResponse.class);
    }
}

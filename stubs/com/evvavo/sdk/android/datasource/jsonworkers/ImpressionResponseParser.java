// Stand-in for part of the evvavo ad SDK (outside SDK, not rebuilt): reads the impression API answer.
package com.evvavo.sdk.android.datasource.jsonworkers;

import com.evvavo.sdk.android.datasource.responce.ImpressionResponse;

public class ImpressionResponseParser extends ResponseParser<ImpressionResponse> {
    public ImpressionResponseParser(String json) {
        super(json, ImpressionResponse.class);
    }
}

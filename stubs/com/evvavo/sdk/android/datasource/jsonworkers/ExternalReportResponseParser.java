// Stand-in for part of the evvavo ad SDK (outside SDK, not rebuilt): reads the externalReport API answer.
package com.evvavo.sdk.android.datasource.jsonworkers;

import com.evvavo.sdk.android.datasource.responce.ExternalReportResponse;

public class ExternalReportResponseParser extends ResponseParser<ExternalReportResponse> {
    public ExternalReportResponseParser(String json) {
        super(json, ExternalReportResponse.class);
    }
}

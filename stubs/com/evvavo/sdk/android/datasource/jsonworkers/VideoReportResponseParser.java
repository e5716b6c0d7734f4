// Stand-in for part of the evvavo ad SDK (outside SDK, not rebuilt): reads the videoReport API answer.
package com.evvavo.sdk.android.datasource.jsonworkers;

import com.evvavo.sdk.android.datasource.responce.VideoReportResponse;

public class VideoReportResponseParser extends ResponseParser<VideoReportResponse> {
    public VideoReportResponseParser(String json) {
        super(json, VideoReportResponse.class);
    }
}

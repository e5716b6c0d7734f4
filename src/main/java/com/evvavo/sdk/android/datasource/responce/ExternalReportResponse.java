/*
 * External-report response; only the shared status fields are carried.
 */
package com.evvavo.sdk.android.datasource.responce;

public class ExternalReportResponse extends BaseResponse {
}

/*
 * Adds video URL, ad type and end-screen HTML to shared fields.
 */
package com.evvavo.sdk.android.datasource.responce;

public class DirectDealsVideoReportResponse extends BaseResponse {
	public String videoUrl;
	public String adType;
	public String endScreenHtml;

}

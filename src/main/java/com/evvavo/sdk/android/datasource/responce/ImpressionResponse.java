/*
 * Impression response; only the shared status fields are carried.
 */
package com.evvavo.sdk.android.datasource.responce;

public class ImpressionResponse extends BaseResponse {
}

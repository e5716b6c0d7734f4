/*
 * Error response type adding nothing to the shared fields.
 */
package com.evvavo.sdk.android.datasource.responce;

public class ErrorResponse extends BaseResponse {
}

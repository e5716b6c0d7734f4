/*
 * Click response carrying only the shared status fields.
 */
package com.evvavo.sdk.android.datasource.responce;

public class ClickResponse extends BaseResponse {
}

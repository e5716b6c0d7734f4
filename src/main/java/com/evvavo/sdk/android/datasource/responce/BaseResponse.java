/*
 * Holds fields shared by every response type and classifies responseStatus by exact,
 * case-sensitive match against the three status constants.
 */
package com.evvavo.sdk.android.datasource.responce;

public abstract class BaseResponse {
	public static final String RESPONSE_STATUS_OK = "OK";
	public static final String RESPONSE_STATUS_OK_EMPTY = "OK_EMPTY";
	public static final String RESPONSE_STATUS_ERROR = "ERROR";

	public String responseStatus;
	public String sessionToken;
	public int errorCode;
	public int sessionTTL;
	public int showInterval;
	public boolean retryGet;
	public String message;

	/**
	 * A null or unrecognised status makes isOk, isEmpty and isError all return false.
	 */
	public boolean isOk() {
		return RESPONSE_STATUS_OK.equals(responseStatus);
	}

	public boolean isEmpty() {
		return RESPONSE_STATUS_OK_EMPTY.equals(responseStatus);
	}

	public boolean isError() {
		return RESPONSE_STATUS_ERROR.equals(responseStatus);
	}
}

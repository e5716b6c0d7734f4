/*
 * Checked exception for network failures, built from a message, a cause, or both.
 */
package com.evvavo.sdk.android.datasource.server;

@SuppressWarnings("serial")
public class ServerException extends Exception {
	public ServerException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public ServerException(Throwable throwable) {
		super(throwable);
	}

	public ServerException(String message) {
		super(message);
	}
}

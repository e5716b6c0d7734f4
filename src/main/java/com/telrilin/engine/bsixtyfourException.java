/*
 * Checked exception with an optional message and no extra state.
 */
package com.telrilin.engine;

public class bsixtyfourException extends Exception {
	private static final long	serialVersionUID	= 1L;

	public bsixtyfourException() {
	}

	public bsixtyfourException(String message) {
		super(message);
	}

}

/*
 * Checked exception that wraps a cause, with or without its own message.
 */
package com.evvavo.sdk.android.datasource;

public class DataStorageException extends Exception {
    public DataStorageException(Throwable throwable) {
        super(throwable);
    }

    public DataStorageException(String message, Throwable throwable) {
        super(message, throwable);
    }
}

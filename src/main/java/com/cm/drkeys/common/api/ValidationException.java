/*
 * Unchecked exception carrying a message, a cause or both; each constructor only passes its
 * arguments on to RuntimeException, so callers need not declare it.
 */
package com.cm.drkeys.common.api;

public class ValidationException extends RuntimeException {

    private static final long serialVersionUID = -823456547800632751L;

    public ValidationException() {
        super();
    }

    public ValidationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ValidationException(String message) {
        super(message);
    }

    public ValidationException(Throwable cause) {
        super(cause);
    }

}

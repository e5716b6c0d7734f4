// Stands in for the race server client's request error.
package com.mastercode.dragracing.exceptions;

public class RequestException extends Exception {
    private final RequestExceptionTypes type;

    public RequestException(RequestExceptionTypes type) {
        super(type.getText());
        this.type = type;
    }

    public RequestExceptionTypes getType() {
        return type;
    }
}

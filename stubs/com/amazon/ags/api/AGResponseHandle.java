// Stands in for Amazon GameCircle's response handle; the stand-in's answers are ready at once, so a callback runs when it is set.
package com.amazon.ags.api;

public class AGResponseHandle<T> {
    private final T response;

    public AGResponseHandle(T response) {
        this.response = response;
    }

    public void setCallback(AGResponseCallback<T> callback) {
        callback.onComplete(response);
    }
}

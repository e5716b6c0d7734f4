// Stands in for the Rollbar crash reporter: it accepts reports and sends nothing.
package com.rollbar.android.mbrx;

public final class Rollbar {
    private Rollbar() {
    }

    public static void reportMessage(String message) {
    }

    public static void reportException(Throwable throwable, String level, String description) {
    }
}

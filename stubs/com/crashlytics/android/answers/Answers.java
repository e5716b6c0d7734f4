// Stands in for Crashlytics Answers: it accepts events and sends nothing.
package com.crashlytics.android.answers;

public class Answers {
    private static final Answers instance = new Answers();

    private Answers() {
    }

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
    }
}

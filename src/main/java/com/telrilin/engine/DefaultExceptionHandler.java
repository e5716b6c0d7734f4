/*
 * Reports uncaught exceptions to Flurry as a compact stack string, then passes them on to the
 * handler it wraps. compressStack builds that string from the device's SDK level, its model and a
 * shortened form of each stack line.
 */
package com.telrilin.engine;

import android.os.Build;

import cm.common.gdx.app.App;

import com.telrilin.DragRacing.api.FlurryApi;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "UNHANDLED_EXCEPTION";
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;

    public DefaultExceptionHandler(Thread.UncaughtExceptionHandler pDefaultExceptionHandler) {
        defaultExceptionHandler = pDefaultExceptionHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        e.printStackTrace(printWriter);
        String strace = stringWriter.toString();

        // Reporting is wrapped so that a failure there still lets the wrapped handler run; that
        // handler must not be null.
        try {
            App.get(FlurryApi.class).onError("uncaught", compressStack(strace), e.getClass().toString());
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        defaultExceptionHandler.uncaughtException(t, e);
    }

    public static String compressStack(String strace) {
        String res, tmp_res;
        String[] lines = strace.split("\n");
        // Starting at 1 skips the first line, which holds the exception's own message, when there
        // is no 'Caused by:' line. Otherwise the scan below keeps only the lines after the last
        // cause.
        int start = 1;
        res = Integer.parseInt(Build.VERSION.SDK) + ";" + Build.MODEL + ";";

        // find 'caused by'
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].contains("Caused by:")) {
                start = i + 1;
            }
        }

        // compress stack
        for (int i = start; i < lines.length; i++) {
            tmp_res = lines[i];
            // Records the position of every dot; the loop ends after it stores the final -1 from
            // indexOf.
            int[] indexes = new int[32];
            int index = 0, counter = 0;
            while (index >= 0) {
                index = tmp_res.indexOf('.', index + 1);
                indexes[counter] = index;
                counter++;
            }
            counter = counter - 3;
            // Keeps the text after the third-from-last stored entry, which is the second-to-last
            // dot. For example, 'at com.foo.Bar.baz(Bar.java:12)' becomes 'baz(Bar.java:12)', then
            // 'baz(Bar:12)'. With no dot the index is -1, so the whole line stays.
            tmp_res = tmp_res.substring(indexes[Math.max(0, counter)] + 1, tmp_res.length());
            res += tmp_res.replace(".java:", ":") + ";";
        }
        return res;
    }
}

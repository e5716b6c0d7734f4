package com.ixdenor.analytics.mobile.mbrx;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

enum x implements w {
    instance;

    /**
     * Reads the whole body in chunks of up to maxLength chars until the end of the stream.
     */
    private String a(InputStream is, int maxLength) throws IOException {
        Reader reader = new InputStreamReader(is, "UTF-8");
        char[] rawBuffer = new char[maxLength];
        StringBuilder result = new StringBuilder();
        int readSize;
        // read returns -1 at end of stream; an empty body yields an empty string.
        while ((readSize = reader.read(rawBuffer)) > 0) {
            result.append(rawBuffer, 0, readSize);
        }

        return result.toString();
    }

    @Override
    public com.ixdenor.analytics.mobile.mbrx.base.functional.a<String> a(String url) {
        InputStream is = null;

        String jsonString;
        try {
            HttpURLConnection conn = (HttpURLConnection) (new URL(url)).openConnection();
            conn.setUseCaches(false);
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            int responseCode = conn.getResponseCode();
            // Any status of 400 or above returns the same value as the failure path, without
            // reading the body.
            if (responseCode >= 400) {
                return com.ixdenor.analytics.mobile.mbrx.base.functional.a.a();
            }

            is = conn.getInputStream();
            // The body is read in chunks of 256 chars.
            jsonString = this.a(is, 256);
            return com.ixdenor.analytics.mobile.mbrx.base.functional.a.a(jsonString);
        } catch (IOException e) {
            // network or read failure yields an empty result
        } finally {
            // is stays null when the request fails before the body stream is opened.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignored on close
                }
            }

        }

        return com.ixdenor.analytics.mobile.mbrx.base.functional.a.a();
    }
}

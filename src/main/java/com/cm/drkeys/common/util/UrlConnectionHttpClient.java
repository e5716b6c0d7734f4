/*
 * Sends a request with HttpURLConnection and reads the whole response into a Response. It
 * form-encodes the name/value parameters, then appends them to the path for GET or writes them as
 * the body for POST. Non-2xx statuses become an IOException carrying the error body. The response
 * charset is taken from the Content-Type header, while the encoding field governs URL-encoding of
 * parameters, the request bytes and decoding of error bodies.
 */
package com.cm.drkeys.common.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UrlConnectionHttpClient implements HttpClient {

    String encoding = "utf-8";

    public UrlConnectionHttpClient() {

    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    @Override
    public Response query(Method method, String host, int port, String path, String... parameters) throws IOException {
        boolean post = Method.POST == method;
        boolean get =  Method.GET == method;
        StringBuilder sb = new StringBuilder();
        // parameters are given as name/value pairs; null values are skipped
        for (int i = 0; i < parameters.length; i += 2) {
            if (i > 0) {
                sb.append('&');
            }
            String explicitName = parameters[i];
            String explicitValue = parameters[i + 1];
            if (explicitValue != null) {
                sb.append(URLEncoder.encode(explicitName, encoding));
                sb.append('=');    
                sb.append(URLEncoder.encode(explicitValue, encoding));
            }
        }
        String requestString = sb.toString();
        byte[] requestData = requestString.getBytes(encoding);
        // For GET the query follows '?', e.g. path "/race/check" with playerId "p1" becomes
        // "/race/check?playerId=p1".
        if (get) {
            path += '?' + requestString;
        }
        URL url = new URL("http", host, port, path);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod(method.toString());
        urlConnection.setRequestProperty("charset", encoding);
        // For POST the same encoded string is the body, with its byte length as Content-Length; it
        // must be written before getResponseCode, which completes the request.
        if (post) {
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Content-Length", Integer.toString(requestData.length));
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            OutputStream wr = urlConnection.getOutputStream();
            wr.write(requestData);
            wr.flush();
            wr.close();
        }
        // Outside 200–299, getInputStream would throw, so the body, if any, is read from the error
        // stream instead.
        int responseCode = urlConnection.getResponseCode();
        if (responseCode < 200 || responseCode >= 300) {
            String errorMessage = null;
            InputStream is = urlConnection.getErrorStream();
            if (is != null) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                try {
                    int oneByte;
                    while ((oneByte = is.read()) != -1) {
                        os.write(oneByte);
                    }
                } finally {
                    is.close();
                }
                errorMessage = os.toString(encoding);
            }
            throw new IOException("Erroneous response, code=" + responseCode + ", content=" + errorMessage);
        }
        Response response = new Response();
        response.contentType = urlConnection.getContentType();
        // Null when the header has no charset, in which case GsonCodec falls back to UTF-8.
        response.contentEncoding = charsetOf(response.contentType);
        // The body is copied byte by byte into memory, and the stream is closed even if reading
        // fails.
        InputStream is = new BufferedInputStream(urlConnection.getInputStream());
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            int oneByte;
            while ((oneByte = is.read()) != -1) {
                os.write(oneByte);
            }
        } finally {
            is.close();
        }
        response.content = os.toByteArray();
        return response;
    }

    /**
     * Finds the charset parameter case-insensitively among ';'-separated parts, trimming spaces
     * and quotes; e.g. "application/json; Charset=\"UTF-8\"" yields "UTF-8".
     */
    private static String charsetOf(String contentType) {
        if (contentType == null) {
            return null;
        }
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.regionMatches(true, 0, "charset=", 0, 8)) {
                return p.substring(8).trim().replace("\"", "");
            }
        }
        return null;
    }

}

/*
 * Abstraction for sending a request and receiving its body; parameters are passed as alternating
 * name and value strings.
 */
package com.cm.drkeys.common.util;

import java.io.IOException;

public interface HttpClient {

    Response query(Method method, String host, int port, String path, String... parameters) throws IOException;

    public enum Method {
        GET,
        POST;
    }

    /**
     * Plain holder filled by implementations; it exposes its fields through Content so decoders
     * can read it.
     */
    class Response implements Content {
        public String contentType;
        public String contentEncoding;
        public byte[] content;

        @Override
        public String getType() {
            return contentType;
        }

        @Override
        public String getEncoding() {
            return contentEncoding;
        }

        @Override
        public byte[] getData() {
            return content;
        }

    }

}

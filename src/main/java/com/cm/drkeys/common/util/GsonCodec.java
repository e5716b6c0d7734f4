/*
 * Converts between JSON bytes and objects with Gson, using the content's charset, or UTF-8 when
 * none is given.
 */
package com.cm.drkeys.common.util;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class GsonCodec implements ContentDecoder, ContentEncoder {

    Gson gson = new Gson();
    String defaultEncoding = "utf-8";

    @Override
    public <T> T decode(Class<T> responseType, Content content) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(content.getData());
        String encoding = content.getEncoding();
        if (encoding == null) {
            encoding = defaultEncoding;
        }
        // An unknown charset name makes this constructor throw UnsupportedEncodingException, which
        // is an IOException.
        InputStreamReader reader = new InputStreamReader(bais, encoding);
        return gson.fromJson(reader, responseType);
    }

    @Override
    public <T> byte[] encode(T object, String contentType, String encoding) throws IOException {
        // contentType is not consulted; the output is always Gson's JSON in the chosen charset.
        if (encoding == null) {
            encoding = defaultEncoding;
        }
        String json = gson.toJson(object);
        return json.getBytes(encoding);
    }

}

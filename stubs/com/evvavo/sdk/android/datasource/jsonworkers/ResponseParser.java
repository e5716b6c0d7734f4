// Stand-in for part of the evvavo ad SDK (outside SDK, not rebuilt): reads an API answer into its response class with gson.
package com.evvavo.sdk.android.datasource.jsonworkers;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

abstract class ResponseParser<T> {
    private static final Gson GSON = new Gson();

    private final String json;
    private final Class<T> type;

    ResponseParser(String json, Class<T> type) {
        this.json = json;
        this.type = type;
    }

    /**
     * Keys missing from the answer keep the class's defaults; an empty answer is an error.
     */
    public T parse() throws JsonParseException {
        T response = GSON.fromJson(json, type);
        if (response == null) {
            throw new JsonParseException("Empty response");
        }
        return response;
    }
}

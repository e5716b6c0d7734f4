/*
 * Holds one JSON payload as a string, a parsed object or a parsed array, converting lazily and
 * caching each form after first use. setJsonString replaces the text and drops both cached parses
 * so they are rebuilt from the new string.
 */
package com.evvavo.sdk.android.datasource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonEnvelope {
    private String jsonString = null;
    private JSONObject jsonObject = null;
    private JSONArray jsonArray = null;

    public JsonEnvelope(String json) {
        jsonString = json;
    }

    public JsonEnvelope(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJsonObject() throws JSONException {
        if (null == jsonObject) {
            jsonObject = new JSONObject(jsonString);
        }
        return jsonObject;
    }

    /**
     * Parses the same text as getJsonObject, so an object string here throws JSONException.
     */
    public JSONArray getJsonArray() throws JSONException {
        if (null == jsonArray) {
            jsonArray = new JSONArray(jsonString);
        }
        return jsonArray;
    }

    /**
     * When built from a JSONObject, the string is produced once from that object and reused; when
     * built from a string, that string is returned unchanged.
     */
    public String getJsonString() {

        if (null == jsonString) {
            jsonString = jsonObject.toString();
        }
        return jsonString;
    }

    public void setJsonString(String json) {
        jsonString= json;
        jsonObject=null;
        jsonArray=null;
    }

}

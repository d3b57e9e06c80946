/*
 * Wraps the Gson element of an answer. getData hands it out as is, while the two getters print it
 * to JSON text and parse that with org.json; both give null when there is no element.
 */
package com.norvirex.norvirex.api.response;

import com.google.gson.JsonElement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The "data" part of a successful answer. */
public class BaseResponse {
    private final JsonElement data;

    public BaseResponse(JsonElement data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public JSONObject getJsonObject() throws JSONException {
        return data == null ? null : new JSONObject(data.toString());
    }

    public JSONArray getJsonArray() throws JSONException {
        return data == null ? null : new JSONArray(data.toString());
    }
}

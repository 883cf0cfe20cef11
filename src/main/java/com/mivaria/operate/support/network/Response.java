/*
 * Reads code, message and data from the reply JSON without throwing when a field is missing.
 */
package com.mivaria.operate.support.network;

import org.json.JSONObject;

/**
 * A server answer: {@code {code, message, data}}.
 */
public class Response {

    private final JSONObject json;

    public Response(JSONObject json) {
        this.json = json;
    }

    public int code() {
        // A missing code gives -1, so the result counts as a failure.
        return json.optInt("code", -1);
    }

    public String message() {
        return json.optString("message");
    }

    public JSONObject data() {
        return json.optJSONObject("data");
    }

    @Override
    public String toString() {
        return json.toString();
    }
}

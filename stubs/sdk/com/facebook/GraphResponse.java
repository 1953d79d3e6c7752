/*
 * Stand-in for the Facebook SDK (core): a Graph response, as built by the stand-in GraphRequest:
 * either a test's JSON reply or the "no Graph service" error.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        if (error != null) {
            return "{GraphResponse error: " + error.getErrorCode() + " " + error.getErrorMessage() + "}";
        }
        return "{GraphResponse: " + jsonObject + "}";
    }
}

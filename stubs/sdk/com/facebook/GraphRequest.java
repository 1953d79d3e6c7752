/*
 * Stand-in for the Facebook SDK (core): Graph API requests. There is no Graph server: a request
 * answers (posted on the main looper) with an error whose exception's cause is a
 * java.net.ConnectException, unless a test has set a reply for its path with setReplyForTest;
 * then it answers that JSON without error (for newMeRequest the JSON is the callback's data).
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private static final String TAG = "GraphRequest";
    private static final String NO_SERVICE = "no Graph service"; // stand-in value

    private static final Map<String, JSONObject> replies = new HashMap<>();

    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;

    /**
     * Token and parameters are ignored; the SDK sends both with the request.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.graphPath = graphPath;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "/me", null, HttpMethod.GET,
                response -> callback.onCompleted(response.getJSONObject(), response));
    }

    /**
     * Test hook: the request for exactly this path answers with this JSON; null removes the reply.
     */
    public static void setReplyForTest(String graphPath, JSONObject reply) {
        if (reply == null) {
            replies.remove(graphPath);
        } else {
            replies.put(graphPath, reply);
        }
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(this::answer);
    }

    /**
     * Each request is answered alone; the SDK sends them to the server as one batch.
     */
    public static void executeBatchAsync(GraphRequest... requests) {
        for (GraphRequest request : requests) {
            request.executeAsync();
        }
    }

    private void answer() {
        Log.d(TAG, httpMethod + " " + graphPath);
        JSONObject reply = replies.get(graphPath);
        GraphResponse response;
        if (reply != null) {
            response = new GraphResponse(reply, null);
        } else {
            FacebookException exception = new FacebookException(NO_SERVICE, new ConnectException(NO_SERVICE));
            response = new GraphResponse(null, new FacebookRequestError(-1, NO_SERVICE, exception));
        }
        if (callback != null) {
            callback.onCompleted(response);
        }
    }
}

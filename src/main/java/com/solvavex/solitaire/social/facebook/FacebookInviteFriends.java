/*
 * Sends Graph API requests for the user's friends and prepares invite request data. The response
 * handlers store an error response in the static response field, which hasResponse and getResponse
 * expose, and then forward the response to the caller's callback. tryRequest sends the friend
 * query only when the token is unexpired and grants user_friends. showDialog checks the current
 * token and the stored Facebook id before assembling the invite parameters.
 */
package com.solvavex.solitaire.social.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.solvavex.android.util.Utils;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.models.User;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.zenvevik.android.utils.Logger;

import org.json.JSONObject;

public class FacebookInviteFriends
{
    public final static List<String> PERMISSIONS_USER_FRIENDS = Arrays.asList("user_friends" );


    /**
     * Shared by all callers; written only from the request callbacks below, and only with
     * responses that carry an error.
     */
    private static GraphResponse response;
    private static final String INVITE_PAYLOAD = "invite_mobile_android";

    public static boolean hasResponse()
    {
        return response != null;
    }

    public static GraphResponse getResponse()
    {
        return response;
    }


    /**
     * Sends GET /me/friends asynchronously and returns true as soon as the request is queued; the
     * result arrives only through callback.
     */
    public static boolean getFacebookInvitableFriends (AccessToken accessToken, final GraphRequest.Callback callback) {


        GraphRequest request = new GraphRequest(
                accessToken,
                "/me/friends",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {

                        if (response.getError() != null) {
                            FacebookInviteFriends.response = response;
                        }

                        if (callback != null) {
                            callback.onCompleted(response);
                        }

                    }
                }
        );

        request.executeAsync();

        return true;

    }

    private void getFacebookFriends(AccessToken accessToken){

        GraphRequest request = new GraphRequest(
                accessToken,
                "/{friendlist-id}",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        Logger.d("Response err: " + response.getError());
                    }
                }
        );

        request.executeAsync();
    }

    public static boolean tryRequest(final Activity activity, AccessToken accessToken, final GraphRequest.Callback callback)
    {
        // When the token is missing or expired, or lacks user_friends, nothing is sent, false is
        // returned and callback is never called.
        if (accessToken != null && !accessToken.isExpired())
        {
            Set<String> permissions = accessToken.getPermissions();
            Logger.d("permissions " + permissions);
            if (Utils.isSubsetOf(PERMISSIONS_USER_FRIENDS, permissions))
            {
                request(accessToken, callback);
                return true;
            }
        }

        return false;
    }

    private static void request(AccessToken accessToken, final GraphRequest.Callback callback)
    {
        Bundle params = new Bundle();
        // FQL query for up to 120 friends who are not app users, in random order, returning uid,
        // name and square picture.
        params.putString("q", "select uid, name, pic_square from user where uid in (select uid2 from friend WHERE uid1 = me()) and not is_app_user order by rand() limit 120");

        GraphRequest request = new GraphRequest(
                accessToken,
                "/fql",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {

                        if (response.getError() != null) {
                            FacebookInviteFriends.response = response;
                        }

                        if (callback != null) {
                            callback.onCompleted(response);
                        }

                    }
                }
        );

        // A batch of one request, run asynchronously.
        GraphRequest.executeBatchAsync(request);
    }

    public static boolean showDialog(Context context, String message, Set<String> recipients)
    {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Returns false when there is no current access token.
        if (accessToken == null || accessToken.isExpired())
        {
            Logger.d("Session not opened");
            return false;
        }

        User user = new User(context);
        String senderId = user.getFacebookId();

        if (TextUtils.isEmpty(senderId))
        {
            Logger.d("No facebook id");
            return false;
        }

        Bundle params = new Bundle();
        params.putString("message", message);

        // An empty set adds no to parameter. Otherwise Set.toString gives a bracketed,
        // comma-separated list such as [1, 2], in the set's iteration order.
        if (recipients.size() > 0) {
            params.putString("to", recipients.toString());
        }

        try {

            // createdAt is the local wall-clock time in milliseconds at the moment the payload is
            // built.
            JSONObject dataObj = new JSONObject();
            dataObj.put("sender", senderId);
            dataObj.put("type", "Invite");
            dataObj.put("source", INVITE_PAYLOAD);
            dataObj.put("createdAt", System.currentTimeMillis());

            params.putString("data", dataObj.toString());

        }
        catch (Exception ex)
        {
            // A JSON failure is logged and reported as false.
            AnalyticsHelper.logCrashlyticsException(ex);
            return false;
        }


        // True means the token and sender id checks passed and the data payload was built.
        return true;
    }

}

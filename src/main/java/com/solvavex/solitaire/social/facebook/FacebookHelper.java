/*
 * Static helpers around the Facebook SDK for login, permission checks, sharing a link and
 * disconnecting. The signed-in user's details are kept in User, and changes are announced on
 * GlobalEventBus. Login runs performFacebookLogin, then on success performMeRequest, which stores
 * the profile through populateUserDetails and notifies the listener; cancel, error and disconnect
 * post an empty UserDetailsChangedEvent instead. Publish-permission checks try the permission
 * array cached in User before asking the Graph API. The static flags loginInProgress and
 * pendingPublishReauthorization are shared by all callers.
 */
package com.solvavex.solitaire.social.facebook;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solvavex.android.util.ReleaseConfig;
import com.solvavex.android.util.Utils;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.TwiggyHelper;
import com.solvavex.solitaire.events.UserDetailsChangedEvent;
import com.solvavex.solitaire.helpers.ApiHelper;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.ui.MainActivity;
import com.solvavex.solitaire.utils.GlobalEventBus;

import java.net.ConnectException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.zenvevik.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookHelper
{
    /**
     * Receives the outcome of performPublishPermissionCheckAsync. It may be called synchronously
     * from the cached path or later from the Graph request callback.
     */
    public interface FacebookAsyncCallback
    {
        public void onFinish(boolean result);
    }

    private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
    private static boolean pendingPublishReauthorization = false;

    public static boolean isLoginInProgress() {
        return loginInProgress;
    }

    /**
     * Set when login starts and cleared by each login callback; read through isLoginInProgress.
     */
    private static boolean loginInProgress = false;

    public static final List<String> PERMISSIONS_PUBLISH_ACTIONS = Arrays.asList("publish_actions");

    public final static String BASE_PICTURE_URL = "https://graph.facebook.com/%s/picture?width=%d&height=%d";

    /**
     * Formats with Locale.US so the numbers keep ASCII digits under any device locale. The size
     * fills both width and height, so 100 gives width=100 and height=100.
     */
    public static String getProfilePictureUrl(String userId, int size)
    {
        return String.format(Locale.US, BASE_PICTURE_URL, userId, size, size);
    }

    public static void performPublishPermissionCheckAsync(final Context context, final FacebookAsyncCallback callback)
    {
        final User user = new User(context);

        // Fast path: when a recent cached permission array grants publish_actions, the callback
        // gets true without a network call.
        if (user.isFacebookConnected() && user.hasRecentPermissions(PERMISSIONS_PUBLISH_ACTIONS)){

            Logger.d("user has recent permissions");

            if (Utils.isSubsetOf(
                    PERMISSIONS_PUBLISH_ACTIONS,
                    Utils.getActivePermissionList(user.getPermissionsArray(), PERMISSIONS_PUBLISH_ACTIONS))) {

                Logger.d("found publish_actions permissions in user prefs");

                if (callback != null) {
                    callback.onFinish(true);
                }

                return;

            }
        }

        Logger.d("user doesn't have stored permissions");

        // Otherwise asks the Graph API for the granted permissions, using the SDK's current token.
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions", null, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {

                if (response.getError() != null) {

                    AnalyticsHelper.logCrashlyticsException(new RuntimeException("Error " + response.getError().getErrorCode() + " " + response.getError().getErrorMessage()));

                    if (callback != null) callback.onFinish(false);

                    return;

                }

                try {

                    JSONArray permissionsArray = response.getJSONObject().getJSONArray("data");

                    // Caches the fresh array in User so the next check can take the fast path.
                    user.setPermissionArray(permissionsArray.toString());

                    List<String> activePermissions = Utils.getActivePermissionList(permissionsArray, PERMISSIONS_PUBLISH_ACTIONS);

                    if (Utils.isSubsetOf (PERMISSIONS_PUBLISH_ACTIONS, activePermissions) ) {

                        Logger.d("found publish_actions permissions in fb response");

                        if (callback != null) {
                            callback.onFinish(true);
                        } return;
                    }

                }
                catch (Exception ex){
                    // A missing data array or malformed JSON is logged and falls through to a
                    // false result.
                    AnalyticsHelper.logCrashlyticsException(ex);
                }


                Logger.d("does not have publish_actions permissions");

                if (callback != null) {
                    callback.onFinish(false);
                }


            }
        });

        request.executeAsync();

    }

    public static boolean hasPublishPermissions(AccessToken session)
    {

        if (ReleaseConfig.isS3()) {
            //on s3 builds, take for granted we have them
            return true;
        }

        if (session != null)
        {
            Set<String> permissions = session.getPermissions();
            // True only if every publish permission is in the token's granted set.
            return Utils.isSubsetOf(PERMISSIONS_PUBLISH_ACTIONS, permissions);
        }

        return false;
    }


    /**
     * Returns whether publish permissions are held. When they are not, it marks a reauthorization
     * as pending in the shared static flag.
     */
    public static boolean performPublishPermissions(final Activity activity, AccessToken session)
    {
        if (!hasPublishPermissions(session))
        {
            pendingPublishReauthorization = true;
            return false;
        }
        else
        {
            return true;
        }
    }

    public static void performMeRequest(final Activity activity, final FacebookConnectListener listener, AccessToken currentAccessToken) {
        GraphRequest request = GraphRequest.newMeRequest(
                currentAccessToken,
                new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject data, GraphResponse response) {
                        Log.i("facebook_login_response", response.toString());

                        // Only a ConnectException cause takes this branch; any other error that
                        // comes with no data falls to the logout branch below.
                        if (response.getError() != null && response.getError().getException() != null && response.getError().getException().getCause() instanceof ConnectException) {

                            if (listener != null) {
                                listener.onFailed(true); // no internet
                            }

                        } else if (data != null) {

                            // Stores the profile with the SDK's current token rather than the
                            // currentAccessToken argument.
                            populateUserDetails(activity, data, AccessToken.getCurrentAccessToken().getToken());

                            if (listener != null) {
                                listener.onSuccess();
                            }
                        } else {
                            // With no profile data, the SDK session is logged out before failure
                            // is reported.
                            LoginManager.getInstance().logOut();

                            if (listener != null) {
                                listener.onFailed(false); // unknown error
                            }

                        }
                    }
                });

        request.executeAsync();


    }

    /**
     * Starts login with read permissions and sets loginInProgress; success, cancel and error clear
     * the flag here.
     */
    public static void performFacebookLogin(final Activity activity, final FacebookConnectListener listener) {

        loginInProgress = true;

        // Login results reach the callback through MainActivity's CallbackManager, so activity
        // must be a MainActivity and must pass its activity results to that manager.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email", "public_profile"));

        LoginManager.getInstance().registerCallback(((MainActivity) activity).getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                loginInProgress = false;

                AccessToken currentToken = loginResult.getAccessToken();

                performMeRequest(activity, listener, currentToken);

            }

            @Override
            public void onCancel() {

                loginInProgress = false;

                // Posts the same empty UserDetailsChangedEvent that disconnectFacebook posts.
                GlobalEventBus.get().post(new UserDetailsChangedEvent(null));

                if (listener != null) {
                    listener.onFailed(true);
                }

            }

            @Override
            public void onError(FacebookException error) {

                loginInProgress = false;

                GlobalEventBus.get().post(new UserDetailsChangedEvent(null));

                if (listener != null) {
                    listener.onFailed(true);
                }

                RuntimeException ex = new RuntimeException("facebook error: " + error.toString());
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        });
    }


    public static boolean doPostToFacebook(MainActivity activity, String type, String objectId, String msg, String shortLink, onFeedDialogClosed onFeedDialogClosed) {

        User user = activity.getUser_2();

        // A connected user gets the share dialog; anyone else is offered the connect dialog
        // instead.
        boolean hasFacebook = user.isFacebookConnected();

        if (hasFacebook) {

            publishFeedDialog(activity, type, objectId, msg, shortLink, onFeedDialogClosed);

        } else {

            activity.showFacebookConnectDialog();

        }
        return false;
    }


    public static void publishFeedDialog(Activity activity, String type, String objectId, String text, String link, onFeedDialogClosed onFeedDialogClosed) {

        // Only the link goes into the share content; Mode.AUTOMATIC lets the SDK choose how the
        // dialog is shown.
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(link))
                .build();

        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC);
    }


    public static void populateUserDetails(final Context context, JSONObject me, String fbAccessToken) {

        User user = new User(context);

        // optString yields an empty string when a key is absent, so missing fields are stored as
        // empty rather than null.
        String fbUserId = me.optString("id");
        String fbFirstName = me.optString("name");

        user.setFacebookId(fbUserId);
        user.setName(fbFirstName);
        user.setFacebookToken(fbAccessToken);

        // A sync request runs only while no user id is stored yet.
        if (user.getUserId() == null) {
            ApiHelper.makeSyncRequest(context, user);
        }

        TwiggyHelper.FacebookLogin(fbUserId);

        GlobalEventBus.get().post(new UserDetailsChangedEvent(null, fbUserId, fbFirstName));

    }


    public static void disconnectFacebook(Context context) {

        User user = new User(context);
        // Read before clearing so that the analytics disconnect call still gets the old id.
        String facebookId = user.getFacebookId();

        user.setFacebookId(null);
        user.setFacebookToken(null);
        user.setUserId(null);
        user.setName(null);

        // SDK logout and the analytics disconnect happen only when an SDK token exists; the local
        // fields are cleared and the event is posted either way.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
            TwiggyHelper.FacebookDisconnect(facebookId);
        }

        GlobalEventBus.get().post(new UserDetailsChangedEvent(null));
    }


    public interface onFeedDialogClosed {
        void onClosed(boolean result);
    }


    /**
     * Both methods are empty defaults, so a subclass overrides only the outcomes it needs.
     */
    public static abstract class FacebookConnectListener {

        public void onSuccess() {

        }

        public void onFailed(boolean hasInternet) {

        }
    }
}

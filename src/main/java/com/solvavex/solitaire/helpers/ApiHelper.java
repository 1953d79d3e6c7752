/*
 * Builds POST WebRequests to the game API for purchase validation, account sync and game results,
 * and separately uploads the app's default preferences as hand-built JSON. Every builder except
 * the preferences upload goes through createBaseRequest, which appends the app version. The make
 * methods send asynchronously and only log or forward the outcome. makeSyncRequest is the one that
 * writes back, storing the server's user id on the User and in Crashlytics.
 */
package com.solvavex.solitaire.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solvavex.android.util.IDManager;
import com.solvavex.build.UrlConfig;
import com.solvavex.solitaire.churning_offers.PurchaseData;
import com.solvavex.solitaire.models.GameResult;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.tourney.Tourney;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.DeviceIDUtils;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.utils.PlatformUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiHelper {
    private static final String DEV_BASE_URL = "http://dev1.example/";
    private static final String DEV_BASE_URL_2 = "http://dev2.example/";
    private static final String BASE_URL_OFFICIAL = UrlConfig.GAME_API.get();


    /**
     * Joined directly with the endpoint, with no separator added in between.
     */
    private static final String BASE_URL = BASE_URL_OFFICIAL;


    /**
     * The endpoint must already carry a query string, because the version is appended with '&'.
     * For example, "api-sync?type=POST" becomes the base, then "api-sync?type=POST&version=", then
     * the app version string.
     */
    private static WebRequest createBaseRequest(Context context, String endpoint) {
        final String fullApiUrl = String.format(Locale.US, "%s%s&version=%s",
                BASE_URL,
                endpoint,
                PlatformUtils.getApplicationVersionString(context));

        return new WebRequest(null, fullApiUrl, WebRequest.Method.POST);
    }

    public static WebRequest getValidationRequest(Context context, MagicStoreItem magicStoreItem,
                                                  Purchase purchase, String facebookId, String deviceId,
                                                  boolean isTest) {
        // isTest only switches the endpoint; the parameters sent are identical.
        WebRequest request = createBaseRequest(context,
                isTest ? "api-googleplaypurchasetest?type=POST" :
                        "api-googleplaypurchase?type=POST");

        String currency = magicStoreItem.getCurrency();
        double price = magicStoreItem.getPriceValue();

        request.addParam("facebookId", facebookId);
        request.addParam("currency", currency);
        // String.valueOf(double) yields forms such as "4.99" or "5.0", and that text is what the
        // server receives as the price.
        request.addParam("price", String.valueOf(price));
        request.addParam("data", purchase.getOriginalJson());
        request.addParam("signature", purchase.getSignature());
        request.addParam("deviceId", deviceId);

        return request;
    }

    public static WebRequest getValidationRequest(Context context, PurchaseData purchaseData,
                                                  String facebookId, String deviceId, boolean isTest) {
        WebRequest request = createBaseRequest(context,
                isTest ? "api-googleplaypurchasetest?type=POST" :
                        "api-googleplaypurchase?type=POST");

        // This overload always reports USD with the stored USD price. Data and signature come from
        // the saved purchase fields instead of a Purchase object.
        String currency = "USD";
        double price = purchaseData.priceUSD;

        request.addParam("facebookId", facebookId);
        request.addParam("currency", currency);
        request.addParam("price", String.valueOf(price));
        request.addParam("data", purchaseData.purchaseJSON);
        request.addParam("signature", purchaseData.purchaseSignature);
        request.addParam("deviceId", deviceId);

        return request;
    }


    public static WebRequest getSyncRequest(Context context, User user) {
        WebRequest request = createBaseRequest(context,
                "api-sync?type=POST");

        request.addParam("facebook_id", user.getFacebookId());
        request.addParam("access_token", user.getFacebookToken());

        return request;
    }

    public static void makeSyncRequest(final Context context, final User user) {
        WebRequest request = getSyncRequest(context, user);

        request.makeRequestAsync(new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                // getBoolean throws when "error" is absent, which lands in the catch and leaves
                // the user unchanged. user_id is read only when error is false, and new_user is
                // optional.
                JSONObject json = (JSONObject) response.getJSON();
                Log.i("backend_sync_response", String.valueOf(json));
                if (json != null) {
                    try {
                        if (json.getBoolean("error") == false) {
                            user.setUserId(json.getString("user_id"));
                            if (json.has("new_user")) {
                                user.setNewUser(json.getBoolean("new_user"));
                            }
                            // Tags crash reports with the id just stored, so it runs only after
                            // setUserId has been reached.
                            FirebaseCrashlytics.getInstance().setUserId(user.getUserId());
                        }
                    } catch (JSONException e) {
                        Logger.e(e);
                    }
                }
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                Logger.e(status, response);
            }
        });
    }


    public static WebRequest getResultsRequest(Context context, User user, GameResult player, GameResult opponent,
                                               boolean isWin, Tourney tourney, long gameDuration, int magicRemaining) {
        WebRequest request = createBaseRequest(context,
                "api-result?type=POST");

        // Every value is a String except opp_bonus, which is put as whatever getFirstBonus
        // returns.
        HashMap<String, Object> params = new HashMap<>();

        // statistical data
        params.put("my_user_id", user.getUserId());
        params.put("facebook_id", user.getFacebookId());
        params.put("access_token", user.getFacebookToken());

        // game data
        params.put("magic", String.valueOf(magicRemaining));    // magic left
        params.put("type", "2");                                // game type
        params.put("is_win", isWin ? "1" : "0");
        // A draw depends only on equal total points and is computed independently of isWin.
        params.put("is_draw", player.getTotalPoints() == opponent.getTotalPoints() ? "1" : "0");
        params.put("duration", String.valueOf(gameDuration));

        // player data
        params.put("points_total", String.valueOf(player.getTotalPoints()));
        params.put("points_king", String.valueOf(player.getWinBonus()));
        params.put("points_bonus", String.valueOf(player.getFirstBonus()));
        params.put("points_points", String.valueOf(player.getPoints()));

        // opponent data
        params.put("opp_bonus", opponent.getFirstBonus());

        // tournament data
        int stage = tourney.getCurrentRound();
        // The tournament counts as won only on a win in round 3, so winning round 2 sends
        // tournament_won as 0. tournament_on is always "1", and tourney must not be null because
        // it is dereferenced here.
        boolean won = isWin && stage == 3;
        params.put("tournament_on", "1");
        params.put("tournament_stage", String.valueOf(stage));
        params.put("tournament_won", won ? "1" : "0");

        // general data
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));

        request.setParams(params);

        return request;
    }

    public static void makeResultsRequest(Context context, User user, GameResult player, GameResult opponent,
                                          boolean isWin, Tourney tourney, long gameDuration, int magicRemaining) {
        WebRequest request = getResultsRequest(context, user, player, opponent, isWin, tourney,
                gameDuration, magicRemaining);

        // Fire-and-forget: the caller gets no result, and the response is only logged.
        request.makeRequestAsync(new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                Logger.i(response);
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                Logger.e(status, response);
            }
        });
    }

    public static boolean makePrefsUploadRequest(Context context, String jsonData,
                                                 final WebRequest.WebRequestListener listener) {
        // Returns true as soon as the request is started, before any response arrives. The real
        // outcome reaches only the optional listener, and each callback checks for null before
        // forwarding.
        getPrefsUploadRequestPOST(context, jsonData).makeRequestAsync(new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                if (listener != null) {
                    listener.onRequestSuccessful(response);
                }
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                if (listener != null) {
                    listener.onError(status, response);
                }
            }
        });

        return true;
    }

    private static WebRequest getPrefsUploadRequestPOST(Context context, String jsonData) {
        User user = new User(context);

        String sUrl = String.format(Locale.US, "%s", UrlConfig.UPLOAD_PREFS.get());
        // The query is built by repeated formatting: session id, fbID ("0" when the User has
        // none), client version, a fixed "android" identifier and the current time in whole
        // seconds.
        sUrl = String.format(Locale.US, "%s?client_session=%s", sUrl, user.getSessionId());
        sUrl = String.format(Locale.US, "%s&fbID=%s", sUrl,
                user.getFacebookId() != null ? user.getFacebookId() : "0");
        sUrl = String.format(Locale.US, "%s&client_version=%s", sUrl,
                PlatformUtils.getApplicationVersionString(context));
        sUrl = String.format(Locale.US, "%s&client_identifier=%s", sUrl, "android");
        // Integer division truncates milliseconds to seconds; for example, 1234567 ms gives 1234.
        sUrl = String.format(Locale.US, "%s&client_timestamp=%s", sUrl,   System.currentTimeMillis() / 1000);

        WebRequest request = new WebRequest(null, String.format(Locale.US, "%s", sUrl),
                WebRequest.Method.POST);

        HashMap<String, Object> params = new HashMap<>();
        params.put("data", jsonData);

        request.setParams(params);

        return request;
    }

    /**
     * Each value is written through toString() inside quotes, so an int 1 and a boolean true
     * arrive as "1" and "true". An empty preferences file gives {}.
     */
    public static String getSharedPrefsAsJSON(SharedPreferences prefs) {
        Map<String,?> keys = prefs.getAll();
        String json = "{";

        int index = 0;
        for(Map.Entry<String,?> entry : keys.entrySet()){
            ++index;
            json += "\"" + entry.getKey() + "\":\"" + entry.getValue().toString() + "\"";
            // index counts the entries already written, so a comma follows every entry except the
            // last.
            if (index < keys.size()) {
                json += ",";
            }
        }

        json += "}";

        return json;
    }

    public static String getSharedPrefsSyncDataAsJSON(Context context) {
        // Reads the file named after the package with a "_preferences" suffix, not the game_config
        // file.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
        User user = new User(context);

        String json = "{\"device_serial_no\":\"" + DeviceIDUtils.getDefaultSalt(context) + "\",";
        json += "\"device_id\":\"" + IDManager.getTelephonyDeviceId(context) + "\",";
        // A missing id becomes 0 but stays inside the quotes, so fb_id is always a string.
        json += "\"fb_id\":\"" + (user.getFacebookId() != null ? user.getFacebookId() : 0) + "\"";
        // prefs_data is inserted without quotes, so it nests as a JSON object rather than a
        // string.
        json += ",\"prefs_data\":" + getSharedPrefsAsJSON(prefs);
        json += "}";

        Logger.d("prefs data", json);

        return json;
    }
}

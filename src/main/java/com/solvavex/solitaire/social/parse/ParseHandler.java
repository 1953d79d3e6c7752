/*
 * Connects the game to the Parse backend as a singleton that listens on the global event bus for
 * game-end and user-detail events. initialize sets up Parse with an automatic user and saves run
 * data on it. Two seconds after that save succeeds, it reads the Features rows and pushes the
 * filtered flags into Config and SharedPreferences. Each finished game is either sent, together
 * with results held in ResultsCache, through the gameResults cloud function, or stored in
 * ResultsCache for a later sync. Replies are kept in an in-memory tag cache with timestamps, and
 * onCreate and onDestroy restore and persist the statistics entry. Every cloud call starts from
 * getBaseParams, which adds identity, platform, version, feature flags and object ids learned from
 * earlier replies.
 */
package com.solvavex.solitaire.social.parse;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.solvavex.android.util.ReleaseConfig;
import com.solvavex.async.AsyncCallback;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.events.UserDetailsChangedEvent;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.helpers.GooglePlayStoreHelper;
import com.solvavex.solitaire.receivers.WeekResetReceiver;
import com.solvavex.solitaire.utils.GlobalEventBus;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.Parse;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zenvevik.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseHandler implements Constants {

    private static final String BASE_URL = "https://api.parse.com/1/functions/";

    /**
     * Sync windows in milliseconds: 180000 (three minutes) after a win and 600000 (ten minutes)
     * after a loss. canSendGameResults compares the time since the last send against them.
     */
    private static final long MIN_SYNC_TIME_WIN = 3 * 60 * 1000;
    private static final long MIN_SYNC_TIME_LOSE = 10 * 60 * 1000;

    /**
     * Names of the cloud functions passed to ParseCloud.callFunctionInBackground.
     */
    private static final String CF_GAME_RESULTS = "gameResults";
    private static final String CF_WEEKlY_LEADERBOARD = "getWeeklyLeaderboard";
    private static final String CF_STATISTICS = "getUserStatistics";

    /**
     * Tags for cachedResponses. CACHE_STATS is the entry that onCreate and onDestroy move to and
     * from preferences.
     */
    public static final String CACHE_STATS = "Stats";
    public static final String CACHE_STATS_OLD = " ";
    public static final String CACHE_LEADER = "leaderboard";

    /**
     * Compile-time switch that picks which credential pair APPLICATION_ID and CLIENT_KEY resolve
     * to.
     */
    public static final boolean TEST_APP = false;
    public static final boolean GAMES_TABLE_EN = false;

    public static final String APPLICATION_ID_TEST = "YOUR_PARSE_TEST_APPLICATION_ID";
    public static final String CLIENT_KEY_TEST = "YOUR_PARSE_TEST_CLIENT_KEY";

    public static final String APPLICATION_ID_OFFICIAL = "YOUR_PARSE_APPLICATION_ID";
    public static final String CLIENT_KEY_OFFICIAL = "YOUR_PARSE_CLIENT_KEY";

    public static final String APPLICATION_ID = TEST_APP ? APPLICATION_ID_TEST : APPLICATION_ID_OFFICIAL;
    public static final String CLIENT_KEY = TEST_APP ? CLIENT_KEY_TEST : CLIENT_KEY_OFFICIAL;

    /**
     * Created on the first getInstance call.
     */
    private static ParseHandler mInstance;
    /**
     * Set only through setContext, which initialize calls. Until then the persistent-string and
     * config helpers return early or return empty maps.
     */
    private Context context;

    public static final String PREF_F_NAME = "Parse";
    public static final String PREF_K_STATS = "Stats";

    /**
     * Object ids taken from a reply's objectId by handleResponse. They are reloaded in onCreate
     * and echoed back to the server by getBaseParams.
     */
    private String mObjUserId;
    private String mObjRegId;
    /**
     * Last values from a UserDetailsChangedEvent. getBaseParams adds them only when they are
     * non-null.
     */
    private String facebookId;
    private String displayName;

    /**
     * Keyed by tag. A null value is stored like any other, so onFacebookConnect can drop the
     * leaderboard and still stamp the time.
     */
    protected Map<String, Map<String, Object>> cachedResponses = new HashMap<>();
    protected Map<String, Long> cacheTimeStamps = new HashMap<>();

    /**
     * Overwrites any earlier entry for the tag and restamps it, so canInvalidateCache measures
     * from the latest put.
     */
    public void cacheResponse(String tag, Map<String, Object> response) {

        cachedResponses.put(tag, response);
        cacheTimeStamps.put(tag, System.currentTimeMillis());

    }

    public Map<String, Object> getResponse(String tag) {

        return cachedResponses.get(tag);

    }

    /**
     * Zero until the first gameResults request. sendGameListInBackground sets it before the
     * request, so it is set whether or not the call succeeds.
     */
    private long lastGameResultsTime;

    /**
     * True when the tag was never stamped (time 0) or was stamped more than 300000 ms ago. For
     * example, a stamp 301000 ms old gives true and one 299000 ms old gives false.
     */
    public boolean canInvalidateCache(String tag) {

        long cacheStamp = getCacheTime(tag);
        return (cacheStamp == 0) || (System.currentTimeMillis() - cacheStamp > 5 * 60 * 1000);

    }

    /**
     * Returns 0 for a tag that was never cached, which canInvalidateCache treats as expired.
     */
    public long getCacheTime(String tag) {

        Long timestamp = cacheTimeStamps.get(tag);
        return timestamp == null ? 0 : timestamp;

    }

    /**
     * Must be paired with onDestroy, which unregisters from the bus and writes the statistics
     * back. Statistics are read through the context argument, but the object ids are read through
     * getContext(), so the ids load only if setContext ran earlier.
     */
    public void onCreate (Context context) {

        GlobalEventBus.get().register(this);

        Map<String, Object> r = getStatistics(context);
        if (r != null) cacheResponse(CACHE_STATS, r);

        ResultsCache.hasCachedResults(context);

        mObjUserId = getPersistentString("obj_id_user");
        mObjRegId = getPersistentString("obj_id_reg");

    }

    public void onDestroy () {

        // A failed unregister is logged and does not stop the statistics from being saved.
        try {
            GlobalEventBus.get().unregister(this);
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }

        Map<String, Object> stats = getResponse(ParseHandler.CACHE_STATS);
        if (stats != null) saveStatistics(getContext(), stats);

    }

    /**
     * Returns null when there is no context or the key is absent.
     */
    private String getPersistentString(String sharedId) {

        if (getContext() == null) return null;
        return getSharedPrefs(getContext()).getString(sharedId, null);

    }

    private void savePersistentString (String sharedId, String value) {

        if (getContext() == null) return;
        getSharedPrefs(getContext()).edit().putString(sharedId, value).apply();

    }

    /**
     * Returns at once when the Parse feature flag is off. The flags saved on an earlier run are
     * applied to Config before Parse is contacted, so they take effect without waiting for the
     * network.
     */
    public void initialize(Context context) {

        if (!isEnabled()) return;

        setContext(context);

        Config.onConfig(loadConfig());

        Parse.setLogLevel(Parse.LOG_LEVEL_VERBOSE);
        Parse.initialize(context, APPLICATION_ID, CLIENT_KEY);

        ParseUser.enableAutomaticUser();
        // run_count, platform and version are set on the local user and then sent in a single
        // background save.
        ParseUser.getCurrentUser().increment("run_count");
        ParseUser.getCurrentUser().put("platform_id", ReleaseConfig.getPlatform());
        ParseUser.getCurrentUser().put("app_version", GooglePlayStoreHelper.getAppVersionName(context));

        // Only when the save succeeds is onUserSaved posted on mHandler, 2000 ms later. A failed
        // save leaves the stored config in place.
        ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {

                Logger.d("Saved User " + e + " " + ParseUser.getCurrentUser().getCreatedAt());

                // Load the feature config shortly after the user has been saved
                if (e == null) mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onUserSaved();
                    }
                }, 2000);

            }
        });

    }

    /**
     * Captures the user's creation date before the query, so onConfigLoaded compares every row
     * against the same date. A query error skips the update, and exceptions thrown while applying
     * the rows are logged.
     */
    private void onUserSaved () {

        final Date createdAt = ParseUser.getCurrentUser().getCreatedAt();

        ParseQuery<ParseObject> parseQuery = ParseQuery.getQuery("Features");
        parseQuery.whereEqualTo("platform_id", ReleaseConfig.getPlatform());
        parseQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objectList, ParseException e) {

                if (e == null) try {
                    onConfigLoaded(objectList, createdAt);
                } catch (Exception ex) {
                    AnalyticsHelper.logCrashlyticsException(ex);
                }

            }
        });

    }

    /**
     * Keeps rows that have both enabled and feature set and whose feature is a Config key.
     * availableBefore keeps a row only if the user was created strictly before that date, and
     * availableAfter only if strictly after it. A user created at the same instant as
     * availableBefore is therefore skipped. Keys missing from the result keep their stored
     * preference values.
     */
    private void onConfigLoaded (List<ParseObject> objectList, Date createdDate) {

        if (objectList == null) return;

        Set<String> cfgKeys = Config.getKeys();
        Map<String, Boolean> configMap = new HashMap<>();

        for (ParseObject object : objectList) {

            if (!object.containsKey("enabled")) continue;
            if (!object.containsKey("feature")) continue;

            String key = object.getString("feature");
            boolean enabled = object.getBoolean("enabled");

            if (!cfgKeys.contains(key)) {
                continue;
            }

            Date availableBefore = object.getDate("availableBefore");
            Date availableAfter = object.getDate("availableAfter");

            if (availableBefore != null && !createdDate.before(availableBefore)) continue;
            if (availableAfter != null && !createdDate.after(availableAfter)) continue;

            configMap.put(key, enabled);

        }

        saveConfig(configMap);
        Config.onConfig(configMap);

    }

    /**
     * Shares the "Parse" preferences file with the stats JSON and the object ids. It only adds or
     * overwrites flags and never removes any.
     */
    private void saveConfig(Map<String, Boolean> valueMap) {

        if (getContext() == null) return;

        SharedPreferences.Editor editor = getContext().getSharedPreferences(PREF_F_NAME, 0).edit();

        for (String key : valueMap.keySet()) {

            boolean val = valueMap.get(key);
            editor.putBoolean(key, val);

        }

        editor.apply();

    }

    /**
     * Copies only the Boolean entries, so the string values kept in the same file are skipped.
     */
    private Map<String, Boolean> loadConfig() {

        if (getContext() == null) return new HashMap<>();

        SharedPreferences pref = getContext().getSharedPreferences(PREF_F_NAME, 0);
        Map<String, Boolean> valueMap = new HashMap<>();

        for (Map.Entry<String, ?> entry : pref.getAll().entrySet()) {

            if (entry.getValue() instanceof Boolean) {
                valueMap.put(entry.getKey(), (Boolean) entry.getValue());
            }

        }

        return valueMap;

    }

    /**
     * The callback gets either the ParseException or the fetched object as a single value, so the
     * caller has to check its type.
     */
    public void fetchUser(final AsyncCallback callback) {

        ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {

                if (callback != null)
                    callback.onFinish(e != null ? e : object);

            }
        });

    }

    /**
     * The cached leaderboard is cleared before the user check, so it is dropped even when the
     * update is abandoned.
     */
    @Subscribe
    public void onFacebookConnect(final UserDetailsChangedEvent event) {

        if (!isEnabled()) return;

        cacheResponse(CACHE_LEADER, null);

        ParseUser user = ParseUser.getCurrentUser();

        if (!isUserAvailable()) {
            Logger.e("Parse user not available on FB update");
            return;
        }

        updateFacebookId(user, event.getFacebookId(), event.getFacebookName());

    }

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that first
     * creates the singleton.
     */
    Handler mHandler = new Handler() {};
    /**
     * True while a save started by updateFacebookId is in flight. onUserUpdated clears it.
     */
    boolean updatingUser = false;

    /**
     * When the user has no username yet, it is fetched first. If that fetch fails, the game goes
     * straight to the cache instead of being sent.
     */
    @Subscribe
    public void onGameEnd(final GameResultEvent event) {

        if (!isEnabled()) return;

        if (ParseUser.getCurrentUser().getUsername() == null) {

            ParseUser.getCurrentUser().fetchInBackground(new GetCallback() {
                @Override
                public void done(ParseObject parseObject, ParseException e) {

                    if (e == null) {
                        onGameFinished(event.getGameStatus(), event.getRound());
                    }

                    else {
                        Logger.d("Error fetching user in background");
                        onCacheGame(event.getGameStatus(), event.getRound());
                    }

                }

            });

        }

        else onGameFinished(event.getGameStatus(), event.getRound());


    }

    /**
     * During a save the callback is held and called when the save ends; otherwise it receives
     * false at once. Only one callback is held, so a second registration replaces the first.
     */
    public void registerUserUpdate(AsyncCallback<Boolean> callback) {

        if (updatingUser) this.userUpdateCallback = callback;
        else callback.onFinish(false);

    }

    AsyncCallback<Boolean> userUpdateCallback;

    /**
     * The id and name are kept for base params even when empty. If either one is empty, both
     * server fields are written as empty strings, so they are always set or cleared together.
     */
    private void updateFacebookId(ParseUser user, final String id, final String name) {

        this.facebookId = id;
        this.displayName = name;

        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)) {

            user.put("facebook_id", id);
            user.put("display_name", name);

        }

        else {

            user.put("facebook_id", "");
            user.put("display_name", "");

        }

        updatingUser = true;

        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {

                if (e != null) {
                    Logger.d("Error saving user in background " + e.getMessage());
                    AnalyticsHelper.logCrashlyticsException(e);
                }

                // The argument is true when the save failed.
                onUserUpdated(e != null);

            }
        });

    }

    /**
     * Clears the flag and calls the pending callback exactly once, then drops it.
     */
    private void onUserUpdated(boolean isError) {

        updatingUser = false;

        if (userUpdateCallback != null) {
            userUpdateCallback.onFinish(isError);
            userUpdateCallback = null;
        }

    }

    private SharedPreferences getSharedPrefs (Context context) {

        return context.getSharedPreferences(PREF_F_NAME, 0);

    }

    /**
     * Returns null when nothing is stored or the JSON fails to parse. Gson reads untyped numbers
     * as Double, so integer stats come back as, for example, 5.0.
     */
    private Map<String, Object> getStatistics (Context context) {

        SharedPreferences prefs = getSharedPrefs(context);
        String json = prefs.getString(PREF_K_STATS, "");

        if (TextUtils.isEmpty(json)) {
            return null;
        }

        Gson mGson = new GsonBuilder().create();
        Map<String, Object> result = null;

        try {

            Type type = new TypeToken<Map<String, Object>>(){}.getType();
            result = mGson.fromJson(json, type);

        }

        catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }

        return result;

    }

    private void clearStatistics(Context context) {

        saveStatistics(context, null);

    }

    /**
     * A null map writes a null string, which SharedPreferences treats as a removal. getStatistics
     * then sees the "" default and returns null.
     */
    private void saveStatistics (Context context, Map<String, Object> stats) {

        Gson mGson = new GsonBuilder().create();
        String json;

        try {

            json = mGson != null && stats != null ? mGson.toJson(stats) : null;

            SharedPreferences prefs = getSharedPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString(PREF_K_STATS, json);
            editor.apply();

        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }

    }


    /**
     * Stores one game in ResultsCache. The count it returns is logged as game_cache, and failures
     * at either step are swallowed.
     */
    public void onCacheGame(GameResultEvent.GameStatus gameStatus, int round) {

        Logger.d("CACHED gameStatus " + gameStatus + " round " + round);

        Integer cachedCount = null;

        try {
            cachedCount = ResultsCache.savePending(getContext(), new GameResultEvent(null).setGameStatus(gameStatus).setRound(round));
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }

        if (cachedCount != null) try {
            AnalyticsHelper.logEvent("game_cache", AnalyticsHelper.getCachedParams(cachedCount));
        } catch (Exception ex) {}

    }

    public boolean hasCachedGames () {

        return ResultsCache.hasCachedResults();

    }

    /**
     * When sending, the pending cached games are loaded and the new game is appended, so all of
     * them go out in one request.
     */
    public void onGameFinished(GameResultEvent.GameStatus gameStatus, int round) {

        if (!isEnabled()) return;

        if (!canSendGameResults(gameStatus, round)) {

            Logger.d("caching game " + gameStatus);
            onCacheGame(gameStatus, round);

        }

        else {

            GameResults gameResults = getCachedGames();
            gameResults.addGame(new GameResultEvent(null).setRound(round).setGameStatus(gameStatus));

            sendGameResults(gameResults, null);

        }

    }

    /**
     * Abandoned and forfeited games are never sent, and nothing is sent without a user. A win in
     * round 3 is always sent, as is the first game after start-up. Otherwise a win goes out only
     * within 180000 ms of the last send and a loss within 600000 ms. For example, 240000 ms after
     * the last send a loss returns true and a win returns false.
     */
    private boolean canSendGameResults(GameResultEvent.GameStatus gameStatus, int round) {

        if (gameStatus == GameResultEvent.GameStatus.ABBANDON
                || gameStatus == GameResultEvent.GameStatus.FORFEIT)
            return false;

        if (!isUserAvailable()) return false;

        boolean isWin = gameStatus == GameResultEvent.GameStatus.WON ||
                gameStatus == GameResultEvent.GameStatus.WON4K;

        if (isWin && round == 3) return true;

        if (lastGameResultsTime == 0) return true;

        if (lastGameResultsTime > 0 && (System.currentTimeMillis() - lastGameResultsTime) < MIN_SYNC_TIME_WIN && isWin) return true;
        if (lastGameResultsTime > 0 && (System.currentTimeMillis() - lastGameResultsTime) < MIN_SYNC_TIME_LOSE && !isWin) return true;

        return false;
    }

    private boolean isLeaderboardEnabled () {

        return Config.enabled(FeatureDef.FT_LEADERBOARD);

    }

    private boolean isStatsEnabled () {

        return Config.enabled(FeatureDef.FT_STATISTICS);

    }

    /**
     * Answers at once from the cached stats when they exist and nothing is pending. Otherwise it
     * sends the pending games, even an empty batch, to get fresh stats.
     */
    public void doSyncGames (AsyncCallback<Map<String, Object>> callback) {

        if (getResponse(CACHE_STATS) != null && !ResultsCache.hasCachedResults()) {

            callback.onFinish(getResponse(CACHE_STATS));

        }

        else {

            GameResults gameResults = getCachedGames();
            sendGameResults(gameResults, callback);

        }

    }

    /**
     * Never returns null: a load failure is logged and replaced by an empty GameResults.
     */
    private GameResults getCachedGames() {

        GameResults gameResults = null;

        try {
            gameResults = ResultsCache.loadPending(getContext());
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }

        if (gameResults == null) gameResults = new GameResults();

        return gameResults;
    }

    /**
     * A null result means the user was missing or the call failed. In that case the whole batch,
     * including any newly added game, is written back to ResultsCache. On success the reply
     * becomes both the cached and the persisted statistics.
     */
    private void sendGameResults(final GameResults gameResults, final AsyncCallback<Map<String, Object>> callback) {

        sendGameListInBackground(gameResults, new AsyncCallback<Map<String, Object>>() {
            @Override
            public void onFinish(Map<String, Object> result) {

                if (result == null) {

                    try {
                        ResultsCache.save(getContext(), gameResults);
                    }

                    catch (Exception e) {
                        AnalyticsHelper.logCrashlyticsException(e);
                    }

                    // result is null in this branch, so the callback receives the previously
                    // cached statistics.
                    if (callback != null) callback.onFinish(result == null ? getResponse(CACHE_STATS) : null);

                } else {

                    cacheResponse(ParseHandler.CACHE_STATS, result);
                    saveStatistics(getContext(), result);

                    if (callback != null) callback.onFinish(result);

                }

            }
        });

    }

    /**
     * scoreDiff is stored as user_score and closenessFactor as opponent_score. The status is
     * stored as an ordinal, so reordering GameStatus changes the stored values.
     */
    private ParseObject createGameObject (GameResultEvent.GameStatus gameStatus, int round, int magicCost, int scoreDiff, int closenessFactor, ParseUser user) {

        ParseObject gameObject = new ParseObject("Games");

        gameObject.put("game_status", gameStatus.ordinal());
        gameObject.put("round", round);
        gameObject.put("magic_used", magicCost);
        gameObject.put("user_score", scoreDiff);
        gameObject.put("opponent_score", closenessFactor);
        gameObject.put("user_id", user.getUsername());
        gameObject.put("user", user);

        return gameObject;

    }

    public static ParseHandler getInstance () {

        if (mInstance == null) mInstance = new ParseHandler();
        return mInstance;

    }

    public boolean isEnabled () {

        return Config.enabled(FeatureDef.FT_PARSE);

    }

    /**
     * Requires both a current user and a username. onGameEnd fetches the user when the username is
     * missing.
     */
    public boolean isUserAvailable () {

        return ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getUsername() != null;

    }

    /**
     * With a null lastUser the query is made by the player's own username. Otherwise the given id
     * replaces any facebook_id already set by getBaseParams. A non-null result is cached under
     * CACHE_LEADER, and its "remaining" value is passed to WeekResetReceiver.
     */
    public void loadWeeklyLeaderboard(final AsyncCallback<Map<String, Object>> response, String lastUser) {

        Map<String, Object> params = getBaseParams();

        if (!isUserAvailable()) {
            Logger.d("Parse user not available");
            if (response != null) response.onFinish(null);
            return;
        }

        if (lastUser == null) params.put("user_id", ParseUser.getCurrentUser().getUsername());
        else params.put("facebook_id", lastUser);

        ParseCloud.callFunctionInBackground(CF_WEEKlY_LEADERBOARD, params, new FunctionCallback<Map<String, Object>>() {
            @Override
            public void done(Map<String, Object> result, ParseException e) {

                if (e != null) AnalyticsHelper.logCrashlyticsException(e);
                Logger.d("done " + result + " ex " + e);

                response.onFinish(e == null ? result : null);

                if (result != null) {

                    cacheResponse(CACHE_LEADER, result);
                    if (result.containsKey("remaining")) {

                        WeekResetReceiver.checkRemaining(getContext(), result.get("remaining"));

                    }

                }

            }
        });

    }

    /**
     * The reply goes through handleResponse for object ids and is cached under CACHE_STATS_OLD,
     * not CACHE_STATS, so doSyncGames never returns it.
     */
    public void loadStatsInBackground(final AsyncCallback<Map<String, Object>> response) {

        Map<String, Object> params = getBaseParams();

        if (!isUserAvailable()) {
            if (response != null) response.onFinish(null);
            return;
        }

        params.put("user_id", ParseUser.getCurrentUser().getUsername());

        ParseCloud.callFunctionInBackground(CF_STATISTICS, params, new FunctionCallback<Map<String, Object>>() {
            @Override
            public void done(Map<String, Object> result, ParseException e) {

                Logger.d("done " + result + " ex " + e);

                response.onFinish(e == null ? result : null);

                try {
                    handleResponse(result);
                }

                catch (Exception ex) {
                    AnalyticsHelper.logCrashlyticsException(ex);
                }

                cacheResponse(CACHE_STATS_OLD, result);

            }
        });

    }

    /**
     * A null batch sends no game_results and counts as length 0. The callback gets null on error.
     * parse_sync is logged only for non-empty batches, and it records either the success count or
     * the failure count: a failed batch of 3 logs (0, 3).
     */
    public void sendGameListInBackground (GameResults gameResults, final AsyncCallback<Map<String, Object>> responseCallBack) {

        if (!isUserAvailable()) {
            if (responseCallBack != null) responseCallBack.onFinish(null);
            Logger.d("user not available");
            return;
        }

        final int length = gameResults != null ? gameResults.count() : 0;

        Map<String, Object> params = getBaseParams();
        params.put("user_id", ParseUser.getCurrentUser().getUsername());

        // If serialization throws, the error is logged and the request still goes out without
        // game_results.
        if (gameResults != null) try {
            params.put("game_results", gameResults.toJson());
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }

        lastGameResultsTime = System.currentTimeMillis();

        ParseCloud.callFunctionInBackground(CF_GAME_RESULTS, params, new FunctionCallback<Map<String, Object>>() {
            @Override
            public void done(Map<String, Object> result, ParseException e) {

                Logger.d("done " + result + " ex " + e);
                if (e != null) AnalyticsHelper.logCrashlyticsException(e);

                try {
                    handleResponse(result);
                }

                catch (Exception ex) {
                    AnalyticsHelper.logCrashlyticsException(ex);
                }

                if (responseCallBack != null) responseCallBack.onFinish(e != null ? null : result);

                try {
                    if (length > 0) AnalyticsHelper.logEvent("parse_sync", AnalyticsHelper.getSyncParams(e == null ? length : 0, e != null ? length : 0));
                } catch (Exception ex) {}

            }
        });

    }

    /**
     * Each event becomes an object holding round and the status ordinal. A null list yields an
     * empty array, but one JSONException makes the whole method return null.
     */
    public JSONArray getGameListParam(List<GameResultEvent> list) {

        List<JSONObject> jsonObjects = new ArrayList<JSONObject>();
        JSONArray resultList = new JSONArray();

        if (list == null) return resultList;

        for (GameResultEvent rs : list) {

            JSONObject param = new JSONObject();

            try {
                param.put("round", rs.getRound());
                param.put("game_status", rs.getGameStatus().ordinal());
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            resultList.put(param);

        }

        return resultList;
    }

    /**
     * installationObj true stores objectId as the user id and false stores it as the registration
     * id, both in memory and in preferences. The casts throw on other types, which is why both
     * callers wrap this call in try.
     */
    private void handleResponse(Map<String, Object> result) {

        if (result == null) return;

        if (result.containsKey("objectId") && result.containsKey("installationObj")) {

            String value = (String) result.get("objectId");
            boolean userObj = (boolean) result.get("installationObj");

            if (userObj) {
                mObjUserId = value;
                savePersistentString("obj_id_user", value);
            }

            else {
                mObjRegId = value;
                savePersistentString("obj_id_reg", value);
            }

        }

    }

    /**
     * Builds a fresh map on each call, so callers can add user_id or override keys without
     * affecting other requests. The feature flags are sent as 1 or 0 under their FeatureDef keys.
     */
    public Map<String, Object> getBaseParams () {

        Map<String, Object> params = new HashMap<>();

        if (facebookId != null) params.put("facebook_id", facebookId);
        if (displayName != null) params.put("display_name", displayName);

        params.put("platform_id", ReleaseConfig.getPlatform());
        params.put("app_version", GooglePlayStoreHelper.getAppVersionName(context));
        params.put(FeatureDef.FT_LEADERBOARD.get(), isLeaderboardEnabled() ? 1 : 0);
        params.put(FeatureDef.FT_STATISTICS.get(), isStatsEnabled() ? 1 : 0);

        if (mObjUserId != null) params.put("obj_id_user", mObjUserId);
        if (mObjRegId != null) params.put("obj_id_reg", mObjRegId);

        return params;

    }

    public void setContext(Context context) {

        this.context = context;

    }

    public Context getContext() {

        return context;

    }

}

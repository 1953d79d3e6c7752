/*
 * Collects and sends game analytics. An instance registers on the global Otto bus when built and
 * reacts to user-detail changes (first Facebook connection) and game results (win/loss totals plus
 * an end-game event); onDestroy unregisters it and drops the context, after which its preference
 * methods do nothing or return -1. The static logEvent overloads write every event to the debug
 * log and, unless told not to, to TwiggyHelper. The static get*Params builders turn game values
 * into String maps keyed by the constants declared here, ready to pass to logEvent.
 */
package com.solvavex.solitaire.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solvavex.build.TargetConfig;
import com.solvavex.solitaire.events.UserDetailsChangedEvent;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.game.helpers.GameConfigHelper;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.sales.cdn.SaleInfo;
import com.solvavex.solitaire.social.facebook.FacebookHelper;
import com.solvavex.solitaire.tourney.TourneyHelper;
import com.solvavex.solitaire.ui.MainActivity;
import com.solvavex.solitaire.utils.GlobalEventBus;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.utils.PlatformUtils;

public class AnalyticsHelper {
    public static final String FILE_PREFS_ANALYTICS = "FILE_PREFS_ANALYTICS";
    public static final String PREF_MILIS_FIRST_APP_OPEN = "PREF_MILIS_FIRST_APP_OPEN";
    public static final String PREF_MILIS_FIRST_FACEBOOK_CONNECT = "PREF_MILIS_FIRST_FACEBOOK_CONNECT";
    public static final String PREF_MILIS_LAST_FACEBOOK_CONNECT = "PREF_MILIS_LAST_FACEBOOK_CONNECT";

    public static final String PARAM_MAGIC_USED = "magic_used";
    /**
     * Prefix joined directly to a round number in getMagicUsedParams, e.g. round 5 gives the key
     * "round_5".
     */
    public static final String PARAM_MAGIC_ON_ROUND = "round_";
    /**
     * Formatted with a round number, e.g. round 3 gives "time_on_round_3".
     */
    public static final String PARAM_TIME_ON_ROUND = "time_on_round_%d";
    public static final String PARAM_ROUND = "round";
    /**
     * Formatted with a round number and a word, e.g. round 2 and "won" give "round_2_won";
     * game-end, sharing and leaderboard params all build keys this way.
     */
    public static final String PARAM_ROUND_STAUTS = "round_%d_%s";
    public static final String PARAM_COOLDOWN = "cooldown";
    public static final String PARAM_MAGIC_LEFT = "magic_left";
    public static final String PARAM_CLICK = "click";
    public static final String PARAM_DAYS = "days";

    public static final String PARAM_PAGE = "page";
    public static final String PARAM_SALE = "sale";

    /**
     * Prefixes joined in getSaleParams to a sale id or a SKU to name the sale.
     */
    public static final String PARAM_SALE_SCHEDULED = "scheduled_";
    public static final String PARAM_SALE_NON_PAYER = "nonpayer_";
    public static final String PARAM_TUTORIAL_PAGE = "page_%d_from_help_%d";

    public static final String PARAM_APP_VERSION = "app_version";
    public static final String PARAM_SYSTEM_VERSION = "system_version";
    public static final String PARAM_MANUFACTURER = "manufacturer";
    public static final String PARAM_PRODUCT = "product";
    public static final String PARAM_PRODUCT_BOUGHT = "product_bought";
    public static final String PARAM_MAGIC_AMMOUNT = "magic_amount";
    public static final String PARAM_MAGIC_OWNED = "magic_owned";
    public static final String PARAM_BRAND = "brand";
    public static final String PARAM_NAME = "name";
    public static final String PARAM_NOTIFICATION_FREE_MAGIC = "ClaimDailyMagic";
    public static final String PARAM_NOTIFICATION_TOURNEY_READY = "CoolDownFinished";
    public static final String PARAM_NOTIFICATION_SEVEN_DAYS = "SevenDays";
    public static final String PARAM_NAVIGATION = "navigation";
    public static final String PARAM_GAME = "game";
    public static final String PARAM_TIME = "time";
    /**
     * Holds the same string as PARAM_MAGIC_USED and EV_MAGIC_USED, so any of them yields the same
     * key.
     */
    public static final String PARAM_USED_MAGIC = "magic_used";
    public static final String PARAM_DID_WIN = "did_win";

    public static final String EV_TUTORIAL = "tutorial";
    public static final String EV_APP_START = "app_start";
    public static final String EV_GAME_START = "start_game";
    public static final String EV_COOLDOWN_VIEW = "colldown_view";
    public static final String EV_PRESS_PLUS_MAGIC = "press_plus_magic";
    public static final String EV_NAGGING = "nagging";
    public static final String EV_MAGIC_USED = "magic_used";
    public static final String EV_MAGIC_STORE = "magic_store";
    public static final String EV_GAME_UNFINISHED = "game_unfinished";
    public static final String EV_GAME_END = "end_game";
    public static final String EV_FACEBOOK_CONNECTED = "facebook_connected";
    public static final String EV_SALE = "sale";
    public static final String EV_SHARE = "share";
    public static final String EV_GAME_SYNC = "parse_sync";
    public static final String EV_GAME_CACHE = "game_cache";
    public static final String EV_TOURNAMENT_START = "start_tournament";
    public static final String EV_TOURNAMENT_END = "end_tournament";
    public static final String EV_LEADERBOARD = "leaderboard";
    public static final String EV_FREE_MAGIC_CLAIMED = "free_magic_claimed";
    public static final String EV_DATE_CHANGE = "date_change";
    public static final String EV_NOTIFICATION_DISPLAY = "notification_display";
    public static final String EV_NOTIFICATION_CLICK = "notification_click";
    public static final String EV_NO_COOLDOWN = "Skip_cooldown";

    public static final String CHANNEL_EMAIL = "email";
    public static final String CHANNEL_FACEBOOK = "facebook";
    public static final String CHANNEL_TWITTER = "twitter";
    public static final String CHANNEL_SMS = "sms";

    public static final String RESULT_WON = "won";
    public static final String RESULT_LOST = "lost";
    public static final String RESULT_DRAW = "draw";
    public static final String RESULT_FORFEIT = "forfeit";

    /**
     * Takes two integers, a page number and a first-run value, when formatted.
     */
    public static final String VALUE_CLOSE_PAGE = "close page %d firstRun %d";
    public static final String VALUE_CHANGE_PAGE = "change page %d firstRun %d";
    public static final String VALUE_ERROR = "value_error";

    private static final String FLURRY_API_KEY_DEBUG = "YOUR_FLURRY_API_KEY";
    private static final String FLURRY_API_KEY_OFFICIAL = TargetConfig.FLURRY.get();

    public static final String PARAM_DIVIDER = ": ";
    public static final String YES = "yes";
    public static final String NO = "no";
    private static final String FLURRY_API_KEY = FLURRY_API_KEY_OFFICIAL;
    /**
     * Holds the same string as PARAM_ROUND, so tournament and game round params share the key
     * "round".
     */
    public static final String PARAM_TOURNAMENT_ROUND = "round";
    public static final String OPEN = "open";
    public static final String CLOSE = "close";
    public static final String POST = "post";
    public static final String UPDATE = "update";
    public static final String BUY = "buy";
    public static final String FAILED = "failed";
    public static final String CANCELED = "canceled";

    /**
     * Null after onDestroy; every method that reads preferences or builds a User checks it first.
     */
    private Context mContext;
    private boolean mAppStarted = false;

    public AnalyticsHelper(Context context) {
        mContext = context;
        // Registering in the constructor means the @Subscribe handlers receive events as soon as
        // the object exists, until onDestroy.
        GlobalEventBus.get().register(this);
    }

    public void onDestroy() {
        // The catch keeps a repeated onDestroy from throwing, since Otto rejects unregistering an
        // object that is not registered.
        try {
            GlobalEventBus.get().unregister(this);
        } catch (Exception e) {
            // ignored
        }
        mContext = null;
    }

    /**
     * Check if the app has started.
     *
     * @return True or False based on whether the app has started.
     */
    public boolean hasAppStarted() {
        return mAppStarted;
    }

    /**
     * Set the app started flag.
     */
    public void setAppStarted(boolean started) {
        mAppStarted = started;
    }

    private SharedPreferences getSharedPrefs() {
        // Mode 0 is MODE_PRIVATE. Callers must make sure mContext is non-null, which each caller
        // in this class checks first.
        return mContext.getSharedPreferences(FILE_PREFS_ANALYTICS, 0);
    }

    /**
     * Get the time the user first connected to Facebook.
     *
     * @return Returns the time in milliseconds or -1.
     */
    public long getPrefMilisFirstFacebookConnect() {
        // -1 means no connection has been recorded or the helper has already been destroyed.
        if (mContext == null) {
            return -1;
        }
        return getSharedPrefs().getLong(PREF_MILIS_FIRST_FACEBOOK_CONNECT, -1);
    }

    /**
     * Set the time the user first connected to Facebook.
     *
     * @param value The time in milliseconds.
     */
    private void setPrefMiliFirstFacebookConnect(long value) {
        if (mContext == null) {
            return;
        }
        getSharedPrefs().edit().putLong(PREF_MILIS_FIRST_FACEBOOK_CONNECT, value).apply();
    }

    /**
     * Set the time the user last connected to Facebook.
     *
     * @param value The time in milliseconds.
     */
    private void setPrefMiliLastFacebookConnect(long value) {
        if (mContext == null) {
            return;
        }
        getSharedPrefs().edit().putLong(PREF_MILIS_LAST_FACEBOOK_CONNECT, value).apply();
    }

    /**
     * Get the time the user last connected to Facebook.
     *
     * @return Time in milliseconds or -1.
     */
    public long getPrefMilisLastFacebookConnect() {
        if (mContext == null) {
            return -1;
        }
        return getSharedPrefs().getLong(PREF_MILIS_LAST_FACEBOOK_CONNECT, -1);
    }

    /**
     * Records the first and last Facebook connection times.
     *
     * @param timeMilis time in milliseconds
     */
    public void setFacebookConnected(long timeMilis) {
        if (mContext == null) {
            return;
        }

        getSharedPrefs();

        // set time of first time facebook connected
        if (getPrefMilisFirstFacebookConnect() < 0) {
            setPrefMiliFirstFacebookConnect(timeMilis);
        }
        // set time of last time facebook connected
        setPrefMiliLastFacebookConnect(timeMilis);
    }

    /**
     * Get notified when user details change.
     *
     * @param event UserDetailsChangedEvent
     */
    @Subscribe
    public void onUserDetailsChanged(UserDetailsChangedEvent event) {
        // Handles connect events from FacebookHelper only; events from any other sender are
        // ignored.
        if (mContext == null) {
            return;
        }
        if (!(event.sender instanceof FacebookHelper)) {
            return; // only changes made by FacebookHelper are tracked
        }

        // A fresh User reads the current stored state, so the check below sees the details that
        // were just changed.
        User user = new User(mContext);

        Logger.d("User details changed: fbConnected = " + user.isFacebookConnected()
                + " name =  " + user.getName()
        );

        if (user.isFacebookConnected()) {
            setFacebookConnected(System.currentTimeMillis());

            // The two times are equal when this call wrote both, that is on the first recorded
            // connection; only then is the event sent. Example: a first launch three days earlier
            // gives 259,200,000 ms, which becomes "3" days for the event params and 3 for Google
            // Analytics.
            if (getPrefMilisFirstFacebookConnect() == getPrefMilisLastFacebookConnect()) {
                long millFirstAppLaunch = StatsHelper.getPrefMilisFirstAppLaunch(mContext);
                long timeSinceFirstLaunch = System.currentTimeMillis() - millFirstAppLaunch;
                AnalyticsHelper.logEvent(AnalyticsHelper.EV_FACEBOOK_CONNECTED,
                        AnalyticsHelper.getFacebookConnectedParams(timeSinceFirstLaunch));

                GoogleAnalyticsHandler.trackFacebook(EventDefinitions.ActionFacebook.login,
                        EventDefinitions.LabelFacebook.first_time,
                        (int) TimeUnit.MILLISECONDS.toDays(timeSinceFirstLaunch));
            }
        }
    }

    @Subscribe
    public void onGameEnd(GameResultEvent ge) {
        // WON4K and WON count as wins and LOST or FORFEIT as losses; any other status returns at
        // once, so nothing is counted or logged.
        String gameResult;
        boolean endGameWon = false;
        switch (ge.getGameStatus()) {
            case WON4K:
            case WON:
                gameResult = RESULT_WON;
                endGameWon = true;
                break;
            case LOST:
                gameResult = RESULT_LOST;
                break;
            case FORFEIT:
                gameResult = RESULT_FORFEIT;
                break;
            default:
                return;
        }

        // update total games won / lost
        int totalGameWins = -1;
        int totalGameLost = -1;
        if (mContext != null) {
            totalGameWins = GameConfigHelper.GetTotalGameWon(mContext);
            totalGameLost = GameConfigHelper.GetTotalGameLost(mContext);
            if (endGameWon) {
                totalGameWins = totalGameWins + 1;
                GameConfigHelper.SetTotalGameWon(mContext, totalGameWins);
            } else {
                totalGameLost = totalGameLost + 1;
                GameConfigHelper.SetTotalGameLost(mContext, totalGameLost);
            }
        }

        // Passing false writes this event only to the debug log; TwiggyHelper does not receive it
        // here.
        logEvent(EV_GAME_END, AnalyticsHelper.getGameEndParams(
                ge.getMagicUsed(),
                ge.getRound(),
                gameResult,
                ge.getTime()
        ), false);

        // Time is converted from milliseconds to whole seconds, e.g. 95,400 ms becomes 95.
        GoogleAnalyticsHandler.trackEndGameAi(ge.getRound(), ge.getGameStatus(), ge.isAiFinished4K() || ge.isAiStuck(),
                ge.getAiLevel(), (int) (ge.getTime() / 1000), totalGameWins, totalGameLost);
    }

    /**
     * Overloads without the flag pass true, so the event goes to TwiggyHelper as well as the debug
     * log.
     */
    public static void logEvent(String eventName) {
        logEvent(eventName, (Map<String, String>) null);
    }

    public static void logEvent(String eventName, Map<String, String> params) {
        logEvent(eventName, params, true);
    }

    public static void logEvent(String eventName, Map<String, String> params, boolean bTwiggyToo) {
        if (bTwiggyToo) {
            TwiggyHelper.TrackGameActionEvent(eventName, params);
        }
        Logger.d(eventName + (params != null ? " " + params.toString() : ""));
    }

    public static void logEvent(String eventName, String category, Map<String, String> params) {
        logEvent(eventName, category, params, true);
    }

    /**
     * Twiggy receives the category first and the event name second, with both middle arguments
     * null.
     */
    public static void logEvent(String eventName, String category, Map<String, String> params, boolean bTwiggyToo) {
        if (bTwiggyToo) {
            TwiggyHelper.TrackGameActionEvent(category, eventName, null, null, params);
        }
        // The "context" entry is put after the TwiggyHelper call returns, and it changes the
        // caller's map, so a non-null map must be mutable.
        if (params != null) {
            params.put("context", category);
        }
        Logger.d(eventName + (params != null ? " " + params.toString() : ""));
    }

    /**
     * Each exception is reported to TwiggyHelper and to Firebase Crashlytics.
     */
    public static void logCrashlyticsException(Exception e) {
        TwiggyHelper.TrackError(e);
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    public static Map<String, String> getNoCooldownOptionsParams(String httpSource, boolean skip) {
        Map<String, String> params = new HashMap<>();
        // The key names the action ("skip" when skip is true, otherwise "click") and the value is
        // the source.
        params.put(skip ? "skip" : AnalyticsHelper.PARAM_CLICK, httpSource);
        return params;
    }

    public static Map<String, String> getVideoFinished(String httpSource, boolean finished) {
        Map<String, String> params = new HashMap<>();
        params.put("finished", finished ? "true" : "false");
        // The "skip" entry exists only when finished is true; an unfinished video yields just
        // {"finished": "false"}.
        if(finished) {
            params.put("skip", httpSource);
        }
        return params;
    }

    public static Map<String, String> getMagicPurchaseParams(MagicStoreItem item) {
        final HashMap<String, String> params = new HashMap<>();
        params.put(PARAM_PRODUCT_BOUGHT, item.getId());
        params.put(PARAM_MAGIC_AMMOUNT, String.valueOf(item.getQuantity()));
        return params;
    }

    public static Map<String, String> getUsedMagicParams(TourneyHelper tourneyHelper) {
        Map<String, String> params = new HashMap<>();

        // "yes" is recorded when no tourney is available and "no" when one is.
        if (!tourneyHelper.isTourneyAvailable()) {
            params.put(AnalyticsHelper.PARAM_MAGIC_USED, AnalyticsHelper.YES);
        } else {
            params.put(AnalyticsHelper.PARAM_MAGIC_USED, AnalyticsHelper.NO);
        }

        return params;
    }

    public static Map<String, String> getMagicUsedParams(boolean cooldown) {
        Map<String, String> params = new HashMap<>();
        params.put(AnalyticsHelper.PARAM_COOLDOWN, cooldown ? AnalyticsHelper.YES : AnalyticsHelper.NO);
        return params;
    }

    public static Map<String, String> getMagicOwnedParams(int magicOwned) {
        Map<String, String> params = new HashMap<>();
        params.put(AnalyticsHelper.PARAM_MAGIC_OWNED, String.valueOf(magicOwned));
        return params;
    }

    public static Map<String, String> getNotificationParam(String notificationName) {
        Map<String, String> params = new HashMap<>();
        params.put(AnalyticsHelper.PARAM_NAME, notificationName);
        return params;
    }

    /**
     * Example: round 3 with 2 magic gives {cooldown: "no", round: "3", round_3: "2"}.
     */
    public static Map<String, String> getMagicUsedParams(int round, int magicOnRound) {
        Map<String, String> params = new HashMap<>();
        params.put(AnalyticsHelper.PARAM_COOLDOWN, AnalyticsHelper.NO);
        params.put(AnalyticsHelper.PARAM_ROUND, String.valueOf(round));
        params.put(AnalyticsHelper.PARAM_MAGIC_ON_ROUND + round, String.valueOf(magicOnRound));
        return params;
    }

    public static Map<String, String> getWinParams(boolean win) {
        Map<String, String> params = new HashMap<>();
        params.put(AnalyticsHelper.PARAM_DID_WIN, win ? AnalyticsHelper.YES : AnalyticsHelper.NO);
        return params;
    }

    public static Map<String, String> getMagicStoreNavigationParam(boolean open, int rounds, boolean noCD, boolean skipCD) {
        final Map<String, String> params = new HashMap<>();

        // A closed store logs plain "close" whatever the round count; an open one with 4 rounds
        // logs "open: 4".
        String value = CLOSE;
        if (open) {
            value = String.format(Locale.US, "%s" + PARAM_DIVIDER + "%d", AnalyticsHelper.OPEN, rounds);
        }

        params.put(AnalyticsHelper.PARAM_NAVIGATION, value);
        // The countdown entry appears only if either flag is set, and noCD wins when both are.
        if (noCD || skipCD) {
            params.put("countdown", noCD ? "user_endgame" : " ai_stuck");
        }
        return params;
    }

    public static Map<String, String> getRoundParams(int round) {
        Map<String, String> params = new HashMap<>();
        params.put(AnalyticsHelper.PARAM_ROUND, String.valueOf(round));
        return params;
    }

    /**
     * Example: magicUsed 2, round 3, "won", 95,400 ms gives magic_used "2", round "3", round_3_won
     * "2", game "won", and "95" for both time and time_on_round_3.
     */
    public static Map<String, String> getGameEndParams(int magicUsed, int round, String result, long time) {
        Map<String, String> params = new HashMap<>();
        params.put(AnalyticsHelper.PARAM_MAGIC_USED, String.valueOf(magicUsed));
        params.put(AnalyticsHelper.PARAM_ROUND, String.valueOf(round));
        params.put(String.format(Locale.US, AnalyticsHelper.PARAM_ROUND_STAUTS, round, result), String.valueOf(magicUsed));
        params.put(AnalyticsHelper.PARAM_GAME, result);

        // Seconds are truncated by integer division; a time of zero or less is reported as
        // "value_error".
        final String secondsSpentInRound = time > 0 ? String.format(Locale.US, "%d", time / 1000) : AnalyticsHelper.VALUE_ERROR;
        params.put(AnalyticsHelper.PARAM_TIME, secondsSpentInRound);
        params.put(String.format(Locale.US, AnalyticsHelper.PARAM_TIME_ON_ROUND, round), secondsSpentInRound);
        return params;
    }

    public static Map<String, String> getAppStartParams(MainActivity activity) {
        // A null activity yields an empty map rather than an exception.
        if (activity == null) {
            return new HashMap<>();
        }

        Map<String, String> params = new HashMap<>();
        //add all features that you want to track in the event
        PlatformUtils.PlatformInfo deviceInfo = PlatformUtils.getPlatformInfo(activity);
        params.put(AnalyticsHelper.PARAM_PRODUCT, deviceInfo.getProduct());
        params.put(AnalyticsHelper.PARAM_BRAND, deviceInfo.getPhoneBrand());
        params.put(AnalyticsHelper.PARAM_SYSTEM_VERSION, deviceInfo.getAndroidVersion());
        params.put(AnalyticsHelper.PARAM_MANUFACTURER, android.os.Build.MANUFACTURER);

        final User user = new User(activity);
        String facebookId = user.getFacebookId();
        // A missing Facebook id is sent as an empty string so the key is always present.
        params.put("facebook_id", facebookId == null ? "" : facebookId);
        params.put("wand_wallet", "" + activity.getMagicHelper().getAvailableMagic());
        return params;
    }

    public static Map<String, String> getFacebookConnectedParams(long timeSinceFirstAppLaunch) {
        Map<String, String> params = new HashMap<>();

        // time between first install and linking account
        final String durationFirstInstallFacebook = timeSinceFirstAppLaunch > 0 ? String.format(Locale.US, "%d", (timeSinceFirstAppLaunch / (24 * 60 * 60 * 1000))) : AnalyticsHelper.VALUE_ERROR; // 24 hours * 60 minutes * 60 seconds * 1000 milis
        params.put(AnalyticsHelper.PARAM_DAYS, durationFirstInstallFacebook);

        return params;
    }

    public static Map<String, String> getTutorialParamsOnPageClosed(boolean fromHelp, int items, long tutorialDuration) {
        Map<String, String> params = new HashMap<>();

        // Truncated to whole seconds, e.g. 12,500 ms gives "12".
        String durationInSec = String.valueOf(tutorialDuration / 1000);
        params.put("time_on_page_sec", durationInSec);

        return params;
    }

    public static Map<String, String> getNaggingScreenActionParams(boolean updated, String type) {
        Map<String, String> params = new HashMap<>();

        params.put(AnalyticsHelper.PARAM_CLICK, updated ? AnalyticsHelper.UPDATE : AnalyticsHelper.CLOSE);
        params.put(AnalyticsHelper.PARAM_PAGE, type);
        return params;
    }

    public static Map<String, String> getSaleParams(boolean clicked, SaleInfo saleInfo) {
        Map<String, String> params = new HashMap<>();
        // Both names are built up front; a non-null sale id selects "scheduled_" plus the id,
        // otherwise "nonpayer_" plus the SKU.
        final String nonPayerSale = AnalyticsHelper.PARAM_SALE_NON_PAYER + saleInfo.getSku();
        final String scheduledSale = AnalyticsHelper.PARAM_SALE_SCHEDULED + saleInfo.getId();

        params.put(AnalyticsHelper.PARAM_CLICK, clicked ? AnalyticsHelper.BUY : AnalyticsHelper.CLOSE);
        params.put(AnalyticsHelper.PARAM_SALE, saleInfo.getId() != null ? scheduledSale : nonPayerSale);
        return params;
    }

    public static Map<String, String> getSharingParams(int round, boolean won, String type) {
        Map<String, String> params = new HashMap<>();

        // Example: round 2, lost, type "facebook" gives {"round_2_lost": "facebook"}.
        String roundResaultParam = String.format(Locale.US, AnalyticsHelper.PARAM_ROUND_STAUTS, round, won ? AnalyticsHelper.RESULT_WON : AnalyticsHelper.RESULT_LOST);
        params.put(roundResaultParam, type);
        return params;
    }

    public static Map<String, String> getSyncParams(int cached, int failedCached) {
        Map<String, String> params = new HashMap<>();
        // Each key appears only for a positive count, so zero for both yields an empty map.
        if (failedCached > 0) {
            params.put("FAILED_SYNC", String.valueOf(failedCached));
        }
        if (cached > 0) {
            params.put("SENT", String.valueOf(cached));
        }
        return params;
    }

    public static Map<String, String> getCachedParams(int cachedCount) {
        Map<String, String> cachedParams = new HashMap<>();
        cachedParams.put("CACHED", String.valueOf(cachedCount));
        return cachedParams;
    }

    public static Map<String, String> getLeaderboardOptionsParams(int round, boolean registered) {
        Map<String, String> params = new HashMap<>();
        // registered true gives "registered" and false gives "anonymous", e.g. round 4 with true
        // gives "round_4_registered".
        params.put("options", String.format(Locale.US, PARAM_ROUND_STAUTS, round, registered ? "registered" : "anonymous"));
        return params;
    }

    public static Map<String, String> getLeaderboardFlowParams(boolean registered, boolean win) {
        Map<String, String> params = new HashMap<>();
        params.put(win ? "tourney_win" : "tourney_lost", registered ? "registered" : "anonymous");
        return params;
    }

    public static Map<String, String> getTimeChange(boolean isCooldownActive) {
        Map<String, String> params = new HashMap<>();
        // String.valueOf gives "true" or "false" here, unlike the "yes"/"no" values the other
        // builders use.
        params.put(AnalyticsHelper.PARAM_COOLDOWN, String.valueOf(isCooldownActive));
        return params;
    }
}

/*
 * Represents the device's own player and keeps the profile data it overrides in the private
 * SharedPreferences file user_data instead of inherited fields. Every getter reads the preferences
 * afresh and every setter writes with apply, so values survive restarts and show on the next read
 * at once. It adds a session id created on first need, plus a stored Facebook token and permission
 * list with a one-hour freshness check. It also keeps a persisted level that is reported to
 * analytics, and takes avatars from Facebook Graph picture URLs instead of assets.
 */
package com.solvavex.solitaire.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.solvavex.android.util.Utils;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.game.ai.AiLevel;
import com.solvavex.solitaire.game.ai.AiLevelSequence;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.zenvevik.android.utils.Logger;

public class User extends Player {

    private static final String USER_PREFS_NAME = "user_data";
    private static final String PREF_USER_ID = "user_id";
    private static final String PREF_SESSION_ID = "session_id";
    private static final String PREF_NAME = "name";
    private static final String PREF_FB_TOKEN = "fb_token";
    private static final String PREF_FB_ID = "fb_id";
    private static final String PREF_FB_PERMISSIONS = "permissions";
    private static final String PREF_FB_PERMISSIONS_TIME = "permissionsTime";
    private static final String PREF_COUNTRY_ID = "country_id";
    private static final String PREF_LEVEL = "level";
    private static final String PREF_NEW_USER = "new_user";

    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
     */
    private static final long PERMISSION_TIME_EXPIRY = 3600000;

    private final Context context;
    /**
     * Held in memory only; getName falls back to it when no name is stored, and it is null until
     * setDefaultName runs.
     */
    private String defaultName;
    private AiLevelSequence aiSequence;

    public User(Context context) {
        this.context = context;
        // Each User gets its own AiLevelSequence, built with this instance.
        this.aiSequence = new AiLevelSequence(this);
    }

    public SharedPreferences getSharedPrefs() {
        return context.getSharedPreferences(USER_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getUserId() {
        return getSharedPrefs().getString(PREF_USER_ID, null);
    }

    public void setUserId(String userId) {
        getSharedPrefs().edit().putString(PREF_USER_ID, userId).apply();
    }

    @Override
    public String getName() {
        // A stored name wins; otherwise defaultName, which may be null.
        return getSharedPrefs().getString(PREF_NAME, getDefaultName());
    }

    @Override
    public void setName(String name) {
        getSharedPrefs().edit().putString(PREF_NAME, name).apply();
    }

    public void resetSessionId() {
        setSessionId(UUID.randomUUID().toString());
    }

    /**
     * A missing or empty stored id is replaced by a new random UUID that is saved and returned, so
     * this never returns empty.
     */
    public String getSessionId() {
        String sessionId = getSharedPrefs().getString(PREF_SESSION_ID, "");
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = UUID.randomUUID().toString();
            setSessionId(sessionId);
        }
        return sessionId;
    }

    public boolean hasSessionId() {
        // True once any value is stored, even an empty string that getSessionId would replace.
        return getSharedPrefs().contains(PREF_SESSION_ID);
    }

    public void setSessionId(String sessionId) {
        getSharedPrefs().edit().putString(PREF_SESSION_ID, sessionId).apply();
    }

    @Override
    public String getFacebookId() {
        return getSharedPrefs().getString(PREF_FB_ID, null);
    }

    @Override
    public void setFacebookId(String fbId) {
        // Storing null removes the key, so isFacebookConnected turns false again.
        getSharedPrefs().edit().putString(PREF_FB_ID, fbId).apply();
    }

    public String getFacebookToken() {
        return getSharedPrefs().getString(PREF_FB_TOKEN, null);
    }

    public void setFacebookToken(String token) {
        getSharedPrefs().edit().putString(PREF_FB_TOKEN, token).apply();
    }

    public boolean isNewUser() {
        return getSharedPrefs().getBoolean(PREF_NEW_USER, true);
    }

    public void setNewUser(boolean isNewUser) {
        getSharedPrefs().edit().putBoolean(PREF_NEW_USER, isNewUser).apply();
    }

    /**
     * Only checks that an id is stored; the token is not consulted.
     */
    public boolean isFacebookConnected() {
        return getFacebookId() != null;
    }

    public long getPermissionsTimeStamp() {
        return getSharedPrefs().getLong(PREF_FB_PERMISSIONS_TIME, -1);
    }

    public void setPermissionsTimeStamp(long time) {
        getSharedPrefs().edit().putLong(PREF_FB_PERMISSIONS_TIME, time).apply();
    }

    public String getPermissionsArray() {
        return getSharedPrefs().getString(PREF_FB_PERMISSIONS, "");
    }

    public void setPermissionArray(String permissionArray) {
        getSharedPrefs().edit().putString(PREF_FB_PERMISSIONS, permissionArray).apply();
        // Every permission write also stamps the current time, which hasRecentPermissions measures
        // age from.
        setPermissionsTimeStamp(System.currentTimeMillis());
    }

    @Override
    public int getLevel() {
        // Defaults to 17 when no level is stored; this default does not pass through checkLevel.
        return getSharedPrefs().getInt(PREF_LEVEL, 17);
    }

    @Override
    public void setLevel(int level)
    {
        // The argument is replaced by AiLevel.checkLevel's result before it is saved and sent to
        // GoogleAnalyticsHandler.
        level = AiLevel.checkLevel(level);

        getSharedPrefs().edit().putInt(PREF_LEVEL, level).apply();
        GoogleAnalyticsHandler.setUserLevel(level);
        Logger.i("New level: ", level);
    }

    public void updateLevel(int levelDelta)
    {
        // Example: with stored level 17 and delta -2 this calls setLevel(15), which still goes
        // through checkLevel.
        setLevel(getLevel() + levelDelta);
    }

    @Override
    public Drawable getDefaultSmallAvatar(Context context) {
        // Unlike Player, there is no asset lookup: the player drawable is returned directly.
        return context.getResources().getDrawable(R.drawable.drawing_avatar_player);
    }

    @Override
    public Drawable getDefaultLargeAvatar(Context context) {
        return context.getResources().getDrawable(R.drawable.bg_endgame_avatar_player);
    }

    @Override
    public Uri getSmallAvatarUri(float scaleDensity) {
        // Picture size follows density, 130 px above 1.5 and 60 px otherwise; with no Facebook id
        // stored the path holds the text null.
        if(scaleDensity > 1.5f)
            return Uri.parse(String.format(Locale.US, "https://graph.facebook.com/%s/picture?width=%d&height=%d", getFacebookId(), 130, 130));
        else
            return Uri.parse(String.format(Locale.US, "https://graph.facebook.com/%s/picture?width=%d&height=%d", getFacebookId(), 60, 60));
    }

    @Override
    public Uri getLargeAvatarUri(float scaleDensity) {
        // Large variant: 500 px above 1.5 density, else 250 px.
        if(scaleDensity > 1.5f)
            return Uri.parse(String.format(Locale.US, "https://graph.facebook.com/%s/picture?width=%d&height=%d", getFacebookId(), 500, 500));
        else
            return Uri.parse(String.format(Locale.US, "https://graph.facebook.com/%s/picture?width=%d&height=%d", getFacebookId(), 250, 250));
    }

    public String getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

    public AiLevelSequence getAiSequence() {
        return aiSequence;
    }

    /**
     * Returns false when no permission string is stored, or when its timestamp is over one hour
     * old or in the future.
     */
    public boolean hasRecentPermissions(List<String> permissionsList) {
        boolean result = false;

        String permissionString = getPermissionsArray();
        if (!TextUtils.isEmpty(permissionString)) {
            // Example: stamped 1,800,000 ms ago gives an age within 3,600,000, so the lists are
            // compared; stamped 3,600,001 ms ago fails the check.
            long permissionsAge = System.currentTimeMillis() - getPermissionsTimeStamp();
            if (permissionsAge >= 0 && permissionsAge <= PERMISSION_TIME_EXPIRY) {
                List<String> activePermissions = Utils.getActivePermissionList(permissionString, permissionsList);
                // The result is whatever Utils.isSubsetOf reports for the requested list against
                // the list Utils.getActivePermissionList builds from the stored string.
                result = Utils.isSubsetOf(permissionsList, activePermissions);
            }
        }

        return result;
    }
}

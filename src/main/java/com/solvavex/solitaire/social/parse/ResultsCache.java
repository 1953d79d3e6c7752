/*
 * Keeps a list of pending game results as JSON under one key in a private SharedPreferences file,
 * capped at MAX_GAMES entries. savePending reads the stored list, appends one result and writes it
 * back, while loadPending returns the stored list and replaces it with an empty one, so each
 * result is handed out once. The static hasCache flag tracks whether the last list written or read
 * was non-empty, so callers can check for pending results without parsing.
 */
package com.solvavex.solitaire.social.parse;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solvavex.solitaire.game.events.GameResultEvent;

import net.zenvevik.android.utils.Logger;

public class ResultsCache {
    /**
     * Starts false in each process; save sets it, and hasCachedResults(Context) fills it from
     * storage only while it is false.
     */
    private static boolean hasCache;
    public static final int MAX_GAMES = 50;
    public static final String FILE = "StatsCache";
    public static final String PENDING = "PendingGameResults";
    public static final String LIST = "StatsList";

    public static GameResults loadPending(Context context) throws Exception {
        // The stored list is read before it is overwritten with an empty one, so if getPending
        // throws, nothing is cleared.
        GameResults pendinglist = getPending(context);
        //reset pending list
        save(context, new GameResults());
        return pendinglist;
    }

    public static GameResults getPending(Context context) throws Exception {
        SharedPreferences preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);

        String str = preferences.getString(PENDING, "");
        Gson gson = new GsonBuilder().create();
        // A missing key and an empty string both give a new empty list instead of being parsed.
        if (!TextUtils.isEmpty(str)) {
            return gson.fromJson(str, GameResults.class);
        } else {
            return new GameResults();
        }
    }

    public static void save(Context context, GameResults results) {
        Logger.d("save pending size " + results.count());
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(results);

        context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
                .edit()
                .putString(PENDING, json)
                .apply();
        hasCache = results.count() > 0;
    }

    public static int savePending(Context context, GameResultEvent result) throws Exception {
        Logger.d("save " + result.getGameStatus() + " round " + result.getRound());
        GameResults pending = getPending(context);
        if (pending == null) {
            pending = new GameResults();
        }
        //don't add more once the limit is reached
        if (pending.count() >= MAX_GAMES) {
            // Once 50 results are stored, a new result is dropped and the returned count stays at
            // 50.
            return pending.count();
        }

        pending.addGame(result);
        save(context, pending);

        return pending.count();
    }

    public static boolean hasCachedResults() {
        return hasCache;
    }

    public static boolean hasCachedResults(Context context) {
        if (hasCache) {
            return hasCache;
        }

        try {
            GameResults pending = getPending(context);
            hasCache = pending.count() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hasCache;
    }
}

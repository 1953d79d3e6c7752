/*
 * Keeps game settings and offline win/loss counters in one private SharedPreferences file, and
 * exposes fixed tuning values through static getters. Some counter methods return 0 for a null
 * context and skip the write. Writes use apply(), which commits in the background. A later read in
 * the same process still sees the new value at once. getStartedRound defaults to -1, so
 * isGameStarted stays false until setGameStarted stores a positive round.
 */
package com.solvavex.solitaire.game.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class GameConfigHelper {
    /**
     * Every read and write in this class goes to this one file, whether through getSharedPrefs or
     * a direct getSharedPreferences call, so all keys below share it.
     */
    private static final String PREFS_GAME = "game_config";
    private static final String PREF_GAME_STARTED = "game_started";
    private static final String PREF_MAGNET_ACTIVE = "magnet_active";
    private static final String PREF_MENU_STATE = "menu_state";

    // Keep track of game results (offline)
    private static final String PREF_TOTAL_GAME_WON = "total_game_won";
    private static final String PREF_TOTAL_GAME_LOST = "total_game_lost";
    private static final String PREF_TOTAL_TOURNAMENT_WON = "total_tournament_won";
    private static final String PREF_TOTAL_TOURNAMENT_LOST = "total_tournament_lost";

    /**
     * getMenuState returns MENU_UNSET when no menu state was ever stored. setMenuState accepts any
     * int, so the other two values are only what callers choose to pass.
     */
    public static final int MENU_UNSET = 0;
    public static final int MENU_OPEN = 1;
    public static final int MENU_CLOSED = 2;

    private static final int minDeckPasses = 2;
    private static final int maxDeckPassesHint = 2;
    /**
     * 2 * 60000 evaluates to 120000. The stuck-ahead timer uses the same value, and the
     * stuck-behind timer uses half of it.
     */
    private static final int newGameTimerMils = 2 * 60000;
    private static final int opStuckBehindTimerMils = 60000;
    private static final int opStuckAheadTimerMils = 2 * 60000;
    private static final float multiplierTapTimeout = 1.5f;
    private static final boolean clearUndoOnMagic = true;
    private static final boolean clearUndoOnMagnet = true;


    private static SharedPreferences getSharedPrefs(Context context) {
        return context.getSharedPreferences(PREFS_GAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns 0 both for a null context and when the counter was never written.
     */
    public static int GetTotalGameWon(Context context) {
        if (context == null) {
            return 0;
        }

        return context.getSharedPreferences(PREFS_GAME, Context.MODE_PRIVATE).getInt(PREF_TOTAL_GAME_WON, 0);
    }

    /**
     * Stores the given total as it is rather than adding to it. Callers read the count, change it
     * and write it back.
     */
    public static void SetTotalGameWon(Context context, int totalGameWon) {
        if (context == null) {
            return;
        }

        context.getSharedPreferences(PREFS_GAME, Context.MODE_PRIVATE)
                .edit().putInt(PREF_TOTAL_GAME_WON, totalGameWon).apply();
    }

    public static int GetTotalGameLost(Context context) {
        if (context == null) {
            return 0;
        }

        return context.getSharedPreferences(PREFS_GAME, Context.MODE_PRIVATE).getInt(PREF_TOTAL_GAME_LOST, 0);
    }

    public static void SetTotalGameLost(Context context, int totalGameLost) {
        context.getSharedPreferences(PREFS_GAME, Context.MODE_PRIVATE)
                .edit().putInt(PREF_TOTAL_GAME_LOST, totalGameLost).apply();
    }

    public static int GetTotalTournamentWon(Context context) {
        if (context == null) {
            return 0;
        }

        return context.getSharedPreferences(PREFS_GAME, Context.MODE_PRIVATE).getInt(PREF_TOTAL_TOURNAMENT_WON, 0);
    }

    public static void SetTotalTournamentWon(Context context, int totalTournamentWon) {
        if (context == null) {
            return;
        }

        context.getSharedPreferences(PREFS_GAME, Context.MODE_PRIVATE)
                .edit().putInt(PREF_TOTAL_TOURNAMENT_WON, totalTournamentWon).apply();
    }

    public static int GetTotalTournamentLost(Context context) {
        if (context == null) {
            return 0;
        }

        return context.getSharedPreferences(PREFS_GAME, Context.MODE_PRIVATE).getInt(PREF_TOTAL_TOURNAMENT_LOST, 0);
    }

    public static void SetTotalTournamentLost(Context context, int totalTournamentLost) {
        context.getSharedPreferences(PREFS_GAME, Context.MODE_PRIVATE)
                .edit().putInt(PREF_TOTAL_TOURNAMENT_LOST, totalTournamentLost).apply();
    }

    public static boolean isMagnetActive(Context context) {
        // Defaults to true, so the magnet counts as active until something stores false.
        return getSharedPrefs(context).getBoolean(PREF_MAGNET_ACTIVE, true);
    }

    public static void setMagnetActive(Context context, boolean active) {
        getSharedPrefs(context).edit().putBoolean(PREF_MAGNET_ACTIVE, active).apply();
    }

    public static int getMenuState(Context context) {
        return getSharedPrefs(context).getInt(PREF_MENU_STATE, MENU_UNSET);
    }

    public static void setMenuState(Context context, int menuState) {
        getSharedPrefs(context).edit().putInt(PREF_MENU_STATE, menuState).apply();
    }

    /**
     * Stores the round number under the started key. Passing 0 or a negative value makes
     * isGameStarted report false again.
     */
    public static void setGameStarted(Context context, int round) {
        getSharedPrefs(context).edit().putInt(PREF_GAME_STARTED, round).apply();
    }

    public static boolean isGameStarted(Context context) {
        return getStartedRound(context) > 0;
    }

    /**
     * Returns -1 when nothing was stored, which isGameStarted treats as not started.
     */
    public static int getStartedRound(Context context) {
        return getSharedPrefs(context).getInt(PREF_GAME_STARTED, -1);
    }

    /**
     * HintHelper compares the working deck's pass count against this value to decide when to
     * suggest a new game.
     */
    public static int getMinDeckPasses() {
        return minDeckPasses;
    }

    public static int getMaxDeckPassesHint() {
        return maxDeckPassesHint;
    }

    public static int getNewGameTimerMils() {
        return newGameTimerMils;
    }

    public static int getOpStuckBehindTimerMils() {
        return opStuckBehindTimerMils;
    }

    public static int getOpStuckAheadTimerMils() {
        return opStuckAheadTimerMils;
    }

    /**
     * Scales by 1.5 and truncates toward zero. For example, 200 gives 300, and 333 gives 499
     * because 499.5 is cut to an int.
     */
    public static int getTapTimeout(int currentTimeout) {
        return (int) (currentTimeout * multiplierTapTimeout);
    }

    public static boolean shouldClearUndoOnMagic() {
        return clearUndoOnMagic;
    }

    public static boolean shouldClearUndoOnMagnet() {
        return clearUndoOnMagnet;
    }
}

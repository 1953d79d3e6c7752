/*
 * Counts game and tournament wins in its own private preferences file and uses them to unlock
 * Google Play Games achievements; it can also raise a leaderboard score by one. onGameFinished,
 * and onTourneyFinished on a win, first bump the counters. The private checkAchievements then
 * loads the player's achievement list asynchronously. On success, the public checkAchievements
 * compares the stored counters with each achievement's state and calls unlock where a threshold is
 * met and the achievement is not already unlocked. Every Play Games client is built from the last
 * signed-in account for the given Activity, and exceptions raised while checking loaded
 * achievements are logged rather than thrown.
 */
package com.solvavex.solitaire.helpers;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnSuccessListener;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.helpers.persistence.SharedPreferencesHelper;

/**
 * Manages Player's Achievements directly with Google Play Services.
 */

public class PlayGamesHelper extends SharedPreferencesHelper {

    /**
     * Returned by getFile, so the counters live in a preferences file of this name, opened by
     * getSharedPrefs.
     */
    public static final String FILE_NAME = "Achievements";
    /**
     * Counter keys; each reads as 0 until something is written.
     */
    public static final String KEY_GAMES_WON = "games_won";
    public static final String KEY_GAMES_WON_4K = "games_won_4k";
    public static final String KEY_TOURNEYS_WON = "tourneys_won";

    public PlayGamesHelper(Context context) {
        super(context);
    }

    private int getGamesWon() {
        return getSharedPrefs().getInt(KEY_GAMES_WON, 0);
    }
    
    private void setGamesWon(int val) {
        getSharedPrefs().edit().putInt(KEY_GAMES_WON, val).apply();
    }

    /**
     * Reads the stored value and writes back one more with apply; the other two counters follow
     * the same pattern.
     */
    private void incGamesWon() {
        setGamesWon(getGamesWon() + 1);
    }

    private int getTourneysWon() {
        return getSharedPrefs().getInt(KEY_TOURNEYS_WON, 0);
    }
    
    private void setTourneysWon(int val) {
        getSharedPrefs().edit().putInt(KEY_TOURNEYS_WON, val).apply();
    }

    private void incTourneysWon() {
        setTourneysWon(getTourneysWon() + 1);
    }

    private int getGamesWon4K() {
        return getSharedPrefs().getInt(KEY_GAMES_WON_4K, 0);
    }

    private void setGamesWon4K(int val) {
        getSharedPrefs().edit().putInt(KEY_GAMES_WON_4K, val).apply();
    }

    private void incGamesWon4K() {
        setGamesWon4K(getGamesWon4K() + 1);
    }

    /**
     * A WON4K result raises both the games-won and the four-kings counter, because isWon also
     * accepts WON4K. Other statuses change nothing but still trigger an achievement check.
     */
    public void onGameFinished(GameResultEvent.GameStatus status, int gamesPlaayed, Activity activity) {

        if (isWon(status)) {
            incGamesWon();
        }

        // 4 KINGS
        if (isWon4K(status)) {
            incGamesWon4K();
        }
        
        checkAchievements(activity, false);
    }
    
    public void onTourneyFinished(boolean won, Activity activity) {
        // A loss changes nothing and skips the achievement check.
        if (won) {
            incTourneysWon();
            checkAchievements(activity, won);
        }
    }

    public boolean isWon(GameResultEvent.GameStatus status) {
        // Example: WON gives true here and false in isWon4K, while WON4K gives true in both.
        return status == GameResultEvent.GameStatus.WON || isWon4K(status);
    }

    public boolean isWon4K(GameResultEvent.GameStatus status) {
        return status == GameResultEvent.GameStatus.WON4K;
    }

    public static void incrementLeaderboardScore(final Activity activity, final String leaderboardId) {
        // Reads the player's all-time public score on this leaderboard, then submits that raw
        // score plus one.
        Games.getLeaderboardsClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
                .loadCurrentPlayerLeaderboardScore(leaderboardId, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData != null) {
                            // A null score inside the result submits 1; a null result object
                            // submits nothing.
                            long val = leaderboardScoreAnnotatedData.get() != null ? leaderboardScoreAnnotatedData.get().getRawScore() : 0;
                            Games.getLeaderboardsClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
                                    .submitScore(leaderboardId, val + 1);
                        }
                    }
                });

    }
    /**
     * load(false) requests the achievement list without forcing a reload. Only the success path is
     * handled, and any exception thrown while checking is logged to analytics.
     */
    private void checkAchievements(final Activity activity, final boolean tourneyWin) {
        // Load current achievements list
        Games.getAchievementsClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
                .load(false)
                .addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
                    @Override
                    public void onSuccess(AnnotatedData<AchievementBuffer> achievementBufferAnnotatedData) {
                        try {
                            checkAchievements(activity, achievementBufferAnnotatedData, tourneyWin);
                        } catch(Exception e) {
                            AnalyticsHelper.logCrashlyticsException(e);
                        }
                    }
                });
    }    

    /**
     * Sees which achievements the stored game and tournament wins unlock and unlocks them.
     */
    public void checkAchievements(final Activity activity, final AnnotatedData<AchievementBuffer> resultsBuff, boolean tourneyWin) {

        // Counters are read once here, after the caller has already incremented them.
        int gamesWon = getGamesWon();

        int tourneysWon = getTourneysWon();

        // A null result means the ID is not in the loaded buffer; isUnlocked treats null as
        // locked, so unlock is still called for this and the next two achievements.
        final Achievement ach1 = getAchievementById(resultsBuff.get(), getContext().getString(R.string.play_achievement_first_game_won));
        // This and the next two achievements need a count of at least one.
        if (gamesWon > 0) {
            if (!isUnlocked(ach1)) {
                Games.getAchievementsClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
                        .unlock(getContext().getString(R.string.play_achievement_first_game_won));
            }
        }

        int gamesWon4K = getGamesWon4K();

        // Game Won 4 Kings
        final Achievement ach2 = getAchievementById(resultsBuff.get(), getContext().getString(R.string.play_achievement_first_game_won_4kings));
        if (gamesWon4K > 0) {
            if (!isUnlocked(ach2)) {
                Games.getAchievementsClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
                        .unlock(getContext().getString(R.string.play_achievement_first_game_won_4kings));
            }
        }

        final Achievement ach3 = getAchievementById(resultsBuff.get(), getContext().getString(R.string.play_achievement_first_tournament_won));
        if (tourneysWon > 0) {
            if (!isUnlocked(ach3)) {
                Games.getAchievementsClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
                        .unlock(getContext().getString(R.string.play_achievement_first_tournament_won));
            }
        }

        final Achievement ach4 = getAchievementById(resultsBuff.get(), getContext().getString(R.string.play_achievement_5_tournaments_won));
        if (ach4 != null) {
            // The fifth win unlocks it. Unlike the first three checks, it is skipped when the
            // achievement is absent from the buffer.
            if (!isUnlocked(ach4) && tourneysWon >= 5) {
                Games.getAchievementsClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
                        .unlock(getContext().getString(R.string.play_achievement_5_tournaments_won));
            }
        }

        final Achievement ach5 = getAchievementById(resultsBuff.get(), getContext().getString(R.string.play_achievement_50_tournaments_won));
        //Prevents unnecessary callout if 50 achievement already unlocked (ach5)
        if (!isUnlocked(ach5)) {
            // The 5-tournament achievement must already be unlocked in the buffer loaded before
            // this call. With tourneysWon = 50 and it still locked, this pass unlocks only that
            // one, and the 50-tournament achievement unlocks on a later check once the reloaded
            // list shows it unlocked.
            if (ach4 != null) {
                // At least 50 tournament wins.
                if (isUnlocked(ach4) && tourneysWon >= 50) {
                    Games.getAchievementsClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
                            .unlock(getContext().getString(R.string.play_achievement_50_tournaments_won));
                }
            }
        }
    }

    public boolean isUnlocked(final Achievement ach) {
        // A null achievement counts as not unlocked.
        return ach != null && ach.getState() == Achievement.STATE_UNLOCKED;
    }

    @Override
    public String getFile() {
        // Preferences file name used by getSharedPrefs.
        return FILE_NAME;
    }

    @Override
    public boolean isGlobal() {
        return false;
    }

    /**
     * Scans the buffer in order and returns the first achievement with an equal ID, or null. A
     * null buff throws NullPointerException, which is logged when the call comes through the
     * private checkAchievements.
     */
    public Achievement getAchievementById(final AchievementBuffer buff, final String id) {
        for (int i = 0; i < buff.getCount(); ++i) {
            if (buff.get(i).getAchievementId().equals(id)) {
                return buff.get(i);
            }
        }
        return null;
    }

}

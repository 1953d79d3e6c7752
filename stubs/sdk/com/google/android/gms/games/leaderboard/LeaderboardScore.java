/*
 * Stand-in for Google Play Games: the player's score on a leaderboard, as the stand-in
 * LeaderboardsClient keeps it.
 */
package com.google.android.gms.games.leaderboard;

public interface LeaderboardScore {

    long getRawScore();
}

/*
 * Stand-in for Google Play Games: leaderboard variant constants (the stand-in keeps one score per
 * leaderboard and ignores them).
 */
package com.google.android.gms.games.leaderboard;

public interface LeaderboardVariant {

    int TIME_SPAN_ALL_TIME = 2;
    int COLLECTION_PUBLIC = 0;
}

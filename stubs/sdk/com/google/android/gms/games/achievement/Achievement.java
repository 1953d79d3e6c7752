/*
 * Stand-in for Google Play Games: an achievement as the stand-in AchievementsClient loads it.
 */
package com.google.android.gms.games.achievement;

public interface Achievement {

    int STATE_UNLOCKED = 0;

    String getAchievementId();

    int getState();
}

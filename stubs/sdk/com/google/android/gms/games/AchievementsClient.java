/*
 * Stand-in for Google Play Games: achievements, kept in memory for the process. load answers the
 * achievements seen so far: those unlocked, and those a test revealed (locked) with
 * revealForTest. Without a signed-in account (null) load and getAchievementsIntent fail with
 * ApiException(4, sign-in required) and unlock does nothing. The achievements intent opens
 * StandInSignInActivity, which shows nothing.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.StandInSignInActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AchievementsClient {

    private static final int SIGN_IN_REQUIRED = 4;
    private static final int STATE_REVEALED = 1;

    /** Achievement id to state. */
    private static final Map<String, Integer> states = new LinkedHashMap<>();

    private final Activity activity;
    private final GoogleSignInAccount account;

    AchievementsClient(Activity activity, GoogleSignInAccount account) {
        this.activity = activity;
        this.account = account;
    }

    /**
     * forceReload is ignored; the list is always the in-memory one.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        if (account == null) {
            return Tasks.forException(new ApiException(SIGN_IN_REQUIRED));
        }
        List<Achievement> achievements = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : states.entrySet()) {
            achievements.add(new KeptAchievement(entry.getKey(), entry.getValue()));
        }
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(achievements)));
    }

    public void unlock(String id) {
        if (account != null) {
            // Kept once for every account alike; on Play Games, achievements belong to the
            // signed-in player.
            states.put(id, Achievement.STATE_UNLOCKED);
        }
    }

    public Task<Intent> getAchievementsIntent() {
        if (account == null) {
            return Tasks.forException(new ApiException(SIGN_IN_REQUIRED));
        }
        return Tasks.forResult(new Intent(activity, StandInSignInActivity.class));
    }

    /**
     * Test hook: makes an achievement known to load, locked, unless it is already known.
     */
    public static void revealForTest(String id) {
        states.putIfAbsent(id, STATE_REVEALED);
    }

    private static final class KeptAchievement implements Achievement {

        private final String id;
        private final int state;

        KeptAchievement(String id, int state) {
            this.id = id;
            this.state = state;
        }

        @Override
        public String getAchievementId() {
            return id;
        }

        @Override
        public int getState() {
            return state;
        }
    }
}

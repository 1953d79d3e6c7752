/*
 * Stand-in for Google Play Games: leaderboards, kept in memory for the process. submitScore keeps
 * the score per leaderboard; loadCurrentPlayerLeaderboardScore answers the kept score (data null
 * when none was submitted). Without a signed-in account (null) the load fails with
 * ApiException(4, sign-in required) and submitScore does nothing.
 */
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {

    private static final int SIGN_IN_REQUIRED = 4;

    /** Leaderboard id to the last submitted score. */
    private static final Map<String, Long> scores = new HashMap<>();

    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int timeSpan, int collection) {
        if (account == null) {
            return Tasks.forException(new ApiException(SIGN_IN_REQUIRED));
        }
        final Long kept = scores.get(leaderboardId);
        LeaderboardScore score = kept != null ? () -> kept : null;
        return Tasks.forResult(new AnnotatedData<>(score));
    }

    public void submitScore(String leaderboardId, long score) {
        if (account != null) {
            // The last score wins, even a worse one; Play Games keeps the player's best.
            scores.put(leaderboardId, score);
        }
    }
}

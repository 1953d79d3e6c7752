package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.View;

import com.solvavex.android.util.ReleaseConfig;
import com.solvavex.solitaire.R;

/**
 * The tourney-won screen; closing it counts the won tourney and leads on to the next one.
 * LeaderboardFragment and InviteFriendsFragment build on it, so it looks up no view but
 * btnNewTourney and does not register on the bus itself.
 */
public class TourneyWinFragment extends AnalyticsFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViewById(R.id.btnNewTourney).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // The won tourney is counted first, on every build.
        getNavManager().tourneyFinished(true);
        // Achievements are reported only on Play builds with a signed-in player.
        if (ReleaseConfig.isPlay() && getNavManager().isSignedIn())
            getNavManager().getAchievementHelper().onTourneyFinished(true, getActivity());
        // Always true: the press is handled here.
        return true;
    }

    @Override
    public String getScreenName() {
        return "Tourney Won";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tourney_win;
    }
}

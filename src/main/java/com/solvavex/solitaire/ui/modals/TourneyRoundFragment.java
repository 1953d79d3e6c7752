package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.tourney.TourneyMatch;
import com.solvavex.solitaire.tourney.avatar.AvatarHelper;
import com.solvavex.solitaire.tourney.avatar.handler.IAvatar;

/**
 * Announces the coming round of the current tourney with the player and the opponent; play starts
 * the game screen.
 */
public class TourneyRoundFragment extends AnalyticsFragment {

    /**
     * Stays 1 when the params carry no "round".
     */
    private int round = 1;

    @Override
    protected void getParams(Bundle params) {
        super.getParams(params);
        // A missing key keeps the current value.
        round = params.getInt("round", round);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs a current tourney whose user match has at least two players. Index 0 is the player
        // and index 1 the opponent.
        TourneyMatch match = getNavManager().getCurrentTourney().getCurrentUserMatch();
        Player player = match.getPlayers().get(0);
        Player opponent = match.getPlayers().get(1);

        findViewById(R.id.txtRoundTitle, TextView.class).setText(getString(R.string.round_title, round));
        // A player without a saved name keeps the layout's text.
        if (player.getName() != null)
            findViewById(R.id.txtPlayerName, TextView.class).setText(player.getName());
        // The opponent's name is set even when null.
        findViewById(R.id.txtOpponentName, TextView.class).setText(opponent.getName());

        // The player's picture comes from Facebook, so it is only asked for once connected; until
        // then the layout's default picture stays.
        if (getNavManager().getUser_2().isFacebookConnected())
            AvatarHelper.getHandler(player, getActivity(), IAvatar.ProfileSize.large).load(findViewById(R.id.imgPlayer, ImageView.class), null);
        // The opponent's picture is always requested, whatever the connection state.
        AvatarHelper.getHandler(opponent, getActivity(), IAvatar.ProfileSize.large).load(findViewById(R.id.imgOpponent, ImageView.class), null);

        findViewById(R.id.btnPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNavManager().startRound();
            }
        });
    }

    @Override
    public String getScreenName() {
        // For example "Tourney Round 3" for round 3.
        return "Tourney Round " + round;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tourney_round;
    }
}

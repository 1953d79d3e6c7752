/*
 * Models an eight-player knockout bracket between the current user and seven random opponents from
 * OpponentsDbHelper. The user is always the first player of match 0 and is declared winner each
 * time a round advances, while other matches resolve through TourneyMatch's coin flip. The
 * constructor builds round 1, and each setupNextRound call moves on to round 2 and then to the
 * final, returning false once round 3 is reached. currentRound also indexes the shuffles array.
 */
package com.solvavex.solitaire.tourney;

import android.content.Context;

import com.solvavex.solitaire.game.ai.AiLevel;
import com.solvavex.solitaire.models.Player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.zenvevik.android.utils.Logger;

public class Tourney {
    private int currentRound;
    private Context context;
    private List<TourneyMatch> firstRound;
    private List<TourneyMatch> secondRound;
    private TourneyMatch finalMatch;

    //shuffles in the order of rounds 1 to 3
    private final int[] shuffles;

    private boolean aiSequence = false;

    public Tourney(Context context, Player currentUser, int[] shuffles, boolean isAISequence) {
        Logger.d("New Tourney " + Arrays.toString(shuffles));
        this.context = context;
        this.shuffles = shuffles;
        this.setAiSequence(isAISequence);
        setupFirstRound(currentUser);

    }

    public boolean isAiSequence() {
        return aiSequence;
    }

    public void setAiSequence(boolean aiSequence) {
        this.aiSequence = aiSequence;
    }

    //returns int indicating current round (1-3)
    public int getCurrentRound() {
        return currentRound;
    }

    public int getCurrentShuffle() {
        // Round r uses shuffles[r - 1], so the array needs at least three entries, one per round.
        return shuffles[currentRound - 1];
    }

    public boolean setupNextRound() {
        boolean hasNextRound = false;
        // At round 3, or any other value, nothing changes and false is returned.
        if (currentRound == 1) {
            setupSecondRound();
            hasNextRound = true;
        } else if (currentRound == 2) {
            setupFinalMatch();
            hasNextRound = true;
        }
        return hasNextRound;
    }

    public TourneyMatch getCurrentUserMatch() {
        TourneyMatch match = null;
        switch(currentRound) {
            case 1:
                match = firstRound.get(0);
                break;
            case 2:
                match = secondRound.get(0);
                break;
            case 3:
                match = finalMatch;
                break;
        }

        return match;
    }

    private List<Player> getOpponents() {
        OpponentsDbHelper dbHelper = new OpponentsDbHelper(context);
        // Asking for seven always yields seven players, since the helper pads missing rows with
        // placeholders.
        List<Player> opponents = dbHelper.getRandomOpponents(7);
        dbHelper.close();
        return opponents;
    }

    public void setupFirstRound(Player currentUser) {
        currentRound = 1;
        List<Player> opponents = getOpponents();
        firstRound = new ArrayList<>();
        Logger.d("user level " + currentUser.getLevel());
        //first match: user - opponent 0
        opponents.get(0).setLevel(AiLevel.firstRound(currentUser.getLevel(), isAiSequence()));
        TourneyMatch match = new TourneyMatch(currentUser, opponents.get(0));
        firstRound.add(match);

        //match 2, 3 and 4 - random combos
        stop:
        for (int i = 0; i < 7; i = i + 2) {
            // The loop pairs opponents 1-2, 3-4 and 5-6 at i = 0, 2 and 4 and stops once i + 2
            // reaches 6, giving four first-round matches in total.
            match = new TourneyMatch(opponents.get(i + 1), opponents.get(i + 2));
            firstRound.add(match);
            if (i + 2 >= 6) {
                break stop;
            }
        }
    }

    public void setupSecondRound() {
        currentRound = 2;
        // Match 0 was built with the user first, so index 0 is the user.
        Player user = firstRound.get(0).getPlayers().get(0); //user wins!
        firstRound.get(0).setWinner(user);
        secondRound = new ArrayList<>();

        int level = AiLevel.secondRound(user.getLevel(), isAiSequence());
        // Adjacent first-round matches feed one second-round match: winners of matches 0 and 1
        // form match 0 with the user first, and winners of matches 2 and 3 form match 1. Each
        // winner other than the user gets the round-2 level.
        for (int i = 0; i < firstRound.size(); i += 2) {
            Player player1 = firstRound.get(i).getWinner();
            Player player2 = firstRound.get(i + 1).getWinner();
            if (player1 != user)
                player1.setLevel(level);
            player2.setLevel(level);
            TourneyMatch match = new TourneyMatch(player1, player2);
            secondRound.add(match);
        }
    }

    public void setupFinalMatch() {
        currentRound = 3;
        Player user = secondRound.get(0).getPlayers().get(0); //user wins!
        secondRound.get(0).setWinner(user);

        // The final opponent is the coin-flip winner of the other second-round match.
        Player opponent = secondRound.get(1).getWinner();
        opponent.setLevel(AiLevel.thirdRound(user.getLevel(), isAiSequence()));
        finalMatch = new TourneyMatch(user, opponent);
    }

    public List<Player> getFirstRoundPlayers() {
        List<Player> players = new ArrayList<>();
        for (TourneyMatch match : firstRound) {
            players.addAll(match.getPlayers());
        }
        return players;
    }

    public List<Player> getSecondRoundPlayers() {
        List<Player> players = new ArrayList<>();
        for (TourneyMatch match : secondRound) {
            players.addAll(match.getPlayers());
        }
        return players;
    }

    public TourneyMatch getFinalMatch() {
        return finalMatch;
    }
}

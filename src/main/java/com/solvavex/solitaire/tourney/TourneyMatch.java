/*
 * Holds two players in constructor order and a winner that is either set explicitly or drawn by a
 * 50/50 coin flip on the first getWinner call without one, then kept for later calls.
 */
package com.solvavex.solitaire.tourney;

import com.solvavex.solitaire.models.Player;

import java.util.ArrayList;
import java.util.List;

public class TourneyMatch {
    private Player winner;
    private List<Player> players;

    public TourneyMatch(Player player1, Player player2) {
        players = new ArrayList<>();
        players.add(player1);
        players.add(player2);
    }

    public List<Player> getPlayers() {
        return players;
    }

    public Player getWinner() {
        if (winner == null) {
            //coin flip
            if (Math.random() < 0.5) {
                setWinner(players.get(0));
            } else {
                setWinner(players.get(1));
            }
        }
        return winner;
    }

    public void setWinner(Player player) {
        winner = player;
    }
}

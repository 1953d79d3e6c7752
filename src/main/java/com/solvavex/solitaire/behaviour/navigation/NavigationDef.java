/*
 * Groups the enums for app flows, leaderboard flows and tournament rounds, so that implementers
 * such as Nagging can use them without qualifying the names.
 */
package com.solvavex.solitaire.behaviour.navigation;

public interface NavigationDef {
    enum BaseFlow {
        AppStart,
        GameEnd,
        TournamentEnd
    }

    enum LeaderboardFlow {
        Cooldown,
        Settings,
        TourneyWon,
        TourneyLost,
        Round_1,
        Round_2,
        Round_3;

        /**
         * True only for the two tournament outcome values.
         */
        public boolean isTourneyEnd() {
            return this == TourneyWon || this == TourneyLost;
        }
    }

    enum Round {
        Round_1,
        Second,
        Third
    }
}

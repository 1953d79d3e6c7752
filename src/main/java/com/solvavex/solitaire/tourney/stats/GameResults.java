/*
 * Tallies tourney game outcomes for three rounds, each round holding a count per GameStatus in an
 * array indexed by the status ordinal. Games enter through addGame, which sends round numbers 1 to
 * 3 to the matching RoundResults and returns false for any other round. The summary methods then
 * add those counts, and a WON4K game counts as a win as well. toJson and Results leave out rounds
 * that have no games, and Round turns zero counts into null.
 */
package com.solvavex.solitaire.tourney.stats;

import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.game.events.GameResultEvent.GameStatus;

import org.json.JSONObject;

public class GameResults {

    public RoundResults round_1 = new RoundResults();
    public RoundResults round_2 = new RoundResults();
    public RoundResults round_3 = new RoundResults();

    public GameResults() { }

    /**
     * A round is written only when its total count is above zero, so a fresh object with no games
     * yields an empty JSON object.
     */
    public JSONObject toJson() throws Exception {
        JSONObject json = new JSONObject();
        if (round_1.getCount() > 0)
            json.put("round_1", round_1.toJson());
        if (round_2.getCount() > 0)
            json.put("round_2", round_2.toJson());
        if (round_3.getCount() > 0)
            json.put("round_3", round_3.toJson());

        return json;
    }


    public boolean hasWonRound1() {
        return hasWonRound(round_1);
    }

    public boolean hasWonRound2() {
        return hasWonRound(round_2);
    }

    public boolean hasWonRound3() {
        return hasWonRound(round_3);
    }

    /**
     * Counts round-3 wins including WON4K games; toString reports this number as tourneys won.
     */
    public int wonRound3() {
        return getWonRound(round_3);
    }

    /**
     * WON4K games are already included through getWon, so won4kTotal is a subset of this total: 2
     * WON and 1 WON4K give wonTotal 3 and won4kTotal 1.
     */
    public int wonTotal() {
        return
            getWon(round_1) +
            getWon(round_2) +
            getWon(round_3);
    }

    public int won4kTotal() {
        return
            getWon4K(round_1) +
            getWon4K(round_2) +
            getWon4K(round_3);
    }
    public int getPlayedTotal() {
        return
                getPlayed(round_1) +
                getPlayed(round_2) +
                getPlayed(round_3);
    }

    /**
     * Each game recorded in round 1 counts as one tourney played.
     */
    public int getTourneysPlayed() {
        return getPlayed(round_1);
    }

    public boolean hasWonTourney() {
        return hasWonRound3();
    }


    /**
     * Guards every summary helper, so a null array or one shorter than the enum yields 0 instead
     * of an index error.
     */
    private boolean hasData(RoundResults round) {
        return (round != null &&
                round.statusCount != null &&
                round.statusCount.length >= GameStatus.values().length);
    }

    public class RoundResults {
        /**
         * Zero counts become null rather than 0: a round with 3 LOST games and nothing else gives
         * LOST = 3 and the other four fields null.
         */
        public Round getRound() {
            Round r = new Round();
            int j;
            j = this.statusCount[GameStatus.ABBANDON.ordinal()];
            r.ABBANDON = ((j > 0) ? j : null);

            j = this.statusCount[GameStatus.FORFEIT.ordinal()];
            r.FORFEIT = ((j > 0) ? j : null);

            j = this.statusCount[GameStatus.LOST.ordinal()];
            r.LOST = ((j > 0) ? j : null);

            j = this.statusCount[GameStatus.WON.ordinal()];
            r.WON = ((j > 0) ? j : null);

            j = this.statusCount[GameStatus.WON4K.ordinal()];
            r.WON4K = ((j > 0) ? j : null);

            return r;
        }

        public JSONObject toJson() throws Exception {
            JSONObject json = new JSONObject();
            // Keys come from the enum name at the same index, so the array order must follow the
            // enum ordinals.
            for (int i=0; i < statusCount.length; i++) {
                if (statusCount[i] > 0)
                    json.put(GameStatus.values()[i].name(), statusCount[i]);
            }
            return json;
        }

        /**
         * Call to add new value. Fill in no-value items with 0.
         */
        public void addGame(GameStatus status) {
            // statusCount is public and may have been set to null, so it is recreated on the first
            // add.
            if (statusCount == null) {
                statusCount = new int[GameStatus.values().length];
            }
            statusCount[status.ordinal()]++;
        }

        public int getCount() {
            if (statusCount == null)
                return 0;

            int count = 0;
            for (int i : statusCount)
                count += i;

            return count;
        }

        /**
         * One slot per GameStatus, addressed by ordinal, all starting at 0.
         */
        public int[] statusCount = new int[GameStatus.values().length];
    }


    /**
     * A static snapshot built from a GameResults; a round with no games keeps a null Round.
     */
    public static class Results {
        public Results(GameResults results) {
            if (results.round_1 != null && results.round_1.getCount() > 0) {
                round_1 = results.round_1.getRound();
            }
            if (results.round_2 != null && results.round_2.getCount() > 0) {
                round_2 = results.round_2.getRound();
            }
            if (results.round_3 != null && results.round_3.getCount() > 0) {
                round_3 = results.round_3.getRound();
            }
        }

        Round round_1;
        Round round_2;
        Round round_3;
    }

    public class Round{
        public Integer ABBANDON;
        public Integer FORFEIT;
        public Integer LOST;
        public Integer WON;
        public Integer WON4K;
    }

    private boolean hasWonRound(RoundResults round) {
        return
            getWon(round) > 0 ||
            getWon4K(round) > 0;
    }

    private int getPlayed(RoundResults round) {
        if (!hasData(round)) {
            return 0;
        }
        // Sums only the five named statuses, whereas getCount sums every slot in the array.
        return
            round.statusCount[GameStatus.ABBANDON.ordinal()] +
            round.statusCount[GameStatus.FORFEIT.ordinal()] +
            round.statusCount[GameStatus.LOST.ordinal()] +
            round.statusCount[GameStatus.WON.ordinal()] +
            round.statusCount[GameStatus.WON4K.ordinal()];
    }

    private int getWon(RoundResults round) {
        if (!hasData(round)) {
            return 0;
        }
        return round.statusCount[GameStatus.WON.ordinal()] +
            round.statusCount[GameStatus.WON4K.ordinal()];
    }

    private int getWon4K(RoundResults round) {
        if (!hasData(round)) {
            return 0;
        }
        return round.statusCount[GameStatus.WON4K.ordinal()];
    }

    private int getWonRound(RoundResults round) {
        if (!hasData(round)) {
            return 0;
        }

        return getWon(round);
    }
    
    public boolean hasWonAnyRound() {
        return hasWonRound1() || hasWonRound2() || hasWonRound3();
    }

    public boolean addGame(GameResultEvent result) {
        return addGame(result.getGameStatus(), result.getRound());
    }

    /**
     * Returns false and records nothing when the round is outside 1 to 3.
     */
    public boolean addGame(GameStatus status, int round) {
        RoundResults results = getRoundResults(round);
        if (results == null) {
            return false;
        }

        results.addGame(status);
        return true;
    }

    private RoundResults getRoundResults(int roundNumber) {
        switch (roundNumber) {
            case 1:
                return round_1;
            case 2:
                return round_2;
            case 3:
                return round_3;
            default:
                return null;
        }
    }

    /**
     * Adds getCount for each round, so every array slot is included, unlike getPlayedTotal.
     */
    public int count() {
        int count = 0;
        count += round_1 != null ? round_1.getCount() : 0;
        count += round_2 != null ? round_2.getCount() : 0;
        count += round_3 != null ? round_3.getCount() : 0;
        return count;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Tourneys Played:").append(getTourneysPlayed());
        sb.append(" Tourneys Won:").append(wonRound3());

        sb.append(" Games Played:").append(getPlayedTotal());
        sb.append(" Games Won:").append(wonTotal());
        sb.append("(").append(won4kTotal()).append(")");

        return sb.toString();
    }
}

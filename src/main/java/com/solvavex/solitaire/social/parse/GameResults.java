/*
 * Counts finished games by outcome status for rounds 1, 2 and 3 and serialises the tallies as
 * nested JSON. Each round keeps one counter per GameStatus, indexed by ordinal. addGame routes an
 * event to its round's counters, and count sums every counter across all three rounds.
 */
package com.solvavex.solitaire.social.parse;

import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.game.events.GameResultEvent.GameStatus;

import org.json.JSONObject;

public class GameResults {

    public class RoundResults {

        /**
         * The array is sized from GameStatus.values(), so adding an enum constant grows it
         * automatically.
         */
        int[] statusCount = new int[GameStatus.values().length];

        public JSONObject toJson() throws Exception{
            JSONObject result = new JSONObject();

            int count = 0;
            // values() returns constants in ordinal order, so the running counter matches the
            // ordinal index that addGame uses. The output maps each status name to its count.
            for(GameStatus status : GameStatus.values()){
                // array is indexed by the status ordinal
                result.put(status.name(), statusCount[count++]);
            }
            return result;
        }

        public void addGame(GameStatus status){
            if(statusCount == null){
                statusCount = new int[GameStatus.values().length];
            }
            // A null status throws here, because ordinal() is called on it.
            statusCount[status.ordinal()] ++;
        }

        public int getCount(){
            int result = 0;
            if(statusCount == null){
                return result;
            }

            for(int i : statusCount){
                result += i;
            }

            return result;
        }
    }

    RoundResults round_1 = new RoundResults();
    RoundResults round_2 = new RoundResults();
    RoundResults round_3 = new RoundResults();

    public JSONObject toJson() throws Exception{
        JSONObject result = new JSONObject();
        result.put("round_1", round_1.toJson());
        result.put("round_2", round_2.toJson());
        result.put("round_3", round_3.toJson());
        return result;
    }

    /**
     * Returns false and records nothing when the round is outside 1 to 3. For example, a won game
     * in round 2 followed by a lost game in round 2 sets round_2's counts to 1 and 1, and count()
     * then gives 2.
     */
    public boolean addGame(GameResultEvent event){
        boolean result = false;
        RoundResults roundResults = getRoundResults(event.getRound());
        if(roundResults != null){
            roundResults.addGame(event.getGameStatus());
            result = true;
        }

        return result;
    }

    private RoundResults getRoundResults(int round){
        RoundResults result;
        switch(round){
            case 1 : result = round_1; break;
            case 2 : result = round_2; break;
            case 3 : result = round_3; break;
            default:
                result = null;
                break;
        }

        return result;
    }

    public int count(){
        int result = 0;
        if(round_1 != null){
            result += round_1.getCount();
        }
        if(round_2 != null){
            result += round_2.getCount();
        }
        if(round_3 != null){
            result += round_3.getCount();
        }

        return result;
    }
}

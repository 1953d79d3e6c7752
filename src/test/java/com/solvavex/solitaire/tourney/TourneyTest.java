/*
 * Builds a Tourney the way the game does, from ShuffleIdHelper's shuffle values and a User. It
 * then checks the first-round players and the three rounds against the opponents.json and
 * shuffle_index.csv assets. asset() reads a whole asset as text, with lines joined by "\n".
 */
package com.solvavex.solitaire.tourney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solvavex.solitaire.game.ShuffleIdHelper;
import com.solvavex.solitaire.game.ai.AiLevel;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.models.User;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class TourneyTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private String asset(String name) throws Exception {
        // try-with-resources closes the reader and the asset stream even if reading throws.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(name)))) {
            return reader.lines().collect(Collectors.joining("\n"));
        }
    }

    @Test
    public void threeRoundsWithOpponentsAndShufflesFromAssets() throws Exception {
        Set<String> names = new HashSet<>();
        JSONArray opponents = new JSONArray(asset("opponents.json"));
        for (int i = 0; i < opponents.length(); i++) {
            names.add(opponents.getJSONObject(i).getString("name"));
        }
        Set<Integer> shuffleTable = new HashSet<>();
        // Each line must be a single integer, or Integer.valueOf throws NumberFormatException.
        for (String line : asset("shuffle_index.csv").split("\n")) {
            shuffleTable.add(Integer.valueOf(line));
        }

        // As MainActivity.startNewTourney for a player whose AI sequence is still running.
        ShuffleIdHelper shuffleHelper = new ShuffleIdHelper(context);
        int[] shuffles = shuffleHelper.getShuffleValues();
        User user = new User(context);
        Tourney tourney = new Tourney(context, user, shuffles, false);

        // There is one shuffle per round, three in all, and each must be a value from the shuffle
        // table.
        assertEquals(3, shuffles.length);
        for (int shuffle : shuffles) {
            assertTrue(shuffleTable.contains(shuffle));
        }
        // The last round's deal is drawn outside the 4K part of the table.
        assertFalse(shuffleHelper.is4K(shuffles[2]));

        List<Player> players = tourney.getFirstRoundPlayers();
        // Eight players: the same User object at index 0, then seven opponents.
        assertEquals(8, players.size());
        assertSame(user, players.get(0));
        Set<String> drawn = new HashSet<>();
        for (Player opponent : players.subList(1, 8)) {
            assertTrue(opponent.getName(), names.contains(opponent.getName()));
            drawn.add(opponent.getName());
        }
        // Seven distinct names means no opponent was drawn twice.
        assertEquals(7, drawn.size());

        // The expected opponent level for each round, computed from the user's level with the same
        // false flag for all three.
        int[] levels = {AiLevel.firstRound(user.getLevel(), false),
                AiLevel.secondRound(user.getLevel(), false), AiLevel.thirdRound(user.getLevel(), false)};
        // Round n must use shuffles[n - 1] and pair the user, first, with one of the drawn
        // opponents at that round's level. setupNextRound returns true after rounds 1 and 2 and
        // false after round 3.
        for (int round = 1; round <= 3; round++) {
            assertEquals(round, tourney.getCurrentRound());
            assertEquals(shuffles[round - 1], tourney.getCurrentShuffle());
            List<Player> match = tourney.getCurrentUserMatch().getPlayers();
            assertSame(user, match.get(0));
            assertNotSame(user, match.get(1));
            assertTrue(players.contains(match.get(1)));
            assertEquals(levels[round - 1], match.get(1).getLevel());
            // The player won the round: the next follows, none after the final.
            assertEquals(round < 3, tourney.setupNextRound());
        }
        // The final match still has the user as its first player.
        assertSame(user, tourney.getFinalMatch().getPlayers().get(0));
    }
}

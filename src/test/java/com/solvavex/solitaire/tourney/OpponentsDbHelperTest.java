/*
 * Compares what OpponentsDbHelper returns with the opponents.json asset. setUp reads the asset
 * into a map from name to "facebook_id image" and then opens the helper, which tearDown closes.
 * The one test asks for two more opponents than the asset holds. It checks that every row appears
 * with its ids and that the shortfall is filled with placeholder players.
 */
package com.solvavex.solitaire.tourney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solvavex.solitaire.models.Player;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpponentsDbHelperTest {
    /** name to "facebook_id image" of every opponent in the asset */
    private final Map<String, String> asset = new HashMap<>();
    /**
     * Opened only after the asset is read, and closed after each test by tearDown.
     */
    private OpponentsDbHelper db;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (InputStream in = context.getAssets().open("opponents.json")) {
            JSONArray array = new JSONArray(new String(in.readAllBytes(), "UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // Keyed by name, so asset.size() counts distinct names and a repeated name would
                // keep only its last row.
                asset.put(o.getString("name"), o.getLong("facebook_id") + " " + o.getLong("image"));
            }
        }
        db = new OpponentsDbHelper(context);
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void everyAssetRowIsLoadedAndShortfallIsPadded() {
        // Asking for two more than the asset holds forces two padding players at the end of the
        // list.
        List<Player> players = db.getRandomOpponents(asset.size() + 2);

        // every row, with its ids, as Tourney reads them (it draws 7)
        Set<String> names = new HashSet<>();
        for (Player p : players.subList(0, asset.size())) {
            // The player's facebook id and avatar id, joined with a space, must equal the asset's
            // value for that name. The name labels any failure.
            assertEquals(p.getName(), asset.get(p.getName()), p.getFacebookId() + " " + p.getAvatarId());
            names.add(p.getName());
        }
        // Set equality over exactly asset.size() players means each asset row appears once.
        assertEquals(asset.keySet(), names);
        // Padding players are named "Opponent" and have no facebook id.
        for (Player p : players.subList(asset.size(), players.size())) {
            assertEquals("Opponent", p.getName());
            assertNull(p.getFacebookId());
        }
        // Fails if the asset holds fewer than the seven opponents a tourney draws.
        assertTrue(asset.size() >= 7);
    }
}

/*
 * Checks that a game-action event tracked through TwiggyHelper reaches the analytics endpoint as a
 * form-encoded POST. The server returned by StandIns.start() records every request it gets. The
 * test polls those records through TestLooper.idleUntil, because the post goes out from a
 * background thread and may need the main looper idled first.
 */
package com.solvavex.solitaire.analytics;

import static org.junit.Assert.assertEquals;

import com.solvavex.solitaire.StandIns;
import com.solvavex.solitaire.TestLooper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TwiggyHelperTest {

    @Test
    public void trackedEventIsPostedToTheAnalyticsTransport() throws Exception {
        StandInServer server = StandIns.start();
        TwiggyHelper.Init(RuntimeEnvironment.getApplication());

        TwiggyHelper.TrackGameActionEvent("Tourney", "round start", "round", 2, null);

        AtomicReference<Map<String, String>> posted = new AtomicReference<>();
        // Matching on the action field picks out this event even when the shared server already
        // holds analytics posts from earlier tests in the same JVM; the label "round start"
        // arrives as round_start.
        TestLooper.idleUntil(() -> {
            for (StandInServer.Request request : server.getRequests()) {
                Map<String, String> fields = fields(request.body);
                if (request.method.equals("POST") && request.path.equals("/analytics")
                        && "round_start".equals(fields.get("action"))) {
                    posted.set(fields);
                    return true;
                }
            }
            return false;
        });
        Map<String, String> form = posted.get();
        assertEquals("game_action", form.get("tag"));
        assertEquals("solitaire_tourney", form.get("app"));
        assertEquals("Tourney", form.get("context"));
        assertEquals("2", form.get("round"));
    }

    /**
     * Splits an application/x-www-form-urlencoded body into a map. A pair without "=" is dropped.
     * Only the value is URL-decoded, and for a repeated key the last value wins.
     */
    private static Map<String, String> fields(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                fields.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}

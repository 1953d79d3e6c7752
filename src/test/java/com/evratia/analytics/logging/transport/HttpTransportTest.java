/*
 * Checks that analytics messages fired through TwiggyHelper arrive at the server started by
 * StandIns as URL-encoded form bodies posted to /analytics. Before each test, recorded requests
 * are cleared and the helper is initialised. Each test then fires events that carry a probe value
 * and waits on TestLooper until matching bodies arrive. body parses bodies into field maps, and
 * assertFields checks expected values against them. The second test also checks that a message
 * failing validation sends no request, and that PaymentMessage.validate names a missing required
 * field.
 */
package com.evratia.analytics.logging.transport;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.evratia.analytics.logging.message.MessageException;
import com.evratia.analytics.logging.message.PaymentMessage;
import com.solvavex.solitaire.StandIns;
import com.solvavex.solitaire.TestLooper;
import com.solvavex.solitaire.analytics.TwiggyHelper;
import com.solvavex.solitaire.models.MagicStoreItem;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Messages the app sends through TwiggyHelper reach the stand-in's /analytics as the HTTP
 * transport's form bodies.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTransportTest {
    /**
     * Marks the requests these tests send, so body can pick them out from other analytics traffic;
     * each event puts it in exactly one of its fields.
     */
    private static final String PROBE = "t1_probe";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIns.start();
        // After clearing, getRequests holds only this test's requests, so the count of t1_pair
        // bodies in invalidMessageReachesNoTransport is not raised by earlier tests.
        server.clearRequests();
        TwiggyHelper.Init(RuntimeEnvironment.getApplication());
    }

    /** The first /analytics body with this tag holding value in some field, as fields; null if none. */
    private Map<String, String> body(String tag, String value) {
        // Scans requests in arrival order and returns the first match, so if the same probe
        // arrives twice, the earliest body is used.
        for (StandInServer.Request request : server.getRequests()) {
            if (!request.path.equals("/analytics")) {
                continue;
            }
            Map<String, String> fields = new HashMap<>();
            for (String pair : request.body.split("&")) {
                // Splitting with limit 2 cuts only at the first =, so a value that still holds an
                // = stays whole; every pair must hold an =, or kv[1] throws
                // ArrayIndexOutOfBoundsException.
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
            }
            // containsValue searches every field, so the probe can sit anywhere: in action for
            // game_action, tx_id for payment, or message for error.
            if (tag.equals(fields.get("tag")) && fields.containsValue(value)) {
                return fields;
            }
        }
        return null;
    }

    /**
     * Takes alternating key and value arguments; ("install", "track", PROBE) checks that
     * fields.get("track") equals PROBE. If no body matches, fields is null and the first get
     * throws NullPointerException instead of failing an assertion.
     */
    private void assertFields(String tag, String... keysAndValues) {
        Map<String, String> fields = body(tag, PROBE);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            assertEquals(tag + " " + keysAndValues[i], keysAndValues[i + 1], fields.get(keysAndValues[i]));
        }
    }

    @Test
    public void everyMessageKindCarriesTheCommonAndItsOwnFields() throws Exception {
        MagicStoreItem item = new MagicStoreItem("magic_100");
        item.setName("100 magic");
        item.setCurrency("USD");
        item.setPriceValue(2.0);
        item.setQuantity(100);

        TwiggyHelper.TrackGameActionEvent("board", PROBE, null, null, null);
        TwiggyHelper.TrackInstallMessage(PROBE, "02.03.92.00", null);
        TwiggyHelper.TrackMagicAmountChanged(5, 20, PROBE, "daily");
        TwiggyHelper.TrackPurchaseCompleted(item, "magic_100", PROBE, "google", "purchase");
        TwiggyHelper.FacebookLogin(PROBE);
        TwiggyHelper.TrackTutorialEvent(PROBE, "3", null);
        TwiggyHelper.TrackError(new IllegalStateException(PROBE));
        String[] tags = {"game_action", "install", "virtual_currency", "payment", "social", "tutorial", "error"};
        // Delivery is asynchronous, so this waits until every one of the seven tags has a body
        // carrying the probe before any field is checked.
        TestLooper.idleUntil(() -> Arrays.stream(tags).allMatch(tag -> body(tag, PROBE) != null));

        // ts is compared in whole seconds; a body stamped up to 59 s either side of this moment
        // passes.
        long now = System.currentTimeMillis() / 1000;
        for (String tag : tags) {
            Map<String, String> fields = body(tag, PROBE);
            assertFields(tag, "app", "solitaire_tourney", "id_authority", "a", "view_network", "a",
                    "__log_client", "java-6.4.0", "__schema_ver", "2.3.0");
            assertNotNull(fields.get("user_id"));
            assertNotNull(fields.get("app_locale"));
            assertNotNull(fields.get("__event_id"));
            assertTrue(Math.abs(Long.parseLong(fields.get("ts")) - now) < 60);
        }
        assertFields("game_action", "context", "board", "action", PROBE);
        assertFields("install", "track", PROBE, "app_version", "02.03.92.00");
        // Called with 5 and 20, the message is expected to report amount -5 and balance 20.
        assertFields("virtual_currency", "currency", "magic", "amount", "-5", "type", PROBE,
                "subtype", "daily", "balance", "20");
        // The item priced 2.0 with quantity 100 is expected to give gross_rev 2.0, net_rev 1.4,
        // and an award of {"magic":100}.
        assertFields("payment", "net_rev", "1.4", "gross_rev", "2.0", "type", "settled",
                "location", "ingame_payment", "method", "direct", "partner", "google", "tx_id", PROBE,
                "award", "{\"magic\":100}");
        // target_user_id must be present as an empty string; a missing field would read as null
        // and fail.
        assertFields("social", "context", "facebook", "num_sent", "0", "type", "connect",
                "target_user_id", "", "facebookUserId", PROBE);
        assertFields("tutorial", "location", PROBE, "step", "3");
        // With no context given, the error is expected to report Unknown, with the exception's
        // class name as both reason and type and its message as message.
        assertFields("error", "context", "Unknown", "reason", "java.lang.IllegalStateException",
                "type", "java.lang.IllegalStateException", "message", PROBE);
    }

    @Test
    public void invalidMessageReachesNoTransport() throws Exception {
        // no action: GameActionMessage.validate fails; the valid one after it shows both were handled
        TwiggyHelper.TrackGameActionEvent("t1_pair", null, null, null, null);
        TwiggyHelper.TrackGameActionEvent("t1_pair", PROBE, null, null, null);
        TestLooper.idleUntil(() -> body("game_action", PROBE) != null);

        // Exactly one body holds t1_pair, and that is the valid call, so the call without an
        // action sent nothing.
        assertEquals(1, server.getRequests().stream().filter(r -> r.body.contains("t1_pair")).count());

        // a payment that never set its revenue is invalid too
        PaymentMessage payment = new PaymentMessage.Builder().app("a").userId("u").viewNetwork("a")
                .appLocale("en").type("settled").method("direct").partner("google").location("store").build();
        // validate is called directly because a message that fails validation never reaches a
        // transport; this builder never set gross_rev, and that is the field the message names.
        MessageException missing = assertThrows(MessageException.class, payment::validate);
        assertEquals("Missing required field: gross_rev", missing.getMessage());
    }
}

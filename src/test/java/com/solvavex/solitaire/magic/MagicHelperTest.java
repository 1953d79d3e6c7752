/*
 * Tests MagicHelper's wallet, its free magic every 24 hours and its mega sale triggers, on a
 * MainActivity built against StandIns.start(). setUp waits until TimeUtil has synced with the NTP
 * server, because free magic is judged by server time. Sale events arrive on GlobalEventBus and
 * are collected in sales while the sale test is registered. The free-magic test shifts server time
 * by pointing the TIME_SERVER system property at a second SntpResponder and syncing again.
 */
package com.solvavex.solitaire.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.securepreferences.SecurePreferences;
import com.solvavex.solitaire.StandIns;
import com.solvavex.solitaire.TestLooper;
import com.solvavex.solitaire.events.MegaSaleEvent;
import com.solvavex.solitaire.ui.MainActivity;
import com.solvavex.solitaire.utils.GlobalEventBus;
import com.solvavex.solitaire.utils.TimeUtil;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.SntpResponder;

@RunWith(RobolectricTestRunner.class)
public class MagicHelperTest {
    /**
     * One hour in milliseconds: 3,600,000.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    /**
     * System property giving the host:port the time sync reads; the helper below points it at
     * another port and restores it afterwards.
     */
    private static final String TIME_SERVER = "urlconfig.TIME_SERVER";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MagicHelper magic;
    private final List<MegaSaleEvent> sales = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        magic = activity.getMagicHelper();
        TestLooper.idleUntil(TimeUtil::getNtpTimeUpdated);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Subscribe
    public void onMegaSale(MegaSaleEvent event) {
        sales.add(event);
    }

    @Test
    public void walletStartsAtFiveNeverGoesNegativeAndIsStoredEncrypted() {
        // A new wallet holds 5; using magic takes one and adding 3 gives 5 − 1 + 3 = 7.
        assertEquals(5, magic.getAvailableMagic());
        assertTrue(magic.useMagic("hint", "game"));
        magic.addMagic(3, MagicHelper.ADD_MAGIC_TEST, "test");
        assertEquals(7, magic.getAvailableMagic());

        // Adding −20 to 7 stops at 0 instead of −13, and useMagic then returns false without
        // changing the count.
        magic.addMagic(-20, MagicHelper.ADD_MAGIC_TEST, "test");
        assertEquals(0, magic.getAvailableMagic());
        assertFalse(magic.useMagic("hint", "game"));
        assertEquals(0, magic.getAvailableMagic());

        magic.addMagic(2, MagicHelper.ADD_MAGIC_TEST, "test");
        // The count is written through SecurePreferences into the default preferences file under a
        // hashed key. So the stored value is not the plain "2", and magic_prefs holds no magic
        // entry.
        String stored = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getString(SecurePreferences.hashPrefKey("magic"), null);
        assertNotNull(stored);
        assertNotEquals("2", stored);
        assertFalse(activity.getSharedPreferences("magic_prefs", Context.MODE_PRIVATE).contains("magic"));
        // A new GoogleMagicHelper reads the same stored value back as 2.
        assertEquals(2, new GoogleMagicHelper(activity).getAvailableMagic());
    }

    @Test
    public void freeMagicIsDueAfterTwentyFourHoursOfServerTime() throws Exception {
        assertTrue(MagicHelper.isFreeMagicAvailable(activity));
        // Claiming adds one magic, from 5 to 6, and starts a new 24-hour wait.
        magic.claimFreeMagic();
        assertEquals(6, magic.getAvailableMagic());
        assertFalse(MagicHelper.isFreeMagicAvailable(activity));

        // With the server 23 h ahead the claim is still too recent; at 24 h plus one minute ahead
        // it is due again, the extra minute covering the 60 s tolerance of syncTime.
        assertFalse(freeMagicAvailableWithServerAhead(23 * HOUR));
        assertTrue(freeMagicAvailableWithServerAhead(24 * HOUR + 60000));
    }

    @Test
    public void megaSaleStartsOnFifthGameWinThenOnEveryTenthTourneyWin() {
        GlobalEventBus.get().register(this);
        try {
            // tourney wins count only once the game wins have started the first sale
            magic.onTourneyFinished(true);
            // Four rounds of a win and a loss give four game wins, one short of the fifth, which
            // starts the sale.
            for (int i = 0; i < 4; i++) {
                magic.onGameFinished(true);
                magic.onGameFinished(false);
            }
            assertTrue(sales.isEmpty());
            assertFalse(magic.isSaleActive());

            // The fifth game win sends one MegaSaleEvent with started set and a sale end one hour
            // ahead.
            magic.onGameFinished(true);
            assertEquals(1, sales.size());
            assertTrue(sales.get(0).started);
            // one hour from now
            assertEquals(System.currentTimeMillis() + HOUR, magic.getSaleEnd(), 60000);
            assertTrue(magic.isSaleActive());

            // A sixth game win sends no event. Of the tourney results that follow, nine wins with
            // losses between them add nothing, and the tenth win sends the second event.
            magic.onGameFinished(true);
            for (int i = 0; i < 9; i++) {
                magic.onTourneyFinished(true);
                magic.onTourneyFinished(false);
            }
            assertEquals(1, sales.size());
            magic.onTourneyFinished(true);
            assertEquals(2, sales.size());
            // renewed while still on
            assertTrue(magic.isSaleActive());
        } finally {
            GlobalEventBus.get().unregister(this);
        }
    }

    /** Syncs TimeUtil with an SNTP responder whose clock runs ahead, then back with the usual one. */
    private boolean freeMagicAvailableWithServerAhead(long ahead) throws Exception {
        // The second responder listens one port above the default and reports a time ahead of the
        // real clock by the given amount.
        SntpResponder sntp = new SntpResponder(SntpResponder.DEFAULT_PORT + 1, ahead);
        assertTrue(sntp.start());
        String timeServer = System.getProperty(TIME_SERVER);
        // The property is restored in finally and time is then synced again with no offset, so
        // later tests see the usual server time.
        System.setProperty(TIME_SERVER, "127.0.0.1:" + (SntpResponder.DEFAULT_PORT + 1));
        try {
            syncTime(ahead);
            return MagicHelper.isFreeMagicAvailable(activity);
        } finally {
            System.setProperty(TIME_SERVER, timeServer);
            sntp.stop();
            syncTime(0);
        }
    }

    /**
     * Pausing and resuming TimeUtil leads to a new sync. The wait ends once server time differs
     * from the local clock by the expected offset to within one minute, and fails after
     * TestLooper's ten seconds.
     */
    private static void syncTime(long ahead) throws InterruptedException {
        TimeUtil.onPause();
        TimeUtil.onResume();
        TestLooper.idleUntil(() -> Math.abs(TimeUtil.getServerTime() - System.currentTimeMillis() - ahead) < 60000);
    }
}

package com.solvavex.solitaire.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.SntpResponder;

/**
 * Plain JUnit: TimeUtil needs no Android, and outside Robolectric's sandbox its static state is not
 * shared with the app's tests. Each query reads the server from the system property.
 */
public class TimeUtilTest {
    /**
     * The key TimeUtil reads for its time server on each query, as "host:port".
     */
    private static final String PROPERTY = "urlconfig.TIME_SERVER";
    /**
     * One hour in ms, passed to the responder as its clock offset. The final check allows 1000 ms
     * either way around it.
     */
    private static final long OFFSET = 3600000;
    private String savedServer;

    @Before
    public void setUp() {
        // Kept so tearDown can restore the property, or clear it if it was unset.
        savedServer = System.getProperty(PROPERTY);
    }

    @After
    public void tearDown() {
        // Drops any query still in flight, so none can answer into a later test.
        TimeUtil.onPause();
        if (savedServer == null) {
            System.clearProperty(PROPERTY);
        } else {
            System.setProperty(PROPERTY, savedServer);
        }
    }

    private static DatagramSocket loopbackSocket() throws Exception {
        // Port 0 lets the system pick a free port on loopback.
        return new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
    }

    @Test
    public void ntpTimeIsUpdatedOnlyWhenTheServerAnswers() throws Exception {
        try (DatagramSocket silent = loopbackSocket()) {
            System.setProperty(PROPERTY, "127.0.0.1:" + silent.getLocalPort());
            // The short timeout brings the loop back to its deadline check and to onResume.
            silent.setSoTimeout(200);
            // 48 bytes, the size of an SNTP packet.
            DatagramPacket packet = new DatagramPacket(new byte[48], 48);
            long end = System.currentTimeMillis() + 10000;
            // a new query starts only when the one in flight has ended: a second packet shows
            // the first query over, unanswered
            for (int received = 0; received < 2; ) {
                assertTrue(System.currentTimeMillis() < end);
                TimeUtil.onResume();
                try {
                    silent.receive(packet);
                    received++;
                } catch (SocketTimeoutException e) {
                    // still waiting for its answer
                }
            }
        }
        // Two queries went out and neither was answered, so the time must still count as not
        // updated.
        assertFalse(TimeUtil.getNtpTimeUpdated());

        int port;
        // Opens a socket only to learn a free port, then closes it so the responder can bind that
        // port.
        try (DatagramSocket free = loopbackSocket()) {
            port = free.getLocalPort();
        }
        SntpResponder responder = new SntpResponder(port, OFFSET);
        assertTrue(responder.start());
        try {
            System.setProperty(PROPERTY, "127.0.0.1:" + port);
            TimeUtil.onPause(); // drops the query still waiting on the silent socket
            TimeUtil.onResume();
            long end = System.currentTimeMillis() + 10000;
            while (!TimeUtil.getNtpTimeUpdated()) {
                assertTrue(System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
            // With the server 3600000 ms ahead, the difference must fall between 3599000 and
            // 3601000. The margin covers the round trip and the two clock reads.
            assertEquals(OFFSET, TimeUtil.getServerTime() - System.currentTimeMillis(), 1000);
        } finally {
            responder.stop();
        }
    }
}

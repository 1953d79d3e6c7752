package com.solvavex.solitaire.utils;

import com.solvavex.build.UrlConfig;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;

import net.zenvevik.android.utils.Logger;

/**
 * Clock corrected by the NTP time server (UrlConfig.TIME_SERVER, host:port). Until a query has
 * answered, getNtpTimeUpdated() is false and the device clock is used.
 */
public class TimeUtil {
    private static final Duration TIMEOUT = Duration.ofSeconds(3);
    /**
     * 86,400 seconds.
     */
    private static final long SECONDS_IN_DAY = 24 * 60 * 60;

    private static volatile boolean ntpTimeUpdated;
    /**
     * Zero until a query answers, so server time equals the device clock.
     */
    private static volatile long offset;
    // query in flight, null when none
    private static Thread query;

    public static boolean getNtpTimeUpdated() {
        return ntpTimeUpdated;
    }

    /**
     * Milliseconds since the epoch by the server's clock.
     */
    public static long getServerTime() {
        // A device clock of 1,000,000 with offset -2,500 gives 997,500.
        return System.currentTimeMillis() + offset;
    }

    public static long getUTCSeconds() {
        return msToSeconds(getServerTime());
    }

    public static long msToSeconds(long ms) {
        return ms / 1000;
    }

    public static int secondsToDays(long seconds) {
        // Whole days, truncated: 172,799 seconds gives 1.
        return (int) (seconds / SECONDS_IN_DAY);
    }

    /**
     * Starts one query in background, unless one is in flight.
     */
    public static synchronized void onResume() {
        // Only one query runs at a time.
        if (query != null) {
            return;
        }
        query = new Thread(new Runnable() {
            @Override
            public void run() {
                requestTime(Thread.currentThread());
            }
        });
        query.start();
    }

    /**
     * Drops the query in flight; the last offset stays in use.
     */
    public static synchronized void onPause() {
        // The running thread then finds query != self and drops its answer. The next onResume may
        // start another query while the old one still runs.
        query = null;
    }

    private static void requestTime(Thread self) {
        // TIME_SERVER must have the form host:port with a numeric port.
        String[] server = UrlConfig.TIME_SERVER.get().split(":");
        NTPUDPClient client = new NTPUDPClient();
        client.setDefaultTimeout(TIMEOUT);
        try {
            TimeInfo info = client.getTime(InetAddress.getByName(server[0]), Integer.parseInt(server[1]));
            info.computeDetails();
            synchronized (TimeUtil.class) {
                // Only the current query may store a result. A null offset means computeDetails
                // could not work one out.
                if (query == self && info.getOffset() != null) {
                    offset = info.getOffset();
                    ntpTimeUpdated = true;
                }
            }
        } catch (IOException e) {
            // On failure the previous offset and flag stay.
            Logger.e(e);
        } finally {
            client.close();
            synchronized (TimeUtil.class) {
                // Cleared only if still this thread's, so a newer query's slot is kept.
                if (query == self) {
                    query = null;
                }
            }
        }
    }
}

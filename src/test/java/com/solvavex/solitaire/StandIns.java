package com.solvavex.solitaire;

import java.io.IOException;

import standin.SntpResponder;
import standin.StandInServer;

/**
 * Starts the stand-in servers of stubs/ (game servers and NTP) once for the test JVM, on the ports
 * the build's settings point the app at; they stop when the JVM exits.
 */
public class StandIns {
    private static StandInServer server;

    public static synchronized StandInServer start() throws IOException {
        if (server == null) {
            StandInServer httpServer = new StandInServer();
            SntpResponder sntp = new SntpResponder();
            if (!httpServer.start() || !sntp.start()) {
                throw new IllegalStateException("a stand-in port is already served");
            }
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                httpServer.stop();
                sntp.stop();
            }));
            server = httpServer;
        }
        return server;
    }
}

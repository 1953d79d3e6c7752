// Stand-in for Amplitude (com.amplitude.api): hands out the one stand-in AmplitudeClient, which
// sends nothing anywhere and keeps what it gets in memory.
package com.amplitude.api;

public final class Amplitude {
    private static final AmplitudeClient INSTANCE = new AmplitudeClient();

    private Amplitude() {
    }

    public static AmplitudeClient getInstance() {
        return INSTANCE;
    }
}

package com.solvavex.solitaire.utils;

import com.squareup.otto.Bus;

/**
 * The one event bus of the process; events are posted and handled on the main thread.
 */
public class GlobalEventBus {
    /**
     * Otto's default Bus enforces the main thread, so a call from another thread throws.
     */
    private static final Bus BUS = new Bus();

    public static Bus get() {
        return BUS;
    }
}

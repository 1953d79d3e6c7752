/*
 * Event carrying a remaining time and an optional maximum in milliseconds. isStart reports whether
 * the two are equal.
 */
package com.solvavex.solitaire.events;

public class TimerEvent extends BaseEvent {
    long remaining;
    long maxMs;

    public TimerEvent(Object sender, long remaining, long maxMs) {
        super(sender);
        this.remaining = remaining;
        this.maxMs = maxMs;
    }

    /**
     * maxMs keeps its default of 0 here, so isStart is true only when remaining is also 0.
     */
    public TimerEvent(Object sender, long remaining) {
        super(sender);
        this.remaining = remaining;
    }

    public long getRemaining() {
        return remaining;
    }

    public boolean isStart() {
        return maxMs == remaining;
    }
}

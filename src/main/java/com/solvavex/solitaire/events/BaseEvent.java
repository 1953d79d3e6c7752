package com.solvavex.solitaire.events;

/**
 * Base of every bus event; subscribers compare the sender to tell sources apart.
 */
public class BaseEvent {
    public Object sender;

    /**
     * Nothing checks sender, and the field stays public and writable.
     */
    public BaseEvent(Object sender) {
        this.sender = sender;
    }
}

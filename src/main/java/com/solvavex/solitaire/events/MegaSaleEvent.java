/*
 * Event with a public started flag copied from the constructor argument.
 */
package com.solvavex.solitaire.events;

public class MegaSaleEvent extends BaseEvent {
    public boolean started;
    public MegaSaleEvent(Object sender, boolean started)
    {
        super(sender);
        this.started = started;
    }
}

/*
 * Has no payload of its own; only the sender reaches BaseEvent.
 */
package com.solvavex.solitaire.events;

public class MagicAmountChangedEvent extends BaseEvent {
    public MagicAmountChangedEvent(Object sender) {
        super(sender);
    }
}

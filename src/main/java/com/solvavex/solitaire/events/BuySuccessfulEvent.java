/*
 * Carries nothing except the sender passed to the BaseEvent constructor.
 */
package com.solvavex.solitaire.events;

public class BuySuccessfulEvent extends BaseEvent {
    public BuySuccessfulEvent(Object sender) {
        super(sender);
    }
}

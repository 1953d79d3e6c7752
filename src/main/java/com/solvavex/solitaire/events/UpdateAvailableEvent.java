/*
 * Carries only its sender; the event type is the whole message.
 */
package com.solvavex.solitaire.events;

public class UpdateAvailableEvent extends BaseEvent {
    public UpdateAvailableEvent(Object sender) {
        super(sender);
    }
}

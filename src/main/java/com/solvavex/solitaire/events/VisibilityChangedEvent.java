/*
 * Bus event telling subscribers that the sender's visibility changed to the given value.
 */
package com.solvavex.solitaire.events;

public class VisibilityChangedEvent extends BaseEvent {
    private boolean visible;

    public VisibilityChangedEvent(Object sender, boolean visible) {
        super(sender);
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}

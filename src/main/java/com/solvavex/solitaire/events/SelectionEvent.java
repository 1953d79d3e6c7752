package com.solvavex.solitaire.events;

/**
 * A selection changed; from the invite screen it switches select-all on or off.
 */
public class SelectionEvent extends BaseEvent {
    private boolean enabled;

    /**
     * Leaves enabled false, so isEnabled reports false for events built this way.
     */
    public SelectionEvent(Object sender) {
        super(sender);
    }

    public SelectionEvent(Object sender, boolean enabled) {
        super(sender);
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

/*
 * Event carrying one NavigationType, CLOSE or NEXT, fixed at construction and read through
 * getType.
 */
package com.solvavex.solitaire.events;

public class NavigationEvent extends BaseEvent {

    public enum NavigationType {
        CLOSE,
        NEXT
    }

    public NavigationType getType() {
        return type;
    }

    NavigationType type;

    public NavigationEvent(Object sender, NavigationType type) {
        super(sender);
        this.type = type;
    }
}

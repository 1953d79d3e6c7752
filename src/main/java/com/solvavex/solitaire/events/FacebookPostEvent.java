/*
 * Event carrying a gesture string alongside its sender. The constructor sets the gesture, and
 * setGesture can replace it later.
 */
package com.solvavex.solitaire.events;

public class FacebookPostEvent extends BaseEvent {
    String mGesture;

    public String getGesture() {
        return mGesture;
    }

    public void setGesture(String gesture) {
        this.mGesture = gesture;
    }

    public FacebookPostEvent(Object sender, String gesture) {
        super(sender);
        this.mGesture = gesture;
    }
}

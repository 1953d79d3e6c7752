/*
 * Event reporting a change in user details, with optional fields for a stats-sync flag, Facebook
 * id and name, paying status and an AI level. Each constructor fills at most one group of fields,
 * and the rest keep Java defaults: false, null or 0. Subscribers therefore have to check which
 * fields were actually set.
 */
package com.solvavex.solitaire.events;

import com.solvavex.solitaire.analytics.EventDefinitions;

public class UserDetailsChangedEvent extends BaseEvent {
    boolean statsSync;
    String facebookId;
    String facebookName;
    EventDefinitions.PayingStatus payingStatus;
    int aiLevel;

    public UserDetailsChangedEvent(Object sender) {
        super(sender);
    }

    public UserDetailsChangedEvent(Object sender, String id, String name) {
        super(sender);
        facebookId = id;
        facebookName = name;
    }

    public UserDetailsChangedEvent(Object sender, boolean statsSync) {
        super(sender);
        setStatsSync(statsSync);
    }

    public boolean isStatsSync() {
        return statsSync;
    }

    public void setStatsSync(boolean statsSync) {
        this.statsSync = statsSync;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getFacebookName() {
        return facebookName;
    }

    public void setFacebookName(String facebookName) {
        this.facebookName = facebookName;
    }

    public EventDefinitions.PayingStatus getPayingStatus() {
        return payingStatus;
    }

    /**
     * Returns this so the call can be chained, for example new
     * UserDetailsChangedEvent(sender).setPayingStatus(status).setAiLevel(3).
     */
    public UserDetailsChangedEvent setPayingStatus(EventDefinitions.PayingStatus payingStatus) {
        this.payingStatus = payingStatus;
        return this;
    }

    public UserDetailsChangedEvent setAiLevel(int level) {
        this.aiLevel = level;
        return this;
    }

    public int getAiLevel() {
        return aiLevel;
    }
}

package com.solvavex.solitaire.social.facebook.og;

import com.solvavex.solitaire.utils.TimeUtil;

/**
 * Cooldown state for one Open Graph story; lastTimeStamp starts at 0, so a new story is out of
 * cooldown unless cooldownSeconds exceeds the current UTC seconds.
 */
public class Story {

    /** facebook action specified in the facebook app */
    public String action;
    /** URL of action object */
    public String objectUrl;

    /** number of seconds during which this object won't be published */
    public long cooldownSeconds;
    /** timestamp of when this object was last published */
    public long lastTimeStamp = 0;

    public String getAction() {
        return action;
    }

    public Story setAction(String action) {
        this.action = action;
        return this;
    }

    public String getObjectUrl() {
        return objectUrl;
    }

    public Story setObjectUrl(String objectUrl) {
        this.objectUrl = objectUrl;
        return this;
    }

    public long getCooldownSeconds() {
        return cooldownSeconds;
    }

    public Story setCooldownSeconds(long cooldownSeconds) {
        this.cooldownSeconds = cooldownSeconds;
        return this;
    }

    /**
     * Call only after a successful publish, since this starts the cooldown window.
     */
    public void onStorySent(){
        // update our timestamp
        setTimestamp(TimeUtil.getUTCSeconds());
    }

    private void setTimestamp(long timestamp){
        lastTimeStamp = timestamp;
    }

    /**
     * Example: sent at 1000 with a 60 second cooldown, it is in cooldown until 1059 and free again
     * at 1060.
     */
    public boolean isInCooldown(){
        // cooldown, last and current timestamp are all in seconds
        return TimeUtil.getUTCSeconds() - lastTimeStamp < cooldownSeconds;
    }
}

package com.solvavex.solitaire.cdn.pojo;

import java.util.concurrent.TimeUnit;

public class Config {
	Update update;
	Flags features;
	private long localStamp;

	public boolean hasUpdate() {
		return update != null && update.releaseVersion != null;
	}

	public boolean hasFeatures(){
		return features != null && features.flags != null && features.flags.length > 0;
	}

	public Update getUpdate() {
		return update;
	}

    /**
     * Returns null when no release version is known; otherwise delegates to the update using
     * appVersion as the lower bound of the changelog.
     */
    public String getDescription(String appVersion, String locale, boolean asTable) {
        if (!hasUpdate()) {
            return null;
        }

        return update.getDescription(appVersion, locale, asTable);
    }

    public Flags getFeatures(){
		return features;
	}

    /**
     * Sets the local time stamp of this cdn data
     *
     * @param newTime
     *  The local time in milliseconds
     */
    public void setLocalTime(long newTime) {
        localStamp = newTime;
    }

    /**
     * Gets the local time stamp of this cdn data
     *
     * @return
     *  The local time in milliseconds, 0 if not set
     */
    public long getLocalTime() {
        return localStamp;
    }

    /**
     * Returns -1 when no local time was set, so callers can tell "unknown" from "today" (0). Whole
     * days are truncated: 47 hours gives 1.
     */
    public int getElapsedDays() {
        if (getLocalTime() == 0) {
            return -1;
        }

        // A local time in the future yields a negative day count.
        return (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() -
                getLocalTime());
    }

    /**
     * indicates if nagging configuration is set in this response
     *
     * @return true if nagging config is set
     */
    public boolean hasUpdateConfig() {
        return hasUpdate() && this.update.config != null;
    }


}

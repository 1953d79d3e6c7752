/*
 * Marks an application install as a message tagged install, carrying an optional track value. Only
 * the base fields are required, since validate adds no checks of its own.
 */
package com.evratia.analytics.logging.message;

/**
 * Marks install of the application.
 *
 */
public class InstallMessage extends Message {
    public static final String TRACK = "track";

    private static final String TAG_INSTALL = "install";

    private final String track;

    public static class Builder extends Message.Builder<InstallMessage.Builder> {

        private String track;

        public InstallMessage.Builder track(String track) {
            this.track = track;
            return this;
        }

        public InstallMessage build() {
            return new InstallMessage(this);
        }
    }

    /**
     * Private, so instances come only from build; the timestamp is set at that moment.
     */
    private InstallMessage(InstallMessage.Builder builder) {
        super(builder);
        this.track = builder.track;
    }

    @Override
    public void validate() throws MessageException {
        super.validate();
    }

    @Override
    public String getTag() {
        return TAG_INSTALL;
    }

    public String getTrack() {
        return track;
    }
}

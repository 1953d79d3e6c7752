/*
 * Logs a site visit under the "visit" tag with an optional track value. The value is set on the
 * nested Builder and copied by the private constructor when build() is called. Validation adds
 * nothing to the base checks.
 */
package com.evratia.analytics.logging.message;

/*
 * Site visits
 */
public class VisitMessage extends Message {
    public static final String TRACK = "track";

    private static final String TAG_VISIT = "visit";

    private final String track;

    private VisitMessage(final Builder builder) {
        super(builder);
        track = builder.track;
    }

    /**
     * Only delegates to the base validation, so a null track is accepted.
     */
    @Override
    public void validate() throws MessageException {
        super.validate();
    }

    public String getTrack() {
        return track;
    }

    @Override
    public String getTag() {
        return TAG_VISIT;
    }

    public static class Builder extends Message.Builder<Builder> {
        private String track;

        public Builder track(final String val) {
            track = val;
            return this;
        }

        public VisitMessage build() {
            return new VisitMessage(this);
        }
    }
}

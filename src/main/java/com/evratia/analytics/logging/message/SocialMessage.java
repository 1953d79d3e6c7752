/*
 * Logs a social action under the "social" tag with a type, a count sent, a target user, and an
 * optional track and context. The nested Builder collects the values and build() copies them into
 * the private constructor. validate() runs the base checks and then requires type, numSent and
 * targetUserId, throwing MessageException on the first one that is missing.
 */
package com.evratia.analytics.logging.message;

/**
 * <p>
 * Social message; type, number sent and target user are required.
 * </p>
 */
public class SocialMessage extends Message {
    public static final String TYPE = "type";
    public static final String NUMSENT = "num_sent";
    public static final String TRACK = "track";
    public static final String CONTEXT = "context";
    public static final String TARGET_USER_ID = "target_user_id";
    private static final String TAG_SOCIAL = "social";

    /**
     * This instance field gives the class its own format string for the missing-field error. With
     * TYPE it formats to "Missing required field: type".
     */
    private String MISSING_REQUIRED = "Missing required field: %s";
    private final String type;
    /**
     * Boxed so that a value never set stays null and validate can tell it apart from a real count
     * of 0.
     */
    private final Integer numSent;
    private final String track;
    private final String context;
    private final String targetUserId;

    private SocialMessage(final Builder builder) {
        super(builder);
        track = builder.track;
        context = builder.context;
        numSent = builder.numSent;
        targetUserId = builder.targetUserId;
        type = builder.type;
    }

    /**
     * Checks run in a fixed order: type, then numSent, then targetUserId. Only the first missing
     * field is reported. For example, if type and targetUserId are both null, the error names only
     * "type".
     */
    @Override
    public void validate() throws MessageException {
        super.validate();

        if (type == null) {
            final String message = String.format(MISSING_REQUIRED, TYPE);
            throw new MessageException(message);
        }

        if (numSent == null) {
            final String message = String.format(MISSING_REQUIRED, NUMSENT);
            throw new MessageException(message);
        }

        if (targetUserId == null) {
            final String message = String.format(MISSING_REQUIRED,
                    TARGET_USER_ID);
            throw new MessageException(message);
        }
    }

    public String getType() {
        return type;
    }

    /**
     * Unboxes numSent, so it throws NullPointerException if numSent was never set. Calling
     * validate first reports that case as a missing num_sent instead.
     */
    public int getNumSent() {
        return numSent;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public String getContext() {
        return context;
    }

    public String getTrack() {
        return track;
    }

    @Override
    public String getTag() {
        return TAG_SOCIAL;
    }

    public static class Builder extends Message.Builder<Builder> {
        private String type;
        private Integer numSent;
        private String track;
        private String context;
        private String targetUserId;

        public Builder context(final String val) {
            context = val;
            return this;
        }

        /**
         * Takes a primitive int, so once this setter has been called, numSent can no longer be
         * null.
         */
        public Builder numSent(final int val) {
            numSent = val;
            return this;
        }

        public Builder targetUserId(final String val) {
            targetUserId = val;
            return this;
        }

        public Builder track(final String val) {
            track = val;
            return this;
        }

        public Builder type(final String val) {
            type = val;
            return this;
        }

        public SocialMessage build() {
            return new SocialMessage(this);
        }
    }
}

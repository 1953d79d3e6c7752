/*
 * Tracks tutorial progress under the "tutorial" tag, with a location and a step. The caller fills
 * the nested Builder and calls build(), which copies both values into the private constructor.
 * validate() runs the base checks and then requires location and then step, throwing
 * MessageException for the first one that is null.
 */
package com.evratia.analytics.logging.message;

/**
 * <p>
 * Tracks tutorial steps; location and step are required.
 * </p>
 */
public class TutorialMessage extends Message {
    public static final String LOCATION = "location";
    public static final String STEP = "step";

    private static final String TAG_TUTORIAL = "tutorial";

    private final String location;
    private final String step;

    private TutorialMessage(final Builder builder) {
        super(builder);
        location = builder.location;
        step = builder.step;
    }

    /**
     * The field names here are string literals, but they match the LOCATION and STEP constants, so
     * the error text is the same either way.
     */
    @Override
    public void validate() throws MessageException {
        super.validate();

        if (location == null) {
            throw new MessageException(String.format(MISSING_REQUIRED,
                    "location"));
        }

        if (step == null) {
            throw new MessageException(String.format(MISSING_REQUIRED, "step"));
        }
    }

    public String getLocation() {
        return location;
    }

    public String getStep() {
        return step;
    }

    @Override
    public String getTag() {
        return TAG_TUTORIAL;
    }

    public static class Builder extends Message.Builder<Builder> {
        private String location;
        private String step;

        public Builder location(final String location) {
            this.location = location;
            return this;
        }

        public Builder step(final String step) {
            this.step = step;
            return this;
        }

        public TutorialMessage build() {
            return new TutorialMessage(this);
        }
    }
}

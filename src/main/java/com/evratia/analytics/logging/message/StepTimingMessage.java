/*
 * Records a step timing under the "step_timing" tag, with a context and a location. The nested
 * Builder's values are copied by the private constructor on build(). validate() runs the base
 * checks first and then requires context and then location, using the inherited MISSING_REQUIRED
 * format.
 */
package com.evratia.analytics.logging.message;

/**
 * <p>
 * Step timing; context and location are required.
 * </p>
 */
public class StepTimingMessage extends Message {
    public static final String CONTEXT = "context";
    public static final String LOCATION = "location";
    private static final String TAG_STEP_TIMING = "step_timing";

    private final String context;
    private final String location;

    private StepTimingMessage(final Builder builder) {
        super(builder);
        context = builder.context;
        location = builder.location;
    }

    /**
     * Stops at the first missing field. If both context and location are null, only CONTEXT is
     * named in the exception.
     */
    @Override
    public void validate() throws MessageException {
        super.validate();

        if (context == null) {
            throw new MessageException(String.format(MISSING_REQUIRED,
                    CONTEXT));
        }

        if (location == null) {
            throw new MessageException(String.format(MISSING_REQUIRED,
                    LOCATION));
        }
    }

    public String getContext() {
        return context;
    }

    public String getLocation() {
        return location;
    }

    @Override
    public String getTag() {
        return TAG_STEP_TIMING;
    }

    public static class Builder extends Message.Builder<Builder> {
        private String context;
        private String location;

        public Builder context(final String val) {
            context = val;
            return this;
        }

        /**
         * The parameter shadows the builder field, which is why the assignment needs
         * this.location.
         */
        public Builder location(final String location) {
            this.location = location;
            return this;
        }

        public StepTimingMessage build() {
            return new StepTimingMessage(this);
        }
    }
}

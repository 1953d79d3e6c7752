/*
 * Carries a system warning under the "warning" tag, with a context, a reason, a type and an
 * optional free-text message. The nested Builder collects these values and build() copies them
 * into the private constructor. validate() runs the base checks and then requires context, reason
 * and type in that order, each failure throwing MessageException that names the field.
 */
package com.evratia.analytics.logging.message;

/**
 * <p>
 * General warning information from the system; context, reason and type are
 * required.
 * </p>
 */
public class WarningMessage extends Message {
    public static final String CONTEXT = "context";
    public static final String REASON = "reason";
    public static final String TYPE = "type";
    public static final String MESSAGE = "message";

    private static final String TAG_WARNING = "warning";

    private final String context;
    private final String reason;
    private final String type;
    /**
     * Optional free text, which validate never checks. It is the only one of the four fields that
     * may stay null.
     */
    private final String message;

    private WarningMessage(final Builder builder) {
        super(builder);
        context = builder.context;
        message = builder.message;
        reason = builder.reason;
        type = builder.type;
    }

    /**
     * The first null among context, reason and type ends validation. For example, if reason and
     * type are both missing, the exception names only REASON.
     */
    @Override
    public void validate() throws MessageException {
        super.validate();

        if (context == null) {
            throw new MessageException(String.format(MISSING_REQUIRED,
                    CONTEXT));
        }

        if (reason == null) {
            throw new MessageException(String.format(MISSING_REQUIRED,
                    REASON));
        }

        if (type == null) {
            throw new MessageException(String.format(MISSING_REQUIRED, TYPE));
        }
    }

    public String getContext() {
        return context;
    }

    public String getReason() {
        return reason;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String getTag() {
        return TAG_WARNING;
    }

    public static class Builder extends Message.Builder<Builder> {
        private String context;
        private String message;
        private String reason;
        private String type;

        public Builder context(final String val) {
            context = val;
            return this;
        }

        public Builder message(final String val) {
            message = val;
            return this;
        }

        public Builder reason(final String val) {
            reason = val;
            return this;
        }

        public Builder type(final String val) {
            type = val;
            return this;
        }

        public WarningMessage build() {
            return new WarningMessage(this);
        }
    }
}

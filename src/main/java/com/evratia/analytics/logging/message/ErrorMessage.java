/*
 * Describes a client-side error as a message tagged error. On top of the base fields it requires
 * context, reason and type, while the free-text message stays optional. Values are collected by
 * the nested builder, whose inherited setters return this builder so calls chain in any order. The
 * constructor copies them into final fields, and validate checks the base fields first, then
 * context, reason and type, throwing on the first one missing.
 */
package com.evratia.analytics.logging.message;

/**
 * Used for debugging. Logs problems with the client that are caught by try/catch blocks or otherwise handled without end-user knowledge.
 *
 */
public class ErrorMessage extends Message {
    public static final String CONTEXT = "context";
    public static final String MESSAGE = "message";
    public static final String REASON = "reason";
    public static final String TYPE = "type";
    /**
     * Hides the inherited instance field of the same name within this class; both hold the same
     * format.
     */
    public static final String MISSING_REQUIRED = "Missing required field: %s";

    private static final String TAG_ERROR = "error";

    private final String context;
    private final String message;
    private final String reason;
    private final String type;

    public static class Builder extends Message.Builder<ErrorMessage.Builder> {

        private String context;
        private String message;
        private String reason;
        private String type;

        public ErrorMessage.Builder context(String context) {
            this.context = context;
            return this;
        }

        public ErrorMessage.Builder message(String message) {
            this.message = message;
            return this;
        }

        public ErrorMessage.Builder reason(String reason) {
            this.reason = reason;
            return this;
        }

        public ErrorMessage.Builder type(String type) {
            this.type = type;
            return this;
        }

        public ErrorMessage build() {
            return new ErrorMessage(this);
        }
    }

    /**
     * Public, unlike the other message types, so an instance can be made from a builder without
     * calling build.
     */
    public ErrorMessage(ErrorMessage.Builder builder) {
        super(builder);
        this.context = builder.context;
        this.message = builder.message;
        this.reason = builder.reason;
        this.type = builder.type;
    }

    @Override
    public void validate() throws MessageException {
        // Base fields are checked first, so a message with app set but no user_id or context
        // reports only user_id.
        super.validate();

        //Validate explicit fields
        if (context == null) {
            throw new MessageException(String.format(MISSING_REQUIRED, CONTEXT));
        }
        if (reason == null) {
            throw new MessageException(String.format(MISSING_REQUIRED, REASON));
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
        return TAG_ERROR;
    }
}

/*
 * Records a game action as a message tagged game_action, requiring action beyond the base fields
 * while context stays optional. The builder's inherited setters return this builder type, and the
 * private constructor leaves build as the only way to create one.
 */
package com.evratia.analytics.logging.message;

/**
 * Used for tracking common game actions.
 *
 */
public class GameActionMessage extends Message {
    public static final String ACTION = "action";
    public static final String CONTEXT = "context";

    private static final String TAG_GAME_ACTION = "game_action";

    private final String action;
    private final String context;

    public static class Builder extends Message.Builder<GameActionMessage.Builder> {

        private String action;
        private String context;

        public GameActionMessage.Builder action(String action) {
            this.action = action;
            return this;
        }

        public GameActionMessage.Builder context(String context) {
            this.context = context;
            return this;
        }

        public GameActionMessage build() {
            return new GameActionMessage(this);
        }
    }

    /**
     * The timestamp is taken in the base constructor, so it reflects build time, not when the
     * setters ran.
     */
    private GameActionMessage(GameActionMessage.Builder builder) {
        super(builder);
        this.action = builder.action;
        this.context = builder.context;
    }

    @Override
    public void validate() throws MessageException {
        // Base fields are checked first; then a missing action throws with "Missing required
        // field: action".
        super.validate();

        //Validate explicit fields
        if (action == null) {
            throw new MessageException(String.format(MISSING_REQUIRED, ACTION));
        }
    }

    public String getAction() {
        return action;
    }

    public String getContext() {
        return context;
    }

    @Override
    public String getTag() {
        return TAG_GAME_ACTION;
    }
}

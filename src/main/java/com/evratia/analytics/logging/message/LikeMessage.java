/*
 * Records interest in a share id as a message tagged like. validate is not overridden, so only the
 * base fields are required and shareId may stay null.
 */
package com.evratia.analytics.logging.message;

/**
 * Used to indicate which users have taken action to show interest in a given share id.
 *
 */
public class LikeMessage extends Message {
    public static final String SHARE_ID = "share_id";

    private static final String TAG_LIKE = "like";

    private final String shareId;

    public static class Builder extends Message.Builder<LikeMessage.Builder> {

        private String shareId;

        public LikeMessage.Builder shareId(String shareId) {
            this.shareId = shareId;
            return this;
        }

        public LikeMessage build() {
            return new LikeMessage(this);
        }
    }

    /**
     * Private; build on the builder is the only way to create one.
     */
    private LikeMessage(LikeMessage.Builder builder) {
        super(builder);
        this.shareId = builder.shareId;
    }

    public String getShareId() {
        return shareId;
    }

    @Override
    public String getTag() {
        return TAG_LIKE;
    }
}

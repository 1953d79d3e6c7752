/*
 * Wraps one share id in a log message sent under the "share" tag. The caller sets shareId on the
 * nested Builder, and build() passes the builder to the private constructor, which copies the
 * value. The class does not override validate, so a null shareId is not rejected here.
 */
package com.evratia.analytics.logging.message;

/**
 * <p>
 * Logs a share, identified by its share number (shareId).
 */
public class ShareMessage extends Message {
    /**
     * Public key name for the share id, kept apart from the private tag value returned by getTag.
     */
    public static final String SHARE_ID = "share_id";
    private static final String TAG_SHARE = "share";

    private final String shareId;

    private ShareMessage(final Builder builder) {
        super(builder);
        shareId = builder.shareId;
    }

    public String getShareId() {
        return shareId;
    }

    @Override
    public String getTag() {
        return TAG_SHARE;
    }

    public static class Builder extends Message.Builder<Builder> {
        private String shareId;

        public Builder shareId(final String val) {
            shareId = val;
            return this;
        }

        public ShareMessage build() {
            return new ShareMessage(this);
        }
    }
}

/*
 * Records a status change of a post or share under the "social_heartbeat" tag, with its ids,
 * environment and a free-form args map. A caller sets fields on the nested Builder, may add args
 * entries one at a time, and then calls build(), which copies every field into the private
 * constructor. There is no validate override, so none of these fields are required at this level.
 */
package com.evratia.analytics.logging.message;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Logs a state transition ("status") of a post or share, together with its
 * ids, environment and any extra data in "args".
 */
public class SocialHeartbeatMessage extends Message {
    public static final String POST_ID = "post_id";
    public static final String SHARE_ID = "share_id";
    public static final String SITE_ID = "site_id";
    public static final String REQ_ID = "req_id";
    public static final String ENVIRONMENT = "environment";
    public static final String STATUS = "status";
    public static final String ARGS = "args";
    private static final String TAG_SOCIAL_HEARTBEAT = "social_heartbeat";

    private final String postId;
    private final String shareId;
    private final String siteId;
    private final String reqId;
    private final String environment;
    private final String status;
    /**
     * Holds the same map object the builder held at build() time, not a copy. An addArgsField call
     * on that builder after build() also changes this message's args, and getArgs hands callers
     * that same mutable map.
     */
    private final Map<String, Object> args;

    private SocialHeartbeatMessage(final Builder builder) {
        super(builder);
        postId = builder.postId;
        shareId = builder.shareId;
        siteId = builder.siteId;
        reqId = builder.reqId;
        environment = builder.environment;
        status = builder.status;
        args = builder.args;
    }

    public String getPostId() {
        return postId;
    }

    public String getShareId() {
        return shareId;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getReqId() {
        return reqId;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getStatus() {
        return status;
    }

    public Map<String, Object> getArgs() {
        return args;
    }

    @Override
    public String getTag() {
        return TAG_SOCIAL_HEARTBEAT;
    }

    public static class Builder extends Message.Builder<Builder> {
        private String postId;
        private String shareId;
        private String siteId;
        private String reqId;
        private String environment;
        private String status;
        /**
         * Starts as an empty HashMap, so addArgsField works without a prior args(...) call.
         */
        private Map<String, Object> args = new HashMap<String, Object>();

        public Builder postId(final String val) {
            postId = val;
            return this;
        }

        public Builder shareId(final String val) {
            shareId = val;
            return this;
        }

        public Builder siteId(final String val) {
            siteId = val;
            return this;
        }

        public Builder reqId(final String val) {
            reqId = val;
            return this;
        }

        public Builder environment(final String val) {
            environment = val;
            return this;
        }

        public Builder status(final String val) {
            status = val;
            return this;
        }

        /**
         * Replaces the whole map, so entries added earlier with addArgsField are dropped. Passing
         * null makes any later addArgsField call throw NullPointerException.
         */
        public Builder args(final Map<String, Object> val) {
            args = val;
            return this;
        }

        /**
         * Puts into whatever map is current, so a repeated key overwrites its value. For example,
         * calling addArgsField("a", 1) and then addArgsField("a", 2) leaves {a=2}.
         */
        public Builder addArgsField(final String key, final Object val) {
            args.put(key, val);
            return this;
        }

        public SocialHeartbeatMessage build() {
            return new SocialHeartbeatMessage(this);
        }
    }
}

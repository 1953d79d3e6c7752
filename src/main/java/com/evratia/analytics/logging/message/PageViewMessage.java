/*
 * Logs a page view as a message tagged page_view, carrying post, share and site ids, an
 * environment, five utm campaign values and a user agent. None of these is checked: validate is
 * not overridden, so only the base fields are required and each extra field may be null. The
 * builder collects values, and its inherited setters return this builder so base and page-view
 * setters chain in any order. The private constructor copies them into final fields when build
 * runs.
 */
package com.evratia.analytics.logging.message;

/**
 * Logs events that indicate a page has been viewed.
 *
 */
public class PageViewMessage extends Message {
    public static final String POST_ID = "post_id";
    public static final String SHARE_ID = "share_id";
    public static final String SITE_ID = "site_id";
    public static final String ENVIRONMENT = "environment";
    public static final String UTM_SOURCE = "utm_source";
    public static final String UTM_MEDIUM = "utm_medium";
    public static final String UTM_CAMPAIGN = "utm_campaign";
    public static final String UTM_TERM = "utm_term";
    public static final String UTM_CONTENT = "utm_content";
    public static final String USER_AGENT = "user_agent";

    private static final String TAG_PAGE_VIEW = "page_view";

    private final String postId;
    private final String shareId;
    private final String siteId;
    private final String environment;
    private final String utmSource;
    private final String utmMedium;
    private final String utmCampaign;
    private final String utmTerm;
    private final String utmContent;
    private final String userAgent;

    /**
     * Its base constructor creates the extra map and a random __event_id once per builder, so
     * every message built from the same builder shares that map and that id.
     */
    public static class Builder extends Message.Builder<PageViewMessage.Builder> {

        private String postId;
        private String shareId;
        private String siteId;
        private String environment;
        private String utmSource;
        private String utmMedium;
        private String utmCampaign;
        private String utmTerm;
        private String utmContent;
        private String userAgent;

        /**
         * Setters only store values; nothing is checked until validate, and a later call
         * overwrites an earlier one.
         */
        public PageViewMessage.Builder postId(String postId) {
            this.postId = postId;
            return this;
        }

        public PageViewMessage.Builder shareId(String shareId) {
            this.shareId = shareId;
            return this;
        }

        public PageViewMessage.Builder siteId(String siteId) {
            this.siteId = siteId;
            return this;
        }

        public PageViewMessage.Builder environment(String environment) {
            this.environment = environment;
            return this;
        }

        /**
         * The five utm values are stored independently; none is required or checked against
         * another.
         */
        public PageViewMessage.Builder utmSource(String utmSource) {
            this.utmSource = utmSource;
            return this;
        }

        public PageViewMessage.Builder utmMedium(String utmMedium) {
            this.utmMedium = utmMedium;
            return this;
        }

        public PageViewMessage.Builder utmCampaign(String utmCampaign) {
            this.utmCampaign = utmCampaign;
            return this;
        }

        public PageViewMessage.Builder utmTerm(String utmTerm) {
            this.utmTerm = utmTerm;
            return this;
        }

        public PageViewMessage.Builder utmContent(String utmContent) {
            this.utmContent = utmContent;
            return this;
        }

        public PageViewMessage.Builder userAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        /**
         * May be called more than once; each call stamps a fresh timestamp but reuses the
         * builder's field values.
         */
        public PageViewMessage build() {
            return new PageViewMessage(this);
        }
    }

    /**
     * The base constructor runs first and stores the current time in whole seconds, truncating
     * milliseconds, so 5999 ms gives 5.
     */
    private PageViewMessage(PageViewMessage.Builder builder) {
        super(builder);
        this.postId = builder.postId;
        this.shareId = builder.shareId;
        this.siteId = builder.siteId;
        this.environment = builder.environment;
        this.utmSource = builder.utmSource;
        this.utmMedium = builder.utmMedium;
        this.utmCampaign = builder.utmCampaign;
        this.utmTerm = builder.utmTerm;
        this.utmContent = builder.utmContent;
        this.userAgent = builder.userAgent;
    }

    /**
     * Getters return the stored values as given, null when the setter was never called.
     */
    public String getPostId() {
        return postId;
    }

    public String getShareId() {
        return shareId;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getUtmSource() {
        return utmSource;
    }

    public String getUtmMedium() {
        return utmMedium;
    }

    public String getUtmCampaign() {
        return utmCampaign;
    }

    public String getUtmTerm() {
        return utmTerm;
    }

    public String getUtmContent() {
        return utmContent;
    }

    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public String getTag() {
        return TAG_PAGE_VIEW;
    }
}

/*
 * Adds the post, share and site ids, the environment, the five utm campaign fields and the user
 * agent to the base form fields. Any of these that is null is left out of the body rather than
 * sent empty, and each one replaces an extra entry with the same key.
 */
package com.evratia.analytics.logging.transport.http;

import com.evratia.analytics.logging.message.PageViewMessage;

import java.util.Map;

public class PageViewMessageSerializer extends MessageSerializer<PageViewMessage> {

    protected Map<String, String> getData(PageViewMessage message) {
        Map<String, String> data = super.getData(message);
        data.put("post_id", message.getPostId());
        data.put("share_id", message.getShareId());
        data.put("site_id", message.getSiteId());
        data.put("environment", message.getEnvironment());
        data.put("utm_source", message.getUtmSource());
        data.put("utm_medium", message.getUtmMedium());
        data.put("utm_campaign", message.getUtmCampaign());
        data.put("utm_term", message.getUtmTerm());
        data.put("utm_content", message.getUtmContent());
        data.put("user_agent", message.getUserAgent());
        return data;
    }
}

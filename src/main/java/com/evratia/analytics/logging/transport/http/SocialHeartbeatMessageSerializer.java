/*
 * Adds the heartbeat's post, share, site and request ids, environment and status to the base form
 * fields, and drops any that are null.
 */
package com.evratia.analytics.logging.transport.http;

import com.google.gson.Gson;
import com.evratia.analytics.logging.message.SocialHeartbeatMessage;

import java.util.Map;

public class SocialHeartbeatMessageSerializer extends MessageSerializer<SocialHeartbeatMessage> {

    protected Map<String, String> getData(SocialHeartbeatMessage message) {
        Map<String, String> data = super.getData(message);
        data.put("post_id", message.getPostId());
        data.put("share_id", message.getShareId());
        data.put("site_id", message.getSiteId());
        data.put("req_id", message.getReqId());
        data.put("environment", message.getEnvironment());
        data.put("status", message.getStatus());
        // Args are sent as one JSON string. A null value becomes the text null, so args is never
        // skipped.
        data.put("args", new Gson().toJson(message.getArgs()));
        return data;
    }
}

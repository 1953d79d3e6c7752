/*
 * Adds context, send count, type, target user id and track to the base form fields, replacing
 * same-named extra entries.
 */
package com.evratia.analytics.logging.transport.http;

import com.evratia.analytics.logging.message.SocialMessage;

import java.util.Map;

public class SocialMessageSerializer extends MessageSerializer<SocialMessage> {

    protected Map<String, String> getData(SocialMessage message) {
        Map<String, String> data = super.getData(message);
        data.put("context", message.getContext());
        // Integer.toString always yields text, so num_sent is never dropped as null.
        data.put("num_sent", Integer.toString(message.getNumSent()));
        data.put("type", message.getType());
        data.put("target_user_id", message.getTargetUserId());
        data.put("track", message.getTrack());
        return data;
    }
}

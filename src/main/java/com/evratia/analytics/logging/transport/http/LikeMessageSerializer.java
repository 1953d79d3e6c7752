/*
 * Adds the like's share_id to the base form fields, replacing any extra entry of that name; a null
 * value is dropped.
 */
package com.evratia.analytics.logging.transport.http;

import com.evratia.analytics.logging.message.LikeMessage;

import java.util.Map;

public class LikeMessageSerializer extends MessageSerializer<LikeMessage> {

    protected Map<String, String> getData(LikeMessage message) {
        Map<String, String> data = super.getData(message);
        data.put("share_id", message.getShareId());
        return data;
    }
}

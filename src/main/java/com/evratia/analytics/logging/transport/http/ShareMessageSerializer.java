package com.evratia.analytics.logging.transport.http;

import com.evratia.analytics.logging.message.ShareMessage;

import java.util.Map;

/**
 * Adds the share id to the shared form fields.
 */
public class ShareMessageSerializer extends MessageSerializer<ShareMessage> {

    protected Map<String, String> getData(ShareMessage message) {
        // Overwrites any "share_id" entry taken from the extras.
        Map<String, String> data = super.getData(message);
        data.put("share_id", message.getShareId());
        return data;
    }
}

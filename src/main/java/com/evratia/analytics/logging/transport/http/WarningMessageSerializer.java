/*
 * Serializes a warning by adding its context, message text, reason and type to the base form
 * fields, replacing any extra entries that share those keys.
 */
package com.evratia.analytics.logging.transport.http;

import com.evratia.analytics.logging.message.WarningMessage;

import java.util.Map;

public class WarningMessageSerializer extends MessageSerializer<WarningMessage> {

    protected Map<String, String> getData(WarningMessage message) {
        Map<String, String> data = super.getData(message);
        data.put("context", message.getContext());
        data.put("message", message.getMessage());
        data.put("reason", message.getReason());
        data.put("type", message.getType());
        return data;
    }
}

/*
 * Serializes an error message as a form-encoded body by adding its context, reason, type and
 * message text to the base fields, each replacing any extra entry with the same key.
 */
package com.evratia.analytics.logging.transport.http;

import com.evratia.analytics.logging.message.ErrorMessage;

import java.util.Map;

public class ErrorMessageSerializer extends MessageSerializer<ErrorMessage> {

    protected Map<String, String> getData(ErrorMessage message) {
        Map<String, String> data = super.getData(message);
        data.put("context", message.getContext());
        data.put("reason", message.getReason());
        data.put("type", message.getType());
        data.put("message", message.getMessage());
        return data;
    }
}

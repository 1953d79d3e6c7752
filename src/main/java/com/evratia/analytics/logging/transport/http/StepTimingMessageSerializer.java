/*
 * Adds the step timing's context and location to the base form fields; either one is omitted from
 * the body when null.
 */
package com.evratia.analytics.logging.transport.http;

import com.evratia.analytics.logging.message.StepTimingMessage;

import java.util.Map;

public class StepTimingMessageSerializer extends MessageSerializer<StepTimingMessage> {

    protected Map<String, String> getData(StepTimingMessage message) {
        Map<String, String> data = super.getData(message);
        data.put("context", message.getContext());
        data.put("location", message.getLocation());
        return data;
    }
}

/*
 * Adds the tutorial's location and step to the base form fields; either one is omitted from the
 * body when null.
 */
package com.evratia.analytics.logging.transport.http;

import com.evratia.analytics.logging.message.TutorialMessage;

import java.util.Map;

public class TutorialMessageSerializer extends MessageSerializer<TutorialMessage> {

    protected Map<String, String> getData(TutorialMessage message) {
        Map<String, String> data = super.getData(message);
        data.put("location", message.getLocation());
        data.put("step", message.getStep());
        return data;
    }
}

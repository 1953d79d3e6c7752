/*
 * Adds the visit's track to the base form fields; a null track is left out of the posted string.
 */
package com.evratia.analytics.logging.transport.http;

import com.evratia.analytics.logging.message.VisitMessage;

import java.util.Map;

public class VisitMessageSerializer extends MessageSerializer<VisitMessage> {

    protected Map<String, String> getData(VisitMessage message) {
        Map<String, String> data = super.getData(message);
        data.put("track", message.getTrack());
        return data;
    }
}

/*
 * Adds the install's track to the base form fields; a null track is left out of the posted string
 * entirely.
 */
package com.evratia.analytics.logging.transport.http;

import com.evratia.analytics.logging.message.InstallMessage;

import java.util.Map;

public class InstallMessageSerializer extends MessageSerializer<InstallMessage> {

    protected Map<String, String> getData(InstallMessage message) {
        Map<String, String> data = super.getData(message);
        data.put("track", message.getTrack());
        return data;
    }
}

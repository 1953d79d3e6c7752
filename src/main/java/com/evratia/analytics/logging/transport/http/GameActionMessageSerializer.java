/*
 * Adds context and action to the base form fields; because they are put after the super call, they
 * replace any extra entries with those keys.
 */
package com.evratia.analytics.logging.transport.http;

import com.evratia.analytics.logging.message.GameActionMessage;

import java.util.Map;

public class GameActionMessageSerializer extends MessageSerializer<GameActionMessage> {

    protected Map<String, String> getData(GameActionMessage message) {
        Map<String, String> data = super.getData(message);
        data.put("context", message.getContext());
        data.put("action", message.getAction());
        return data;
    }
}

/*
 * Turns an analytics message into a URL-encoded form body: getData gathers fields into a map, and
 * getPostString joins them as key=value pairs. Subclasses override getData, call it first and then
 * add their own keys. Later puts win over earlier ones on equal keys, so the order is extras, then
 * base fields, then subclass fields.
 */
package com.evratia.analytics.logging.transport.http;

import com.evratia.analytics.logging.message.Message;
import com.evratia.analytics.logging.transport.Serializer;
import com.evratia.analytics.logging.transport.SerializerException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class MessageSerializer<MessageType extends Message> implements Serializer<MessageType, String> {

    public String serialize(MessageType message) throws SerializerException {
        try {
            return getPostString(getData(message));
        } catch (UnsupportedEncodingException e) {
            throw new SerializerException("could not serialize: " + message, e);
        }

    }

    protected Map<String, String> getData(MessageType message) {
        Map<String, String> data = new HashMap<String, String>();
        Map<String, String> extra = message.getExtra();
        for (String key : extra.keySet()) {
            Object value = extra.get(key);
            if (value != null) {
                data.put(key, String.valueOf(value));
            }
        }
        // Base fields go in after the extra entries, so an extra key such as tag or ts is
        // overwritten rather than sent.
        data.put("tag", message.getTag());
        data.put("app", message.getApp());
        data.put("user_id", message.getUserId());
        data.put("id_authority", message.getIdAuthority());
        data.put("view_network", message.getViewNetwork());
        data.put("app_locale", message.getAppLocale());
        data.put("ts", String.valueOf(message.getTimestamp()));
        return data;
    }

    private String getPostString(Map<String, String> data) throws UnsupportedEncodingException {
        boolean first = true;
        StringBuilder sb = new StringBuilder();
        // Pairs follow HashMap order, so field order is not fixed. Null values are skipped, so an
        // empty map gives an empty string, and {a=1, b=null} gives a=1.
        for (String key : data.keySet()) {
            if (data.get(key) != null) {
                if (first) {
                    first = false;
                } else {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(key, "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(data.get(key), "UTF-8"));
            }
        }

        return sb.toString();
    }

}

/*
 * Adds a user attribute's name and value to the base form fields as attribute_name and
 * attribute_value; a null value is left out of the body.
 */
package com.evratia.analytics.logging.transport.http;

import com.evratia.analytics.logging.message.UserAttribute;

import java.util.Map;

public class UserAttributeSerializer extends MessageSerializer<UserAttribute> {

    protected Map<String, String> getData(UserAttribute message) {
        Map<String, String> data = super.getData(message);
        data.put("attribute_name", message.getAttributeName());
        data.put("attribute_value", message.getAttributeValue());
        return data;
    }
}

/*
 * Adds amount, balance, currency, subtype and type to the base form fields. Amount and balance
 * arrive as text and are sent as given, and null values are omitted.
 */
package com.evratia.analytics.logging.transport.http;

import com.evratia.analytics.logging.message.VirtualCurrencyMessage;

import java.util.Map;

public class VirtualCurrencyMessageSerializer extends MessageSerializer<VirtualCurrencyMessage> {

    protected Map<String, String> getData(VirtualCurrencyMessage message) {
        Map<String, String> data = super.getData(message);
        data.put("amount", message.getAmount());
        data.put("balance", message.getBalance());
        data.put("currency", message.getCurrency());
        data.put("subtype", message.getSubtype());
        data.put("type", message.getType());
        return data;
    }
}

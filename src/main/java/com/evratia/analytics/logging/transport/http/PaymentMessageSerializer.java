/*
 * Adds revenues, type, location, method, partner and transaction id to the base form fields;
 * revenues become decimal text, e.g. 4.99f gives 4.99.
 */
package com.evratia.analytics.logging.transport.http;

import com.google.gson.Gson;
import com.evratia.analytics.logging.message.PaymentMessage;

import java.util.Map;

public class PaymentMessageSerializer extends MessageSerializer<PaymentMessage> {

    protected Map<String, String> getData(PaymentMessage message) {
        Map<String, String> data = super.getData(message);
        data.put("net_rev", Float.toString(message.getNetRevenue()));
        data.put("gross_rev", Float.toString(message.getGrossRevenue()));
        data.put("type", message.getType());
        data.put("location", message.getLocation());
        data.put("method", message.getMethod());
        data.put("partner", message.getPartner());
        data.put("tx_id", message.getTransactionId());
        // The award goes out as JSON text. Gson turns a null award into the text null, so this key
        // is always posted.
        data.put("award", new Gson().toJson(message.getAward()));
        return data;
    }
}

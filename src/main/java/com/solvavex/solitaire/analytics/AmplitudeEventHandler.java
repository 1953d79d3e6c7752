/*
 * Static bridge from generic parameter maps to the Amplitude SDK: one method sets the user id and
 * user properties, the other logs an event and, for payments, a revenue record first. Map values
 * must already have the expected types, since each is cast directly and a wrong type raises
 * ClassCastException.
 */
package com.solvavex.solitaire.analytics;

import android.util.Log;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Revenue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AmplitudeEventHandler {
    public static void setUserAndProperties(Map<String, Object> parameters) {
        String userId = (String) parameters.get("user_id");
        JSONObject userProperties = new JSONObject((HashMap<String, Object>) parameters.get("user_properties"));
        Amplitude.getInstance().setUserId(userId);
        Amplitude.getInstance().setUserProperties(userProperties);
    }

    public static void sendToAmplitude(Map<String, Object> parameters, Double price) {
        String eventType = (String) parameters.get("event_type");
        JSONObject eventProperties = new JSONObject((HashMap<String, Object>) parameters.get("event_properties"));

        // A "payment" event produces two records: a revenue entry with quantity 1 at the given
        // price, then the ordinary event logged below.
        if ("payment".equals(eventType)) {
            Revenue revenueParameter = new Revenue();
            revenueParameter.setPrice(price);
            revenueParameter.setQuantity(1);
            Log.d("AmplitudeEventHandler", "RevenueParameter :" + revenueParameter.toString());
            Amplitude.getInstance().logRevenueV2(revenueParameter);
        }

        Amplitude.getInstance().logEvent(eventType, eventProperties);
        Log.d("AmplitudeEventHandler", "EventProperties " + eventProperties.toString());
    }
}

// Stand-in for Google Play Billing's ConsumeResponseListener: the callback through which the stand-in
// BillingClient posts its answers on the main looper.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}

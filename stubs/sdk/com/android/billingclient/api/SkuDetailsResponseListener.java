// Stand-in for Google Play Billing's SkuDetailsResponseListener: the callback through which the stand-in
// BillingClient posts its answers on the main looper.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}

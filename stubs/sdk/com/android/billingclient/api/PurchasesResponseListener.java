// Stand-in for Google Play Billing's PurchasesResponseListener: the callback through which the stand-in
// BillingClient posts its answers on the main looper.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}

// Stand-in for Google Play Billing's PurchasesUpdatedListener: the callback through which the stand-in
// BillingClient posts its answers on the main looper.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}

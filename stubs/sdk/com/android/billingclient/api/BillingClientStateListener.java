// Stand-in for Google Play Billing's BillingClientStateListener: the callback through which the stand-in
// BillingClient posts its answers on the main looper.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}

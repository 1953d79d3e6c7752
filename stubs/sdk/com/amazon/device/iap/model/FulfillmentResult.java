// Stand-in for Amazon IAP's FulfillmentResult: what the app reports to the stand-in
// PurchasingService.notifyFulfillment, which keeps it.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    /**
     * Only FULFILLED here. The SDK also has UNAVAILABLE.
     */
    FULFILLED
}

// Stand-in for Amazon IAP's PurchasingService (com.amazon.device.iap): there is no Amazon
// Appstore here. It answers unpaid: a stand-in user, every SKU listed at a stand-in price, no
// past receipts, and every purchase FAILED (IAP's answer to a cancelled purchase) unless a test
// queued a receipt with queueReceiptForTest. Fulfilments are kept and logged. Every answer is
// posted to the main looper after the call returns.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Price;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class PurchasingService {

    public static final boolean IS_SANDBOX_MODE = true;

    private static final String TAG = "PurchasingSvc(stand-in)";
    // stand-in values
    private static final UserData USER = new UserData("standin-user", "US");
    private static final Price PRICE = new Price(Currency.getInstance("USD"), new BigDecimal("0.99"));

    private static PurchasingListener listener;
    private static Receipt queuedReceipt;
    private static final Map<String, FulfillmentResult> fulfillments = new LinkedHashMap<>();

    private PurchasingService() {
    }

    /** Test hook: the next purchase answers SUCCESSFUL with this receipt. */
    public static synchronized void queueReceiptForTest(Receipt receipt) {
        queuedReceipt = receipt;
    }

    /** For tests: the receipt ids reported by notifyFulfillment, with their results. */
    public static synchronized Map<String, FulfillmentResult> getFulfillmentsForTest() {
        return new LinkedHashMap<>(fulfillments);
    }

    /**
     * The context is ignored in this stub, unlike the SDK, which uses it.
     */
    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static RequestId getUserData() {
        final RequestId requestId = new RequestId();
        post(() -> listener.onUserDataResponse(
                new UserDataResponse(requestId, UserDataResponse.RequestStatus.SUCCESSFUL, USER)));
        return requestId;
    }

    public static RequestId getProductData(Set<String> skus) {
        final RequestId requestId = new RequestId();
        final Map<String, Product> products = new HashMap<>();
        // Every SKU is listed as available here. The SDK reports unknown SKUs as unavailable.
        for (String sku : skus) {
            products.put(sku, new Product(sku, sku, PRICE));
        }
        post(() -> listener.onProductDataResponse(
                new ProductDataResponse(requestId, ProductDataResponse.RequestStatus.SUCCESSFUL, products)));
        return requestId;
    }

    /**
     * reset is ignored here. In the SDK, true returns all receipts and false only those since the
     * last call.
     */
    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId requestId = new RequestId();
        post(() -> listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId,
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, USER, new ArrayList<Receipt>(), false)));
        return requestId;
    }

    public static RequestId purchase(String sku) {
        final RequestId requestId = new RequestId();
        final Receipt receipt;
        synchronized (PurchasingService.class) {
            receipt = queuedReceipt;
            queuedReceipt = null;
        }
        Log.i(TAG, "purchase " + sku + (receipt == null ? ": failed" : ": paid by a test"));
        post(() -> listener.onPurchaseResponse(receipt == null
                ? new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.FAILED, USER, null)
                : new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.SUCCESSFUL, USER, receipt)));
        return requestId;
    }

    public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult result) {
        fulfillments.put(receiptId, result);
        Log.i(TAG, "notifyFulfillment " + receiptId + " " + result);
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}

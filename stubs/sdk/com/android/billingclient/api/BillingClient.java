// Stand-in for Google Play Billing (com.android.billingclient.api): there is no Play store here.
// It answers unpaid: setup succeeds, every SKU is listed at a stand-in price, nothing is owned,
// and every purchase answers USER_CANCELED unless a test queued a purchase with
// queuePurchaseForTest. Every answer is posted to the main looper after the call returns.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static final String TAG = "BillingClient(stand-in)";

    private static Purchase queuedPurchase;
    /** Tokens of purchases this stand-in delivered and that were not consumed yet. */
    private static final Set<String> soldTokens = new HashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** Test hook: the next launchBillingFlow answers OK with this purchase. */
    public static synchronized void queuePurchaseForTest(Purchase purchase) {
        queuedPurchase = purchase;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        handler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * skuType is ignored and the list is always empty, so nothing is ever found owned.
     */
    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        handler.post(() -> listener.onQueryPurchasesResponse(
                new BillingResult(BillingResponseCode.OK, ""), new ArrayList<Purchase>()));
    }

    /**
     * Every SKU asked for is listed, at 990000 micros, that is 0.99 USD, where Play Billing leaves
     * unknown SKUs out.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.skus) {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", params.type);
                json.put("title", sku);
                json.put("description", sku);
                // stand-in values
                json.put("price", "$0.99");
                json.put("price_amount_micros", 990000L);
                json.put("price_currency_code", "USD");
                details.add(new SkuDetails(json.toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    /**
     * The activity is ignored and no purchase screen is shown; the call answers OK even when the
     * posted result is USER_CANCELED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase purchase;
        synchronized (BillingClient.class) {
            purchase = queuedPurchase;
            queuedPurchase = null;
            if (purchase != null) {
                soldTokens.add(purchase.getPurchaseToken());
            }
        }
        Log.i(TAG, "launchBillingFlow " + params.skuDetails + (purchase == null ? ": user canceled" : ": paid by a test"));
        handler.post(() -> {
            if (purchase == null) {
                purchasesUpdatedListener.onPurchasesUpdated(
                        new BillingResult(BillingResponseCode.USER_CANCELED, "stand-in: purchase canceled"), null);
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(
                        new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.purchaseToken;
        final boolean owned;
        synchronized (BillingClient.class) {
            // Only a token delivered by launchBillingFlow consumes, and only once; any other gives
            // ITEM_NOT_OWNED.
            owned = soldTokens.remove(token);
        }
        handler.post(() -> listener.onConsumeResponse(owned
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "stand-in: item not owned"), token));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without checks, unlike Play Billing, which throws when no listener was set or
         * pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}

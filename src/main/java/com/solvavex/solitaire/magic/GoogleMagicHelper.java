/*
 * Connects the magic store to Google Play Billing. `init` opens a billing connection; once it is
 * ready, SKU details are loaded to build store items, and already-owned purchases are consumed for
 * magic. `buyItem` stores the chosen item and callback on the shared `BillingClientLifeCycle`,
 * then launches the billing flow. The purchases-updated listener sends results to
 * `processPurchases`, which consumes each signed, completed purchase and then validates it on the
 * main thread before granting magic. Because the pending item and callback live in single fields
 * on `iabHelper`, only one purchase is tracked at a time, and each consumed purchase also produces
 * a Firebase event built from cached SKU details.
 */
package com.solvavex.solitaire.magic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.solvavex.android.util.IDManager;
import com.solvavex.build.TargetConfig;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.TwiggyHelper;
import com.solvavex.solitaire.churning_offers.PurchaseData;
import com.solvavex.solitaire.churning_offers.PurchaseHistory;
import com.solvavex.solitaire.helpers.CurrencyConverter;
import com.solvavex.solitaire.magic.googleiabutils.BillingClientLifeCycle;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.solvavex.solitaire.modules.PurchaseValidator;
import com.solvavex.solitaire.ui.GameActivity;
import com.solvavex.solitaire.ui.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.utils.Notifier;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleMagicHelper extends MagicHelper {


    /**
     * A purchase of this SKU skips consuming and validation: `onPurchasesUpdated` adds the item's
     * magic directly and then calls `consumeDebugProduct`.
     */
    public final static String TEST_SKU = "android.test.purchased";

    private static final String TAG = "GoogleMagicHelper";
    /**
     * Read once when the class loads and handed to `BillingClientLifeCycle.getInstance` with every
     * new helper.
     */
    private static final String IAB_BASE64_KEY = TargetConfig.IAB_LICENSE.get();



    /**
     * Besides the connection, this object carries the state shared between the callbacks below:
     * `purchaseItem`, `purchaseCallback`, `skuDetailsHashMap` and `isSetupReady`.
     */
    private BillingClientLifeCycle iabHelper;

    private static final int PURCHASE_RESULT_CODE = 100;


    public GoogleMagicHelper(Activity activity) {
        super(activity);
        iabHelper = BillingClientLifeCycle.getInstance(getActivity().getApplication(), IAB_BASE64_KEY);
    }

    @Override
    public void init(@NonNull Set<String> skuSet) {


        super.init(skuSet);
        // The connection is started only when billing is not yet available and no client exists,
        // so calling `init` again does not open a second connection or register a second listener.
        if (!iabAvailable && iabHelper != null && iabHelper.billingClient==null) {


            iabHelper.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {


                    int responseCode = billingResult.getResponseCode();
                    Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
                    if (responseCode == BillingClient.BillingResponseCode.OK) {

                        // Both flags are set before the queries, so `iabAvailable` is true from
                        // here on unless `checkInventory` later gets a non-OK response.
                        iabHelper.isSetupReady = true;
                        iabAvailable = true;

                        // Both queries are asynchronous and may finish in either order; `buyItem`
                        // and the analytics getters depend on `skuDetailsHashMap`, which only
                        // `checkInventory` fills.
                        checkInventory();
                        checkPurchases();
                    }

                }

                @Override
                public void onBillingServiceDisconnected() {
                    // The disconnect is only logged: there is no reconnect, and `iabAvailable`
                    // stays as it was.
                    Log.d(TAG, "onBillingServiceDisconnected");
                }
            }, new PurchasesUpdatedListener() {


                @Override
                public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> list) {



                    // Guards the callback even though the parameter is annotated non-null; without
                    // a result, nothing is cleared and any waiting callback is not called.
                    if (result == null) {
                        Log.wtf(TAG,"onPurchasesUpdated: null BillingResult");

                        return;
                    }

                    int responseCode = result.getResponseCode();
                    String debugMessage = result.getDebugMessage();
                    Log.d(TAG, String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage));
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        Logger.i(result, list);
                        // The test SKU is identified by the pending item, not by the returned
                        // purchases, so its list is ignored.
                        if (iabHelper.purchaseItem != null && iabHelper.purchaseItem.getId().equals(TEST_SKU)) {
                            addMagic(iabHelper.purchaseItem.getQuantity(), "payment", "magic");
                            consumeDebugProduct();
                        } else {
                            // A null list reaches `processPurchases`, which only logs it; the
                            // pending item and callback stay set.
                            if (list == null) {
                                Log.d(TAG,"onPurchasesUpdated: null purchase list");
                                processPurchases(null);
                            } else {
                                processPurchases(list);
                            }
                        }
                    } else {
                        // A cancel or error reports (null, false) to the waiting callback once and
                        // clears it; the item is also reset so a later consume is not credited to
                        // it.
                        if (iabHelper.purchaseCallback != null) {
                            iabHelper.purchaseCallback.onComplete(null, false);
                            iabHelper.purchaseCallback = null;
                        }
                        iabHelper.purchaseItem = null;
                    }



                }
            });
        }



    }
    private void checkInventory() {
            // A non-OK response marks billing unavailable, so a later `init` may try connecting
            // again; a null list leaves the store items and cached details as they were.
            iabHelper.querySkuDetails(getSkuList(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        iabAvailable = false;
                        return;
                    }
                    if (skuDetailsList != null) {
                        storeItemsHelper.buildStoreItems(generateProductDetails(skuDetailsList));
                        iabHelper.setskuDetailsHashMap(skuDetailsList);
                    }
                }
            });
    }

    /**
     * Converts each SKU's store data into `ProductDetails` for `storeItemsHelper`, keeping the
     * input order.
     */
    private List<ProductDetails> generateProductDetails(@NonNull final List<SkuDetails> skuDetailsList) {
        List<ProductDetails> products = new ArrayList<>();
        for(SkuDetails skuDetails : skuDetailsList) {
            skuDetails.toString();
            ProductDetails ds = new ProductDetails(skuDetails.getSku());

            ds.setPriceDisplay(skuDetails.getPrice());
            ds.setCurrencyCode(skuDetails.getPriceCurrencyCode());
            // Prices come in micros, so 1990000 micros becomes 1.99.
            ds.setPriceValue(skuDetails.getPriceAmountMicros() / 1000000.00d);
            ds.setTitle(skuDetails.getTitle());
            ds.setDescription(skuDetails.getDescription());

            products.add(ds);
        }
        return products;
    }



    /**
     * The result code is not checked; whatever list arrives, including null, goes straight to
     * consuming.
     */
    private void checkPurchases() {
            iabHelper.queryPurchases(new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                    consumeInventoryItems(purchases);
                }
            });
    }

    /**
     * Handles purchases already owned when billing connects. Unlike `consumePurchase`, it grants
     * magic straight from the store item's quantity, with no validation, no purchase callback and
     * no Firebase event. Pending purchases and purchases with bad signatures are skipped and stay
     * unconsumed.
     */
    private void consumeInventoryItems(List<Purchase> list) {
        if (list != null) {
            Log.d(TAG, "processPurchases: " + list.size() + " purchase(s)");
            for (Purchase purchase : list) {
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                if (!iabHelper.isSignatureValid(purchase)) {
                    Log.e(TAG,"Invalid signature on purchase. Check to make sure your public key is correct.");
                    continue;
                }
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                iabHelper.billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                        int responseCode = billingResult.getResponseCode();
                        Log.d(TAG, "consumeInventoryPurchaseCode: " + responseCode + " " + billingResult.getDebugMessage());



                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            // Every SKU in the purchase adds its own item's quantity, so a
                            // purchase listing two SKUs grants both amounts.
                            for (String sku : purchase.getSkus()) {
                                addMagic(storeItemsHelper.generateItemFromSku(sku).getQuantity(), "payment", "magic");
                            }
                        }
                    }
                });
            }
        } else {
            Log.d(TAG,"processPurchases: with no purchases");
        }

    }

    @Override
    public void buyItem(final MagicStoreItem item, final PurchaseCallback callback) {
        try {

            // When validation status is false, an unvalidated last purchase blocks the new one and
            // prompts a retry. Otherwise the status is reset to true and the purchase goes on. A
            // non-`MainActivity` host makes the cast throw, which the catch below reports as
            // failure.
            if (!PurchaseValidator.getValidationStatus(getActivity().getApplicationContext())) {
                PurchaseData pData = PurchaseHistory.getInstance(getActivity().getApplicationContext()).getLastPurchase();
                if (pData != null && !pData.validated) {
                    //there is a pending purchase to be validated, so show the alert with retry options
                    ((MainActivity)getActivity()).checkPendingPurchase();
                    if (callback != null) {
                        callback.onComplete(null, false);
                    }
                    return;
                }
                else {
                    PurchaseValidator.setValidationStatus(getActivity().getApplicationContext(), true);
                }
            }

            // These must be set before the flow starts, because `onPurchasesUpdated` and
            // `onConsumeOrAcknowledgePurchase` read them to find the item and the caller.
            iabHelper.purchaseItem = item;
            iabHelper.purchaseCallback = callback;

            // The details come from the map filled by `checkInventory`, so buying needs that query
            // to have finished for this item's id.
            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(iabHelper.skuDetailsHashMap.get(item.getId()))
                    .build();
            int code = iabHelper.launchBillingFlow(getActivity(), purchaseParams);

            // 0 is `BillingResponseCode.OK`. On any other code the callback is told of failure,
            // but `purchaseItem` and `purchaseCallback` stay set until the next update or
            // purchase.
            if (code != 0) {
                //Error launching google iab flow
                if (callback != null) {
                    callback.onComplete(null, false);
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onComplete(null, false);
            }
            AnalyticsHelper.logCrashlyticsException(e);
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }



    private void consumeDebugProduct() {

    }

    /**
     * Consumes each of the given purchases.
     *
     * @param purchases the purchases to consume, may be null
     */
    public void processPurchases(final List<Purchase> purchases) {
        if (purchases != null) {
                Log.d(TAG, "processPurchases: " + purchases.size() + " purchase(s)");
                for (Purchase purchase : purchases)
                    consumePurchase(purchase);
        } else {
               Log.d(TAG,"processPurchases: with no purchases");
        }
    }
    /**
     * Only purchases in the PURCHASED state with a valid signature are consumed. A non-OK consume
     * response is only logged, so that purchase is neither validated nor granted.
     */
    public void consumePurchase(final Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {


            if (!iabHelper.isSignatureValid(purchase)) {
                Log.e(TAG,"Invalid signature on purchase. Check to make sure your public key is correct.");
                return;
            }

                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                iabHelper.billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                        int responseCode = billingResult.getResponseCode();
                        Log.d(TAG,"consumePurchaseCode: " + responseCode + " " + billingResult.getDebugMessage());

                        if (responseCode == BillingClient.BillingResponseCode.OK) {

                            onConsumeOrAcknowledgePurchase(purchase);

                        }
                    }
                });


        }
    }

    /**
     * The Firebase event is logged on the calling thread before the rest is posted to the main
     * looper. The posted work does nothing unless `purchaseItem` is set, that is, unless the
     * purchase was started through `buyItem`.
     */
    public void onConsumeOrAcknowledgePurchase(final Purchase purchase) {
        //log Firebase event regardless of if run on UI thread or if user has been validated

        logFirebasePurchaseEvent(purchase);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                if (iabHelper.purchaseItem != null) {
                    if (iabHelper.purchaseCallback != null) {
                        // The caller hears of success at consume time, before server validation
                        // finishes, and the callback is cleared so it fires at most once.
                        iabHelper.purchaseCallback.onComplete(purchase, true);
                        iabHelper.purchaseCallback = null;
                    }

                    try {
                        TwiggyHelper.TrackIAPRequest(iabHelper.purchaseItem, purchase);

                        ((GameActivity) getActivity()).getPurchaseValidator().validatePurchase(iabHelper.purchaseItem, purchase, new PurchaseValidator.Callback() {
                            @Override
                            public void onValidated(boolean success) {
                                Log.d(TAG, "onValidated: " + success + " " + getActivity());
                                // Magic is granted only after successful validation. Marking the
                                // last purchase validated is what lets a later `buyItem` proceed.
                                if (success && getActivity() != null) {
                                    PurchaseHistory.getInstance(getActivity().getApplicationContext()).validateLastPurchase();
                                    addMagic(iabHelper.purchaseItem.getQuantity(), "payment", "magic");
                                    trackPurchase(getActivity(), iabHelper.purchaseItem, purchase, isUserBuyer());
                                } else {
                                    Notifier.alert(getActivity(), getActivity().getString(R.string.purchase_error));
                                }

                                // Cleared only after validation answers, because the success
                                // branch above still reads `purchaseItem`; clearing it earlier
                                // would leave nothing to grant.
                                iabHelper.purchaseItem = null;
                            }
                        });
                    } catch (Exception e) {
                        AnalyticsHelper.logCrashlyticsException(e);
                        iabHelper.purchaseItem = null;
                    }
                }


            }
        });

    }


    /**
     * Nothing is logged if the activity or purchase is null, and any exception while building the
     * event goes to Crashlytics instead of breaking the purchase flow.
     */
    private void logFirebasePurchaseEvent(Purchase purchase) {
        Activity activity = getActivity();
        if (activity != null && purchase != null) {
            try {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());

                Bundle b = new Bundle();
                //GCG base purchase event params (for analytics):
                b.putString("price", getPriceForPurchase(purchase));
                b.putDouble("price_value", getPriceValueForPurchase(purchase));
                b.putString("product_id", getProductId(purchase));
                b.putInt("quantity", getQuantityFromProductId(purchase));
                b.putDouble("gross_revenue", getGrossRevenue(purchase));
                b.putString("purchase_type", "in_app");
                b.putString("payment_time_utc", getPurchaseTimeUtc(purchase));
                b.putString("platform", "android");
                b.putString("device_id", getDeviceId());
                b.putString("product_details_name", getProductNameForPurchase(purchase));
                b.putString("price_currency_code", getPriceCurrencyCodeForPurchase(purchase));
                b.putString("transaction_id", purchase.getOrderId());

                firebaseAnalytics.logEvent("gcg_purchase", b);
            } catch (Exception e) {
                AnalyticsHelper.logCrashlyticsException(e);
            }
        }
    }


    /**
     * Like the other getters below, this uses only the first SKU and the details cached by
     * `checkInventory`, returning "" when either is missing.
     */
    private String getPriceForPurchase(Purchase purchase) {
        if (purchase == null || iabHelper == null) { return ""; }
        List<String> skus = purchase.getSkus();
        if (skus != null && !skus.isEmpty()) {
            String sku = skus.get(0);
            SkuDetails skuDetails = iabHelper.skuDetailsHashMap.get(sku);
            if (skuDetails != null) {
                return skuDetails.getPrice();
            }
        }
        return "";
    }

    /**
     * Prefers a "name" field in the raw store JSON and falls back to the title when the field is
     * absent or the JSON cannot be parsed.
     */
    private String getProductNameForPurchase(Purchase purchase) {
        if (purchase == null || iabHelper == null) { return ""; }
        List<String> skus = purchase.getSkus();
        if (skus != null && !skus.isEmpty()) {
            String sku = skus.get(0);
            SkuDetails skuDetails = iabHelper.skuDetailsHashMap.get(sku);
            if (skuDetails == null) { return ""; }

            try {
                JSONObject storeJson = new JSONObject(skuDetails.getOriginalJson());
                return storeJson.optString("name", skuDetails.getTitle());
            } catch (JSONException e) {
                AnalyticsHelper.logCrashlyticsException(e);
            }
            return skuDetails.getTitle();
        }

        return "";
    }

    private String getProductId(Purchase purchase) {
        if (purchase == null) { return ""; }
        List<String> skus = purchase.getSkus();
        if (skus != null && !skus.isEmpty()) {
            return skus.get(0);
        } else {
            return "";
        }
    }

    //returns count of items within sku, parsed from the prefix before '_'
    private int getQuantityFromProductId(Purchase purchase) {

        String productId = getProductId(purchase);

        if (productId.isEmpty()) { return 0; }
        // For "100_magic" the index is 3 and the result is 100. "magic" has no underscore, and
        // "_x" has it at index 0, so both give 0. "abc_x" fails to parse, is logged, and also
        // gives 0.
        int index = productId.indexOf('_');
        if (index <= 0) { return 0; }

        String quantitySubstring = productId.substring(0, index);
        try {
            return Integer.parseInt(quantitySubstring);
        } catch (NumberFormatException e) {
            AnalyticsHelper.logCrashlyticsException(e);
            return 0;
        }
    }

    private double getPriceValueForPurchase(Purchase purchase) {
        if (purchase == null || iabHelper == null) { return 0; }
        List<String> skus = purchase.getSkus();
        if (skus != null && !skus.isEmpty()) {
            String sku = skus.get(0);
            SkuDetails skuDetails = iabHelper.skuDetailsHashMap.get(sku);
            if (skuDetails != null) {
                // Same micros conversion as in `generateProductDetails`; 0 when no details are
                // cached.
                return skuDetails.getPriceAmountMicros() / 1000000.00d;
            }
        }
        return 0;
    }

    private String getPurchaseTimeUtc(Purchase purchase) {
        if (purchase == null) { return ""; }


        long purchaseTimeMillis = purchase.getPurchaseTime();
        Date purchaseTimeDate = new Date(purchaseTimeMillis);

        //ISO 8601 FORMAT
        SimpleDateFormat bqFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // The pattern writes a literal 'Z', so the formatter must be set to UTC for that suffix to
        // be true.
        bqFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return bqFormat.format(purchaseTimeDate);
    }

    /**
     * Divides the local price by the rate looked up in `USD_RATES` for its currency; for example,
     * 4.50 at a rate of 0.9 gives 5.0. A missing currency or a rate of zero or less returns 0,
     * which also avoids dividing by zero.
     */
    private double getGrossRevenue(Purchase purchase) {
        if (purchase == null || iabHelper == null) { return 0; }
        List<String> skus = purchase.getSkus();
        if (skus != null && !skus.isEmpty()) {
            String sku = skus.get(0);
            SkuDetails skuDetails = iabHelper.skuDetailsHashMap.get(sku);

            if (skuDetails == null) { return 0; }

            double val = skuDetails.getPriceAmountMicros() / 1000000.00d;
            String currencyCode = skuDetails.getPriceCurrencyCode();
            if (currencyCode == null) { return 0; }

            double rate = CurrencyConverter.getRate(CurrencyConverter.USD_RATES, currencyCode);
            if (rate <= 0d) { return 0; }

            return val / rate;
        }
        return 0;
    }

    private String getPriceCurrencyCodeForPurchase(Purchase purchase) {

        if (purchase == null || iabHelper == null) { return ""; }
        List<String> skus = purchase.getSkus();
        if (skus != null && !skus.isEmpty()) {
            String sku = skus.get(0);
            SkuDetails skuDetails = iabHelper.skuDetailsHashMap.get(sku);
            if (skuDetails != null) {
                return skuDetails.getPriceCurrencyCode();
            }
        }
        return "";
    }

    /**
     * Returns "" when no activity is attached; otherwise `IDManager` supplies the value.
     */
    private String getDeviceId() {
        final Activity activity = getActivity();
        if (activity == null) { return ""; }
        return IDManager.getTelephonyDeviceId(activity.getApplicationContext());
    }

}

/*
 * Holds one process-wide wrapper around the Play Billing client that the app uses to connect,
 * fetch product details and purchases, start a purchase and check its signature. getInstance
 * creates the single instance lazily, and it keeps the application and key from that first call
 * while ignoring later arguments. startConnection must run before the query, launch and onDestroy
 * methods, because they dereference billingClient, which only it assigns. Results come back
 * through listeners the caller passes in, while the public fields carry shared state such as
 * fetched SkuDetails and the item being bought.
 */
package com.solvavex.solitaire.magic.googleiabutils;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.models.MagicStoreItem;

import java.util.HashMap;
import java.util.List;

public class BillingClientLifeCycle
{
    public boolean isSetupReady;
    private final String Base64_Encoded_PublicKey;
    /**
     * Filled by setskuDetailsHashMap and keyed by sku string; entries survive reconnects.
     */
    public HashMap<String, SkuDetails> skuDetailsHashMap= new HashMap<>();
    private static final String TAG = "BillingLifecycle";


    /**
     * volatile so the unlocked read in getInstance sees a fully built object.
     */
    private static volatile BillingClientLifeCycle INSTANCE;

    private Application app;
    public BillingClient billingClient;
    public MagicHelper.PurchaseCallback purchaseCallback;
    public MagicStoreItem purchaseItem;
    private BillingClientLifeCycle(Application app, String key)
    {

        this.app = app;
        this.Base64_Encoded_PublicKey = key;
    }

    public static BillingClientLifeCycle getInstance(final Application app, String key)
    {
        // The outer check skips locking once the instance exists; the inner one stops two threads
        // that both saw null from each creating one.
        if (INSTANCE == null)
        {
            synchronized (BillingClientLifeCycle.class)
            {
                if (INSTANCE == null)
                {
                    INSTANCE = new BillingClientLifeCycle(app, key);
                }
            }
        }
        return INSTANCE;
    }

    public void startConnection(BillingClientStateListener billingClientStateListener, PurchasesUpdatedListener purchasesUpdatedListenerr)
    {
        {
            Log.d(TAG, "ON_CREATE");
            // A new client is built on every call, since an ended client cannot reconnect;
            // purchase updates go to the given listener.
            billingClient = BillingClient.newBuilder(app)
                    .setListener(purchasesUpdatedListenerr)
                    .enablePendingPurchases()
                    .build();
            // Cleared here and in onDestroy; nothing in this class sets it true.
            isSetupReady=false;

            // Start the setup of Billing Client
            if (!billingClient.isReady())
            {
                Log.d(TAG, "BillingClient: Start connection...");
                billingClient.startConnection(billingClientStateListener);
            }
        }
    }

    public void onDestroy()
    {
        Log.d(TAG, "ON_DESTROY");

        // Only a ready client is ended; otherwise the call just logs.
        if (billingClient.isReady())
        {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection();
            isSetupReady=false;
        }
    }

    public void setskuDetailsHashMap(List<SkuDetails> skuDetailsList)
    {
        // Adds to existing entries; a repeated sku replaces the earlier details.
        for(SkuDetails sd : skuDetailsList) {
            skuDetailsHashMap.put(sd.getSku(), sd);
        }
    }


    public void queryPurchases(PurchasesResponseListener purchasesResponseListener) {

        // The not-ready case is only logged; the async query is still issued and its outcome
        // reaches the listener.
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
        }

        Log.d(TAG, "queryPurchases: INAPP");
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, purchasesResponseListener);

    }

    public void querySkuDetails(List<String> skuList, SkuDetailsResponseListener skuDetailsResponseListener)
    {
        Log.d(TAG, "querySkuDetails");

        // An empty list issues no request, so the listener is never called.
        if(skuList.size() >0 )
        {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setType(BillingClient.SkuType.INAPP)
                    .setSkusList(skuList)
                    .build();
            Log.i(TAG, "querySkuDetailsAsync");
            billingClient.querySkuDetailsAsync(params, skuDetailsResponseListener);
        }
    }

    /**
     * Returns the response code of the launch itself; the purchase outcome arrives later through
     * the PurchasesUpdatedListener given to startConnection.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        if (!billingClient.isReady()) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
        }
        BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);

        return responseCode;
    }

    /**
     * Hands the purchase's original JSON, its signature and the key stored at construction to
     * Security.verifyPurchase and returns that verdict.
     */
    public  boolean isSignatureValid(Purchase purchase)
    {
        return Security.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature(), Base64_Encoded_PublicKey);
    }
}

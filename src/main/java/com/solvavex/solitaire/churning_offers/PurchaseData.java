/*
 * A serializable record of one in-app purchase. It holds the item id, quantity, USD price, buyer
 * id, time, magic inventory before and after, the raw billing JSON and signature, and a validated
 * flag.
 */
package com.solvavex.solitaire.churning_offers;

import com.android.billingclient.api.Purchase;

import java.io.Serializable;

public class PurchaseData implements Serializable {
    public String sku;
    public int quantity;
    public double priceUSD;
    public String priceCurrency;
    public String userId;
    public long transactionDate;
    public String displayedPrice;
    public int magicInventoryBefore;
    public int magicInventoryAfter;
    public String purchaseJSON;
    public String purchaseSignature;
    public boolean validated;

    /**
     * Neither constructor sets this, so it stays 0 unless it is assigned directly.
     */
    public int deckId;
    public PurchaseData() {

    }

    /**
     * The currency is always set to "USD" and the transaction time is taken in seconds. The
     * purchase must not be null because its JSON and signature are read here.
     */
    public PurchaseData(String sku, double priceUSD, String displayedPrice, int purchaseQuantity, String fbId
                            , long transactionTimeSeconds, int totalInventoryAfter, int inventoryBefore
    , Purchase purchase) {
        this.sku = sku;
        this.priceUSD = priceUSD;
        this.priceCurrency = "USD";
        this.displayedPrice = displayedPrice;
        this.transactionDate = transactionTimeSeconds;
        this.userId = fbId;
        this.quantity = purchaseQuantity;
        this.magicInventoryBefore = inventoryBefore;
        this.magicInventoryAfter = totalInventoryAfter;
        this.purchaseJSON = purchase.getOriginalJson();
        this.purchaseSignature = purchase.getSignature();
        this.validated = false;
    }
}

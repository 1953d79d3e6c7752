/*
 * Shared access point to the local purchase history database. It builds PurchaseData records from
 * a billing purchase and a store item, then hands them to the db helper for inserts, updates and
 * reads. Validation marks the most recent record as validated and clears its signature.
 */
package com.solvavex.solitaire.churning_offers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.billingclient.api.Purchase;
import com.solvavex.solitaire.churning_offers.db.PurchaseHistoryDbHelper;
import com.solvavex.solitaire.helpers.CurrencyConverter;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.solvavex.solitaire.models.User;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.Logger;

/**
 * Keeps a local database history of purchases.
 */
public class PurchaseHistory {
    /**
     * Created on the first getInstance call. Contexts passed to later calls are ignored.
     */
    private static PurchaseHistory _instance;
    private PurchaseHistoryDbHelper dbHelper;
    private SQLiteDatabase database;

    public static PurchaseHistory getInstance(Context context) {
        if (_instance == null) {
            _instance = new PurchaseHistory(context);
        }

        return _instance;
    }

    private PurchaseHistory(Context context) {
        dbHelper = new PurchaseHistoryDbHelper(context);
    }

    public void open() {
        // An already open connection is reused; otherwise the helper is asked for a writable one.
        if (database != null && database.isOpen()) {
            return;
        }

        database = dbHelper.getWritableDatabase();
    }

    /**
     * The database field is not cleared here. Because open() checks isOpen, calling it after close
     * gets a fresh connection.
     */
    public void close() {
        if (dbHelper == null) {
            return;
        }

        dbHelper.close();
    }

    public void storePurchase(Context context, Purchase purchase, MagicStoreItem storeItem, int newInventory, boolean validated) {
        PurchaseData data = new PurchaseData();
        User user = new User(context);
        data.sku = storeItem.getId();
        data.quantity = storeItem.getQuantity();
        data.priceUSD = CurrencyConverter.convertToUSD(storeItem.getCurrency(), storeItem.getPriceValue());
        data.displayedPrice = storeItem.getPriceDisplay();
        if (user.getFacebookId() != null) {
            data.userId = user.getFacebookId();
        } else {
            // A missing Facebook id is stored as an empty string, not null.
            data.userId = "";
        }
        // Stored in seconds, not milliseconds.
        data.transactionDate = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        // Derived from the new total. For example, a new inventory of 50 after buying 10 gives 40
        // before.
        data.magicInventoryBefore = newInventory - storeItem.getQuantity();
        data.magicInventoryAfter = newInventory;
        data.purchaseJSON = purchase.getOriginalJson();
        data.purchaseSignature = purchase.getSignature();
        data.validated = validated;

        dbHelper.insertPurchaseDetails(data);
    }

    public void updatePurchase(Context context, long transactionDate) {
        // Only transactionDate is set; every other field keeps its default (null, 0 or false) when
        // the record is passed to the helper.
        PurchaseData data = new PurchaseData();
        data.transactionDate = transactionDate;
        dbHelper.update(data);
    }

    public List<PurchaseData> getData() {
        return dbHelper.getAllPurchaseData();
    }

    public void validateLastPurchase() {
        PurchaseData lastPurchase = getLastPurchase();
        // Only a record that is not yet validated is changed. A null record also reaches the else
        // branch and its log line.
        if (lastPurchase != null && !lastPurchase.validated) {
            lastPurchase.validated = true;
            lastPurchase.purchaseSignature = "";//signature is cleared once validated
            dbHelper.update(lastPurchase);
        }else{
            Logger.d("Last purchase is already validated");
        }
    }

    public PurchaseData getLastPurchase() {
        return dbHelper.getLastPurchase();
    }

    /**
     * Makes the same helper call as getData.
     */
    public List<PurchaseData> getAllPurchase(){
        return dbHelper.getAllPurchaseData();
    }
}

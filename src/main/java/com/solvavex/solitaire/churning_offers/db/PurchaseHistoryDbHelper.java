/*
 * Stores purchase records in one SQLite table and reads them back as PurchaseData objects. The
 * SQLiteOpenHelper base class calls onCreate the first time the database file is opened, and
 * onUpgrade when the stored version is below DATABASE_VERSION. Records are written by
 * insertPurchaseDetails and update, and read by getAllPurchaseData and getLastPurchase. Both reads
 * share cursorToData to turn one cursor row into an object. A new column must therefore be added
 * to DATABASE_CREATE, the insert, both query projections and cursorToData together.
 */
package com.solvavex.solitaire.churning_offers.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.churning_offers.PurchaseData;

import java.util.ArrayList;
import java.util.List;

public class PurchaseHistoryDbHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "purchaseHistory.db";
    /**
     * Raising this number makes the framework call onUpgrade on existing installs, which throws
     * away every stored row.
     */
    private static final int DATABASE_VERSION = 4;

    public static final String TABLE_TRACK_PURCHASES = "trackPurchaseHistory";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_SKU = "_sku";
    public static final String COLUMN_PRICE = "_price";
    public static final String COLUMN_QUANTITY = "_quantity";
    public static final String COLUMN_TIMESTAMP = "_timestamp";
    public static final String COLUMN_USERID = "_userid";
    public static final String COLUMN_MAGIC_BEFORE = "_magicBefore";
    public static final String COLUMN_PRICE_DISPLAYED = "_priceDisplayed";
    public static final String COLUMN_DECKID = "_deckId";

    /**
     * Unlike the columns above, these three are nullable in DATABASE_CREATE, so older rows may
     * hold no value for them.
     */
    public static final String COLUMN_PURCHASE_JSON="_purchaseJson";
    public static final String COLUMN_PURCHASE_SIGNATURE="_purchaseSignature";
    public static final String COLUMN_VALIDATED = "_validated";


    /**
     * The quantity column is declared real but cursorToData reads it with getInt. The validated
     * column is declared boolean, which SQLite gives numeric affinity, so it is read back as a
     * number.
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_TRACK_PURCHASES + "("
            + COLUMN_ID + " integer primary key autoincrement,"
            + COLUMN_SKU + " text not null,"
            + COLUMN_QUANTITY + " real not null,"
            + COLUMN_TIMESTAMP + " integer not null,"
            + COLUMN_PRICE + " text not null,"
            + COLUMN_PRICE_DISPLAYED + " text not null,"
            + COLUMN_MAGIC_BEFORE + " integer not null,"
            + COLUMN_USERID + " text not null,"
            + COLUMN_DECKID + " integer,"
            + COLUMN_PURCHASE_JSON + " text,"
            + COLUMN_PURCHASE_SIGNATURE + " text,"
            + COLUMN_VALIDATED + " boolean"
            + ");";


    /**
     * Nothing is opened here; the file is created or upgraded on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    public PurchaseHistoryDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet.
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(PurchaseHistoryDbHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // The table is dropped before it is recreated, so oldVersion and newVersion are only
        // logged. Any version gap ends in an empty table with the current layout.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRACK_PURCHASES);
        onCreate(db);

    }

    public void insertPurchaseDetails(PurchaseData purchaseData)
    {
        // A null record is ignored: no row is written and nothing is logged.
        if (purchaseData == null)
        {
            return;
        }
        // The insert runs inside a transaction. An SQLiteException thrown inside it is reported to
        // analytics and not rethrown.
        SQLiteDatabase db = getReadableDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(COLUMN_SKU, purchaseData.sku);
            values.put(COLUMN_PRICE, purchaseData.priceUSD);
            values.put(COLUMN_PRICE_DISPLAYED, purchaseData.displayedPrice);
            values.put(COLUMN_QUANTITY, purchaseData.quantity);
            values.put(COLUMN_TIMESTAMP, purchaseData.transactionDate);
            values.put(COLUMN_USERID, purchaseData.userId);
            values.put(COLUMN_MAGIC_BEFORE, purchaseData.magicInventoryBefore);
            values.put(COLUMN_DECKID, purchaseData.deckId);
            values.put(COLUMN_PURCHASE_JSON, purchaseData.purchaseJSON);
            values.put(COLUMN_PURCHASE_SIGNATURE, purchaseData.purchaseSignature);
            values.put(COLUMN_VALIDATED, purchaseData.validated);
            // The returned row id is discarded, so the caller cannot learn whether a row was
            // stored.
            db.insert(TABLE_TRACK_PURCHASES, null,
                    values);
            db.setTransactionSuccessful();
        }
        catch(SQLiteException e)
        {
            AnalyticsHelper.logCrashlyticsException(e);
        }
        finally {
            // endTransaction commits only if setTransactionSuccessful was reached and rolls back
            // otherwise. The connection is then closed, and the next call on this helper reopens
            // it.
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Rows are matched by transaction timestamp rather than _id. Every row sharing
     * data.transactionDate receives the same signature and validated flag, and a timestamp that
     * was never stored changes nothing. data must not be null.
     */
    public void update(PurchaseData data) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PURCHASE_SIGNATURE, data.purchaseSignature);
        // This writes back the same timestamp the row is matched on, so in effect only the
        // signature and validated columns change.
        values.put(COLUMN_TIMESTAMP, data.transactionDate);
        values.put(COLUMN_VALIDATED, data.validated);
        SQLiteDatabase db = this.getReadableDatabase();
        // The timestamp is concatenated into a string because selection arguments are passed as a
        // String array.
        db.update(TABLE_TRACK_PURCHASES, values, COLUMN_TIMESTAMP + "=?", new String[]{"" + data.transactionDate});
    }

    /**
     * Returns every row, newest timestamp first, in a new list. An empty table gives an empty
     * list, not null.
     */
    public List<PurchaseData> getAllPurchaseData() {
        List<PurchaseData> history = new ArrayList<>();
        Integer price = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_TRACK_PURCHASES, new String[]{COLUMN_ID,
                        COLUMN_PRICE, COLUMN_QUANTITY,
                        COLUMN_SKU,
                        COLUMN_TIMESTAMP,
                        COLUMN_USERID,
                        COLUMN_MAGIC_BEFORE,
                        COLUMN_PRICE_DISPLAYED,
                        COLUMN_DECKID,
                        COLUMN_PURCHASE_JSON,
                        COLUMN_PURCHASE_SIGNATURE,
                        COLUMN_VALIDATED
                }, null, null,
                null, null, COLUMN_TIMESTAMP + " DESC");
        // The count check avoids moveToFirst on an empty cursor. The loop then visits each row
        // once and converts it with cursorToData.
        if (c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                history.add(cursorToData(c));
                c.moveToNext();
            }
        }
        c.close();
        return history;
    }

    /**
     * Returns the row with the highest timestamp. On an empty table it returns a freshly
     * constructed PurchaseData rather than null, so callers must tell an empty result apart by its
     * field values.
     */
    public PurchaseData getLastPurchase()
    {
        PurchaseData data = new PurchaseData();
        SQLiteDatabase db = this.getReadableDatabase();
        // All rows are fetched in descending timestamp order, and only the first one is used.
        Cursor c = db.query(TABLE_TRACK_PURCHASES, new String[]{COLUMN_ID,
                        COLUMN_PRICE,
                        COLUMN_QUANTITY,
                        COLUMN_SKU,
                        COLUMN_TIMESTAMP,
                        COLUMN_USERID,
                        COLUMN_MAGIC_BEFORE,
                        COLUMN_PRICE_DISPLAYED,
                        COLUMN_DECKID,
                        COLUMN_PURCHASE_JSON,
                        COLUMN_PURCHASE_SIGNATURE,
                        COLUMN_VALIDATED
                }, null, null,
                null, null, COLUMN_TIMESTAMP + " DESC");
        if (c.getCount() > 0) {
            c.moveToFirst();
            data = cursorToData(c);
        }
        c.close();
        return data;
    }

    /**
     * Removes stored rows but keeps the table itself, unlike onUpgrade, which drops and recreates
     * it.
     */
    public void deleteHistory() {
        SQLiteDatabase db = this.getReadableDatabase();
        // the where clause matches every row with a non-zero id
        db.delete(TABLE_TRACK_PURCHASES, PurchaseHistoryDbHelper.COLUMN_ID,null);
    }

    /**
     * Each column is looked up by name, so the result does not depend on the order of the
     * projection. The _id column is queried but not copied into the object.
     */
    private PurchaseData cursorToData(Cursor c) {
        PurchaseData data = new PurchaseData();
        data.sku = c.getString(c.getColumnIndex(PurchaseHistoryDbHelper.COLUMN_SKU));
        // The price column holds text, and getDouble converts it, so a stored "4.99" comes back as
        // 4.99.
        data.priceUSD = c.getDouble(c.getColumnIndex(PurchaseHistoryDbHelper.COLUMN_PRICE));
        data.quantity = c.getInt(c.getColumnIndex(PurchaseHistoryDbHelper.COLUMN_QUANTITY));
        data.userId = c.getString(c.getColumnIndex(PurchaseHistoryDbHelper.COLUMN_USERID));
        data.transactionDate = c.getLong(c.getColumnIndex(PurchaseHistoryDbHelper.COLUMN_TIMESTAMP));
        data.magicInventoryBefore = c.getInt(c.getColumnIndex(PurchaseHistoryDbHelper.COLUMN_MAGIC_BEFORE));
        data.displayedPrice = c.getString(c.getColumnIndex(PurchaseHistoryDbHelper.COLUMN_PRICE_DISPLAYED));
        // The deck id column is nullable, and getInt returns 0 for a null value, so a missing deck
        // and deck 0 read the same.
        data.deckId = c.getInt(c.getColumnIndex(PurchaseHistoryDbHelper.COLUMN_DECKID));
        data.purchaseSignature = c.getString(c.getColumnIndex(PurchaseHistoryDbHelper.COLUMN_PURCHASE_SIGNATURE));
        data.purchaseJSON = c.getString(c.getColumnIndex(PurchaseHistoryDbHelper.COLUMN_PURCHASE_JSON));
        // The null check comes first so a row stored without a validated value reads as false.
        // Otherwise any stored value above zero, such as 1, reads as true.
        data.validated = !c.isNull(c.getColumnIndex(PurchaseHistoryDbHelper.COLUMN_VALIDATED)) && c.getShort(c.getColumnIndex(PurchaseHistoryDbHelper.COLUMN_VALIDATED)) > 0;
        return data;
    }
}

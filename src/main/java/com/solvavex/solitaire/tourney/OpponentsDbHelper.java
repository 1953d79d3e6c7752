/*
 * Owns a local SQLite database of tournament opponents, seeded from the bundled opponents.json
 * asset when it is first created and rebuilt from that asset on a version change.
 * getRandomOpponents draws rows in random order and tops the result up to the requested count with
 * placeholder players when the table has too few rows or the query fails.
 */
package com.solvavex.solitaire.tourney;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.models.Player;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpponentsDbHelper extends SQLiteOpenHelper {
    private Context context;
    public static final String DB_NAME = "opponents.db";
    public static final String TABLE_NAME = "opponents";
    public static final String COLUMN_FB_ID = "facebook_id";
    public static final String COLUMN_AVATAR_ID = "avatar_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_COUNTRY = "country";
    public static final String COLUMN_ID = "_id";

    /**
     * Raising this value makes the framework call onUpgrade, which discards all rows and reloads
     * the asset.
     */
    public static final int DB_VERSION = 2;

    public OpponentsDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        long start = System.currentTimeMillis();
        Logger.d("start ");
        final String CREATE_OPPONENTS_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " +
                COLUMN_ID + " integer primary key autoincrement," +
                COLUMN_NAME + " text not null," +
                COLUMN_FB_ID + " text not null," +
                COLUMN_AVATAR_ID + " text not null," +
                COLUMN_COUNTRY + " integer not null)";

        db.execSQL(CREATE_OPPONENTS_TABLE);

        //fill the table from the bundled asset
        try {
            // The asset is read line by line into one string and parsed as a single JSON array of
            // opponent objects.
            InputStream is = context.getAssets().open("opponents.json");

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(
                            is));
            StringBuilder str = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                str.append(line);
            }
            JSONArray array;
            array = new JSONArray(str.toString());
            // All inserts run in one transaction, so seeding many rows costs a single commit.
            db.beginTransaction();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                ContentValues values = new ContentValues();
                // Asset keys map to columns: name and facebook_id keep their names, image feeds
                // avatar_id and country_id feeds country.
                values.put(COLUMN_NAME, object.getString(COLUMN_NAME));
                values.put(COLUMN_FB_ID, object.getLong(COLUMN_FB_ID));
                values.put(COLUMN_AVATAR_ID, object.getLong("image"));
                values.put(COLUMN_COUNTRY, object.getInt("country_id"));
                db.insert(TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (IOException e) {
            // A missing or malformed asset is logged and reported, and onCreate still returns
            // normally, so opening the database does not fail on it.
            Logger.e(e);
            AnalyticsHelper.logCrashlyticsException(e);
        } catch (JSONException e) {
            Logger.e(e);
            AnalyticsHelper.logCrashlyticsException(e);
        }

        Logger.d("finished DB onCreate in " + (System.currentTimeMillis() - start));
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Logger.d("onUpgrade() old " + oldVersion + " new " + newVersion);
        // Dropping and recreating the table means any rows changed at runtime are replaced by the
        // asset contents.
        sqLiteDatabase.execSQL("drop table if exists " + TABLE_NAME);
        onCreate(sqLiteDatabase);
    }

    public List<Player> getRandomOpponents(int count) {
        List<Player> opponents = new ArrayList<>();
        try {
            // RANDOM() ordering with LIMIT returns up to count distinct rows, a different subset
            // on each call; the country column is not read into Player.
            Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY RANDOM() LIMIT " + count, null);
            if (cursor.moveToFirst()) {
                do {
                    Player opponent = new Player();
                    opponent.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
                    opponent.setFacebookId(cursor.getString(cursor.getColumnIndex(COLUMN_FB_ID)));
                    opponent.setAvatarId(cursor.getString(cursor.getColumnIndex(COLUMN_AVATAR_ID)));
                    opponents.add(opponent);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e) {
            // A query failure leaves the list as filled so far, and the padding below completes
            // it.
            Logger.e(e);
        }

        // Example: with 5 rows and count 7, two Player("Opponent", null) entries are appended.
        if (opponents.size() < count) {
            for (int i = opponents.size(); i < count; i++) {
                opponents.add(new Player("Opponent", null));
            }
        }
        return opponents;
    }

}

/*
 * Stores single game results in a one-table SQLite database on Android and reads them back per
 * session id as GameResults. storeGameResults writes one row per game with the current user's data
 * and a millisecond timestamp, and getGameResults replays the rows of one session into
 * GameResults.addGame. onUpgrade drops and recreates the table, so any change to DB_VERSION
 * discards every stored result. Database work runs inside transactions, and SQLiteException is
 * passed to AnalyticsHelper instead of being thrown. cleanOldRecords removes rows older than
 * fourteen days.
 */
package com.solvavex.solitaire.tourney.stats;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.game.events.GameResultEvent.GameStatus;
import com.solvavex.solitaire.models.User;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.Logger;

public class GamesDbHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "gameResults";
    public static final String DB_NAME 	= "games.db";
    public static final String DEFAULT_SESSION_ID = "default_session_id";

    public static final int DB_VERSION = 1;

    /**
     * Held weakly so the helper does not keep the Context alive; getContext returns null once that
     * Context has been collected.
     */
    private WeakReference<Context> contextRef;

    /**
     * Constant names are used directly as column names in the SQL, so renaming a constant changes
     * the column the queries expect.
     */
    public enum Column {
        _id,
        round, // int
        game_status,// int
        shuffle, // int
        ai_level, // int
        duration_s, // int
        magicUsed,
        facebook_id, // text
        display_name, // text
        session_id, // text
        ts_l // int
    }

    public GamesDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        contextRef = new WeakReference<>(context);
    }

    private Context getContext() {
        return contextRef.get();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        long t = System.currentTimeMillis();
        Logger.d("onCreate ");

        // create initial table
        StringBuilder createTable = new StringBuilder();
        createTable.append("CREATE TABLE ").append(TABLE_NAME);
        createTable.append(" ( ");
        createTable.append(Column._id.name()).append(" integer primary key autoincrement,");
        createTable.append(Column.round.name()).append(" integer not null,");
        createTable.append(Column.game_status.name()).append(" integer not null,");
        createTable.append(Column.shuffle.name()).append(" integer not null,");
        createTable.append(Column.ai_level.name()).append(" integer not null,");
        createTable.append(Column.duration_s.name()).append(" integer not null,");
        createTable.append(Column.magicUsed.name()).append(" integer not null,");
        createTable.append(Column.session_id.name()).append(" text not null,");
        createTable.append(Column.facebook_id.name()).append(" text,");
        createTable.append(Column.display_name.name()).append(" text,");
        createTable.append(Column.ts_l.name()).append(" integer not null");
        createTable.append(")");

        db.execSQL(createTable.toString());

        Logger.d("finished DB onCreate in "+((System.currentTimeMillis()-t)));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d("onUpgrade() old " + oldVersion + " new " + newVersion);

        // Every stored row is lost here before the table is rebuilt with the current schema.
        db.execSQL("drop table if exists " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Stores the result together with the current user's info.
     * @param result
     */
    public void storeGameResults(GameResultEvent result) {
        User user = new User(getContext());
        storeGameResults(result, user.getFacebookId(), user.getName(), user.getSessionId());
    }

    private void storeGameResults(GameResultEvent result, String facebookId, String displayName, String sessionId) {
        if (result == null) {
            return;
        }

        SQLiteDatabase db = getReadableDatabase();
        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put(Column.round.name(),result.getRound());
            // The status is stored as its ordinal, so getGameResults maps it back through
            // GameStatus.values(); reordering the enum changes the meaning of rows already stored.
            cv.put(Column.game_status.name(),result.getGameStatus().ordinal());
            cv.put(Column.shuffle.name(), result.getShuffle());
            cv.put(Column.ai_level.name(), result.getAiLevel());
            // Milliseconds are cut down to whole seconds: 90500 ms is stored as 90.
            cv.put(Column.duration_s.name(),TimeUnit.MILLISECONDS.toSeconds(result.getTime()));
            cv.put(Column.magicUsed.name(),result.getMagicUsed());
            // Empty or null values are left out, leaving the nullable column NULL.
            if (!TextUtils.isEmpty(facebookId)) {
                cv.put(Column.facebook_id.name(), facebookId);
            }
            if (!TextUtils.isEmpty(displayName)) {
                cv.put(Column.display_name.name(), displayName);
            }
            // session_id is declared not null, so a missing id is replaced with
            // DEFAULT_SESSION_ID.
            sessionId = TextUtils.isEmpty(sessionId)
                    ? DEFAULT_SESSION_ID
                    : sessionId;
            cv.put(Column.session_id.name(), sessionId);

            cv.put(Column.ts_l.name(),System.currentTimeMillis());
            db.insert(TABLE_NAME,null,cv);

            // Only reached when nothing above threw; otherwise endTransaction rolls the insert
            // back.
            db.setTransactionSuccessful();

        }catch(SQLiteException  e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
        finally {
            db.endTransaction();
            db.close();
        }
    }

    public int countStoredGameResults(String sessionId) {
        SQLiteDatabase db = getReadableDatabase();
        int count = countStoredGameResults(db, sessionId);
        db.close();
        return count;
    }

    private int countStoredGameResults(SQLiteDatabase db, String sessionId) {
        // Returns 0 when the query yields no row or throws, and stays -1 if the COUNT alias column
        // is not found.
        int count = -1;
        try {
            db.beginTransaction();
            StringBuilder b = new StringBuilder();
            b.append("SELECT COUNT(").append(Column.session_id.name()).append(") AS COUNT ");
            b.append("FROM ").append(TABLE_NAME).append(" ");
            b.append("WHERE ").append(Column.session_id).append("=?");

            // String.valueOf turns a null sessionId into the text "null", so a null id matches
            // rows whose session id is that text.
            Cursor c = db.rawQuery(b.toString(), new String[]{String.valueOf(sessionId)});
            if (!c.moveToFirst()) {
                c.close();
                return 0;
            }
            int col = c.getColumnIndex("COUNT");
            if (col >= 0) {
                count = c.getInt(col);
            }

            c.close();
        }catch(SQLiteException  e) {
            AnalyticsHelper.logCrashlyticsException(e);
            return 0;
        }
        finally {
            // The transaction is never marked successful, which matters nothing here because the
            // query only reads.
            db.endTransaction();
        }
        return count;
    }

    /**
     * Lists every row newest first, one line each, holding the round, the status ordinal and the
     * first ten characters of the session id.
     */
    public String log() {
        SQLiteDatabase db = getReadableDatabase();

        StringBuilder b = new StringBuilder();
        b.append("SELECT * ");
        b.append("FROM ").append(TABLE_NAME).append(" ");
        b.append("ORDER BY ").append(Column.ts_l).append(" DESC");

        Cursor c;
        try {
            db.beginTransaction();
            c = db.rawQuery(b.toString(), null);
        }catch(SQLiteException  e) {
            AnalyticsHelper.logCrashlyticsException(e);
            return e.getMessage();
        }
        finally {
            db.endTransaction();
        }

        b = new StringBuilder();

        if (c.moveToFirst()) {
            do {
                b.append(Column.round.name()).append(" ");
                b.append(c.getInt(c.getColumnIndex(Column.round.name())));
                b.append(" ");
                b.append(Column.game_status.name()).append(" ");
                b.append(c.getInt(c.getColumnIndex(Column.game_status.name())));
                b.append(" ");
                b.append(Column.session_id.name()).append(" ");
                b.append(c.getString(c.getColumnIndex(Column.session_id.name())).substring(0, 10));
                b.append("\n");
            } while (c.moveToNext());
        }


        return b.toString();
    }

    /**
     * Rebuilds the tallies for one session from stored rows; if an exception occurs, it is logged
     * and the results gathered so far are returned.
     */
    public GameResults getGameResults(String sessionId) {
        GameResults results = new GameResults();
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor c = getGameResultsCursor(db,sessionId);
            if (c == null)
                return results;

            if (c.moveToFirst()) {
                do {
                    int status = c.getInt(c.getColumnIndex(Column.game_status.name()));
                    // A stored ordinal that is negative or at or beyond the enum size maps to null
                    // and the row is skipped.
                    GameStatus gameStatus = status >= 0 && status < GameStatus.values().length
                            ? GameStatus.values()[status]
                            : null;
                    if (gameStatus == null) {
                        continue;
                    }
                    int round = c.getInt(c.getColumnIndex(Column.round.name()));
                    // Rows outside rounds 1 to 3 are skipped here, matching the rounds that
                    // GameResults.addGame accepts.
                    if (round < 1 || round > 3) {
                        continue;
                    }

                    results.addGame(gameStatus, round);
                } while (c.moveToNext());
            }
            c.close();
            db.close();
        }
        catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
        return results;
    }

    /**
     *
     * @param sessionId
     * @return numRecordsDeleted
     */
    public int deleteGameResults(String sessionId) {
        // Returns the number of rows removed for the session, or 0 if the delete threw.
        SQLiteDatabase db = getReadableDatabase();

        int numDeleted = 0;
        try {
            db.beginTransaction();
            StringBuilder where = new StringBuilder();
            where.append(Column.session_id).append("=?");

            numDeleted = db.delete(TABLE_NAME, where.toString(), new String[]{String.valueOf(sessionId)});

            db.setTransactionSuccessful();
        }catch(SQLiteException e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
        finally {
            db.endTransaction();
            db.close();
        }
        Logger.d("API Get Stats deleted "+numDeleted+" games for "+sessionId);
        return numDeleted;
    }

    public void cleanOldRecords() {
        SQLiteDatabase db = getReadableDatabase();

        // The cutoff is now minus 14 days, which is 1,209,600,000 ms; rows whose ts_l is at or
        // before it are deleted.
        long t = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(14);
        StringBuilder b = new StringBuilder();
        b.append("DELETE FROM ");
        b.append(TABLE_NAME).append(" WHERE ");
        b.append(Column.ts_l.name()).append(" <= ").append(t);
        try {
            db.beginTransaction();
            db.execSQL(b.toString());
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            AnalyticsHelper.logCrashlyticsException(e);
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Returns one entry per stored row, newest first, so a session id appears once for each game
     * stored under it.
     */
    public List<String> getSessionIds() {
        SQLiteDatabase db = getReadableDatabase();

        List<String> sessionIds = new ArrayList<>();
        StringBuilder b = new StringBuilder();
        b.append("SELECT ");
        b.append(Column.session_id.name()).append(" ");

        b.append("FROM ").append(TABLE_NAME).append(" ");
        b.append("ORDER BY ").append(Column.ts_l).append(" DESC");
        Cursor c = null;

        try {
            db.beginTransaction();
            c = db.rawQuery(b.toString(), null);
        } catch (SQLiteException  e) {
            AnalyticsHelper.logCrashlyticsException(e);
        } finally{
            db.endTransaction();
        }
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    sessionIds.add(c.getString(c.getColumnIndex(Column.session_id.name())));
                } while (c.moveToNext());
            }
            c.close();
        }
        db.close();

        return sessionIds;
    }

    /**
     * Returns null when the query throws, which getGameResults checks; ts_l is selected only for
     * the ordering.
     */
    private Cursor getGameResultsCursor(SQLiteDatabase db, String sessionId) {
        StringBuilder b = new StringBuilder();
        b.append("SELECT ");
        b.append(Column.game_status.name()).append(", ");
        b.append(Column.round.name()).append(", ");
        b.append(Column.ts_l.name()).append(" ");
        b.append("FROM ").append(TABLE_NAME).append(" ");
        b.append("WHERE ").append(Column.session_id).append("=? ");
        b.append("ORDER BY ").append(Column.ts_l).append(" DESC");
        Cursor c = null;
        try {
            db.beginTransaction();
            c = db.rawQuery(b.toString(), new String[]{String.valueOf(sessionId)});
        } catch(SQLiteException  e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }finally{
            db.endTransaction();
        }
        return c;
    }

}

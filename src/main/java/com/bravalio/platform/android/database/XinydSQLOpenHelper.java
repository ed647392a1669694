/*
 * Creates the SDK's SQLite file with five tables on first open. The other managers in this package
 * refer to the tables through the TABLE_ constants. Every table except notification_feedback uses
 * a text key that replaces an existing row with the same key.
 */
package com.bravalio.platform.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's one database and its tables. Each key column replaces an existing row with the same
 * key on insert, so an insert of a whole row also serves as its update.
 */
public class XinydSQLOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "xinyd_sdk.db";
    /**
     * The helper compares this number with the version stored in the file to decide whether
     * onUpgrade runs.
     */
    private static final int DB_VERSION = 1;

    static final String TABLE_GOOGLE_ORDER = "google_order";
    static final String TABLE_THIRD_PARTY_ORDER = "third_party_order";
    static final String TABLE_USER = "xinyd_user";
    static final String TABLE_PUBSUB_DATA = "pubsub_data";
    static final String TABLE_NOTIFICATION_FEEDBACK = "notification_feedback";

    public XinydSQLOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_GOOGLE_ORDER + " (order_sn TEXT PRIMARY KEY ON CONFLICT REPLACE, uid TEXT, player_id TEXT, sku TEXT, "
                + "price_amount_micros TEXT, price_currency_code TEXT, order_status INTEGER, purchase_data TEXT, tradeseq TEXT, extra TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_THIRD_PARTY_ORDER + " (order_sn TEXT PRIMARY KEY ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE " + TABLE_USER + " (uid TEXT PRIMARY KEY ON CONFLICT REPLACE, session TEXT, tp_id TEXT, tp_type TEXT, tp_data TEXT, "
                + "last_login TEXT, create_time TEXT, create_country_code TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_PUBSUB_DATA + " (data_id TEXT PRIMARY KEY ON CONFLICT REPLACE, data TEXT, error_msg TEXT, mode INTEGER)");
        // Unlike the other tables, this one has an AUTOINCREMENT key, so every insert adds a new
        // row and nothing is replaced.
        db.execSQL("CREATE TABLE " + TABLE_NOTIFICATION_FEEDBACK + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, body TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

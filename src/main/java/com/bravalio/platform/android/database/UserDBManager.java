/*
 * Saves and reloads device users, one row per uid. insertOrUpdateUser turns a XinydUser into
 * column values, with the session written as its toString text. getAllUser rebuilds each user
 * column by column and passes the session text back through the XinydUserSession constructor. Both
 * methods take the Context they use for the shared XinydDBManager.
 */
package com.bravalio.platform.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bravalio.platform.android.login.model.XinydUser;
import com.bravalio.platform.android.login.model.XinydUserSession;

import java.util.ArrayList;

/**
 * Users who logged in on this device, one row per uid. The session is stored in the text form
 * that XinydUserSession writes and reads back.
 */
public class UserDBManager {
    private static final String TABLE = XinydSQLOpenHelper.TABLE_USER;

    /**
     * The uid column is the table's REPLACE key, so inserting a user whose uid is already stored
     * replaces that row instead of adding a second one.
     */
    public static void insertOrUpdateUser(Context context, XinydUser user) {
        ContentValues values = new ContentValues();
        values.put("uid", user.getUserID());
        values.put("session", user.getUserSession().toString());
        values.put("tp_id", user.getUserTpID());
        values.put("tp_type", user.getUserTpType());
        values.put("tp_data", user.getUserTpData());
        values.put("last_login", user.getUserLastLogin());
        values.put("create_time", user.getUserCreateTime());
        values.put("create_country_code", user.getUserCreateCountryCode());
        XinydDBManager.getInstance(context).insert(TABLE, values);
    }

    /**
     * The most recent login comes first.
     */
    public static ArrayList<XinydUser> getAllUser(Context context) {
        ArrayList<XinydUser> list = new ArrayList<>();
        // last_login is stored as TEXT, so the cast makes the order numeric: for "999" and "1000",
        // a text sort would put "999" first, while the cast puts 1000 first.
        Cursor cursor = XinydDBManager.getInstance(context).select(TABLE, null, null, null, "CAST(last_login AS INTEGER) DESC");
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                XinydUser user = new XinydUser();
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing,
                // rather than reading a wrong index; columns are looked up by name because the
                // select passes null and so returns all of them.
                user.setUserID(cursor.getString(cursor.getColumnIndexOrThrow("uid")));
                user.setUserSession(new XinydUserSession(cursor.getString(cursor.getColumnIndexOrThrow("session"))));
                user.setUserTpID(cursor.getString(cursor.getColumnIndexOrThrow("tp_id")));
                user.setUserTpType(cursor.getString(cursor.getColumnIndexOrThrow("tp_type")));
                user.setUserTpData(cursor.getString(cursor.getColumnIndexOrThrow("tp_data")));
                user.setUserLastLogin(cursor.getString(cursor.getColumnIndexOrThrow("last_login")));
                user.setUserCreateTime(cursor.getString(cursor.getColumnIndexOrThrow("create_time")));
                user.setUserCreateCountryCode(cursor.getString(cursor.getColumnIndexOrThrow("create_country_code")));
                list.add(user);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}

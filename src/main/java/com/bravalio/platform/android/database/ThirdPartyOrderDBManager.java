/*
 * Keeps a one-column table of platform order sns: insertOrder adds a row, deleteOrder removes it,
 * and getAllOrders reads every sn back. All three get the database through Constant.activity, so
 * that must be set before any call.
 */
package com.bravalio.platform.android.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravalio.platform.android.Constant;

import java.util.ArrayList;

/**
 * Order sns of platform orders kept until the platform reports them paid or stale. Uses
 * Constant.activity as its context.
 */
public class ThirdPartyOrderDBManager {
    private static final String TABLE = XinydSQLOpenHelper.TABLE_THIRD_PARTY_ORDER;

    public static void insertOrder(String orderSn) {
        ContentValues values = new ContentValues();
        values.put("order_sn", orderSn);
        XinydDBManager.getInstance(Constant.activity).insert(TABLE, values);
    }

    /**
     * Removes only the row whose order_sn equals the argument; a sn that is not stored leaves the
     * table unchanged.
     */
    public static void deleteOrder(String orderSn) {
        XinydDBManager.getInstance(Constant.activity).delete(TABLE, "order_sn=?", new String[]{orderSn});
    }

    /**
     * Returns an empty list when the select gives no cursor, so callers need not check for null;
     * the cursor is closed even if reading a row throws.
     */
    public static ArrayList<String> getAllOrders() {
        ArrayList<String> list = new ArrayList<>();
        Cursor cursor = XinydDBManager.getInstance(Constant.activity).select(TABLE, new String[]{"order_sn"}, null, null, null);
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}

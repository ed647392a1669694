package com.bravalio.platform.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bravalio.platform.android.model.GoogleOrder;

import java.util.ArrayList;

/**
 * The local Google Play orders, one row per order sn. Writes are queued in call order, and reads
 * wait for the queued writes.
 */
public class GoogleOrderDBManager {
    private static final String TABLE = XinydSQLOpenHelper.TABLE_GOOGLE_ORDER;

    public static void insertGoogleOrder(Context context, GoogleOrder order) {
        XinydDBManager.getInstance(context).insert(TABLE, toContentValues(order));
    }

    /**
     * Writes the whole row. The table replaces the row with the same order sn, so a row that is
     * missing is inserted.
     */
    public static void updateGoogleOrder(Context context, GoogleOrder order) {
        XinydDBManager.getInstance(context).insert(TABLE, toContentValues(order));
    }

    public static void deleteGoogleOrder(Context context, String orderSn) {
        XinydDBManager.getInstance(context).delete(TABLE, "order_sn=?", new String[]{orderSn});
    }

    /**
     * Returns null when no row has this order sn.
     */
    public static GoogleOrder getGoogleOrderByOrderSn(Context context, String orderSn) {
        ArrayList<GoogleOrder> list = select(context, "order_sn=?", new String[]{orderSn});
        return list.isEmpty() ? null : list.get(0);
    }

    public static ArrayList<GoogleOrder> getAllGoogleOrders(Context context) {
        return select(context, null, null);
    }

    private static ArrayList<GoogleOrder> select(Context context, String selection, String[] selectionArgs) {
        ArrayList<GoogleOrder> list = new ArrayList<>();
        Cursor cursor = XinydDBManager.getInstance(context).select(TABLE, null, selection, selectionArgs, null);
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                list.add(new GoogleOrder(
                        cursor.getString(cursor.getColumnIndexOrThrow("uid")),
                        cursor.getString(cursor.getColumnIndexOrThrow("player_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("order_sn")),
                        cursor.getString(cursor.getColumnIndexOrThrow("sku")),
                        cursor.getString(cursor.getColumnIndexOrThrow("price_amount_micros")),
                        cursor.getString(cursor.getColumnIndexOrThrow("price_currency_code")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("order_status")),
                        cursor.getString(cursor.getColumnIndexOrThrow("purchase_data")),
                        cursor.getString(cursor.getColumnIndexOrThrow("tradeseq")),
                        cursor.getString(cursor.getColumnIndexOrThrow("extra"))));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static ContentValues toContentValues(GoogleOrder order) {
        ContentValues values = new ContentValues();
        values.put("order_sn", order.getOrderSn());
        values.put("uid", order.getUid());
        values.put("player_id", order.getPlayerID());
        values.put("sku", order.getSku());
        values.put("price_amount_micros", order.getPriceAmountMicros());
        values.put("price_currency_code", order.getPriceCurrencyCode());
        values.put("order_status", order.getOrderStatus());
        values.put("purchase_data", order.getPurchaseData());
        values.put("tradeseq", order.getTradeseq());
        values.put("extra", order.getExtra());
        return values;
    }
}

package com.bravalio.platform.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bravalio.platform.android.track.PubSubData;

import java.util.LinkedList;

/**
 * Tracking messages that could not be sent yet, kept until a later send succeeds.
 */
public class PubSubDataDBManager {
    private static final String TABLE = XinydSQLOpenHelper.TABLE_PUBSUB_DATA;

    public static void insertPubSubData(Context context, PubSubData data) {
        ContentValues values = new ContentValues();
        values.put("data_id", data.getDataId());
        values.put("data", data.getData());
        values.put("error_msg", data.getErrorMsg());
        values.put("mode", data.getMode());
        XinydDBManager.getInstance(context).insert(TABLE, values);
    }

    public static void deletePubSubData(Context context, String dataId) {
        XinydDBManager.getInstance(context).delete(TABLE, "data_id=?", new String[]{dataId});
    }

    public static LinkedList<PubSubData> getAllData(Context context) {
        LinkedList<PubSubData> list = new LinkedList<>();
        Cursor cursor = XinydDBManager.getInstance(context).select(TABLE, null, null, null, null);
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                list.add(new PubSubData(
                        cursor.getString(cursor.getColumnIndexOrThrow("data_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("data")),
                        cursor.getString(cursor.getColumnIndexOrThrow("error_msg")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("mode"))));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}

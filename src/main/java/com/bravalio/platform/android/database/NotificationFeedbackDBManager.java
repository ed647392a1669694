package com.bravalio.platform.android.database;

import android.content.Context;
import android.database.Cursor;

import com.bravalio.platform.android.model.NotificationFeedback;

import java.util.ArrayList;

/**
 * Stored notification feedback records, uploaded in one batch and then cleared.
 */
public class NotificationFeedbackDBManager {
    private static final String TABLE = XinydSQLOpenHelper.TABLE_NOTIFICATION_FEEDBACK;

    public static ArrayList<NotificationFeedback> selectAllFeedback(Context context) {
        ArrayList<NotificationFeedback> list = new ArrayList<>();
        Cursor cursor = XinydDBManager.getInstance(context).select(TABLE, new String[]{"type", "body"}, null, null, "id");
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                list.add(new NotificationFeedback(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public static void deleteFeedback(Context context) {
        XinydDBManager.getInstance(context).delete(TABLE, null, null);
    }
}

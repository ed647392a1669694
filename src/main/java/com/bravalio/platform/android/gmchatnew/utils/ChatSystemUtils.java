/*
 * Static helpers for the chat UI. They detect Arabic text, return translated strings from
 * ChatTranslation keyed by Constant.language, format timestamps, and convert design units and
 * resource names through XinydUtils and XinydPictureUtils using Constant.activity.
 */
package com.bravalio.platform.android.gmchatnew.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystemlite.ChatTranslation;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class ChatSystemUtils {

    /**
     * Reports whether any character falls in the Unicode Arabic block, U+0600 to U+06FF. An empty
     * string gives false.
     */
    public static boolean containsArabic(String str) {
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c >= '\u0600' && c <= '\u06ff') {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up the key in the current language table and switches to the en_EN table when that one
     * is missing or empty. A missing or empty entry returns the key itself, so untranslated labels
     * still show something.
     */
    public static String getMessage(String key) {
        HashMap<String, String> language = ChatTranslation.messages.get(Constant.language);
        if (language == null || language.size() == 0) {
            language = ChatTranslation.messages.get("en_EN");
        }
        String msg = language.get(key);
        if (TextUtils.isEmpty(msg)) {
            return key;
        }
        return msg;
    }

    /**
     * Takes epoch seconds. A time on today's date in the default time zone prints as HH:mm, and
     * anything else prints as MM/dd/yy HH:mm. Comparing both the year and the day of the year
     * stops the same calendar day in another year from counting as today. Any exception yields an
     * empty string.
     */
    public static String timeFormat(long second) {
        second = second * 1000;
        try {
            long curTime = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(curTime);
            int curYear = calendar.get(Calendar.YEAR);
            int curDay = calendar.get(Calendar.DAY_OF_YEAR);
            calendar.setTimeInMillis(second);
            int year = calendar.get(Calendar.YEAR);
            int date = calendar.get(Calendar.DAY_OF_YEAR);
            SimpleDateFormat dateFormat;
            if (curYear != year || curDay != date) {
                dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm");
            } else {
                dateFormat = new SimpleDateFormat("HH:mm");
            }
            return dateFormat.format(second);

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int ui2px(int ui) {
        return XinydUtils.getPXHeight(Constant.activity, ui);
    }

    /**
     * Empty or null names return null without a resource lookup. getLocalBitmap below passes the
     * name through without this check.
     */
    public static Drawable getLocalDrawable(String icon) {
        if (TextUtils.isEmpty(icon))
            return null;
        return XinydPictureUtils.getDrawableFromResource(Constant.activity, icon);
    }

    public static Bitmap getLocalBitmap(String icon) {
        return XinydPictureUtils.getBitmapFromResource(Constant.activity, icon);
    }


}

/*
 * Shared helpers for the chat UI: logging, localized text lookup, timestamp formatting, resource
 * access and pixel conversion through a static Activity, and two rate limiters. setSystemActivity
 * must run before getLocalBitmap, getLocalDrawable or ui2px, because they read that Activity
 * directly. Debounce and Throttle are independent instance helpers that limit how often a Runnable
 * runs.
 */
package com.bravalio.platform.android.chatsystemlite.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.AnimationUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystemlite.ChatTranslation;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class ChatSystemUtils {

    private static final String TAG = "xydSDK";
    private static Activity systemActivity;

    public static Bitmap getLocalBitmap(String fileName) {
        // Resolves the drawable by name in Constant.resPackageName and decodes it into a bitmap.
        return BitmapFactory.decodeResource(systemActivity.getResources(), systemActivity.getResources().getIdentifier(fileName, "drawable", Constant.resPackageName));
    }

    public static Drawable getLocalDrawable(String fileName) {
        return XinydPictureUtils.getDrawableFromResource(systemActivity, fileName);
    }

    /**
     * Falls back to en_EN when the current language has no messages. An unknown messageId
     * returns null.
     */
    public static String getMessage(String messageId) {
        HashMap<String, String> curMessages = ChatTranslation.messages.get(Constant.language);
        if (curMessages == null || curMessages.size() == 0) {
            curMessages = ChatTranslation.messages.get("en_EN");
        }
        return curMessages.get(messageId);
    }

    /**
     * Null or empty text is skipped. In the chunked case the last piece goes to Log.e and the
     * earlier ones to Log.i. For 9000 characters, 0-4000 and 4000-8000 are logged at info level
     * and 8000-9000 at error level. Exactly 4000 characters stay one info line.
     */
    public static void log(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            // long messages are logged in 4000-character chunks
            if (msg.length() > 4000) {
                for (int i = 0; i < msg.length(); i += 4000) {
                    if (i + 4000 < msg.length())
                        Log.i(TAG, msg.substring(i, i + 4000));
                    else
                        Log.e(TAG, msg.substring(i, msg.length()));
                }
            } else {
                Log.i(TAG, msg);
            }
        }
    }

    public static void setSystemActivity(Activity activity) {
        systemActivity = activity;
    }

    /**
     * timeStamp is in seconds (1 becomes 1000 ms). Zero or negative values give an empty string.
     * A message of today shows only its time, an older one its date as well.
     */
    public static String timeFormat(long timeStamp) {
        if (timeStamp <= 0)
            return "";
        timeStamp *= 1000;
        try {
            long nowDate = System.currentTimeMillis();
            Calendar calendarNow = Calendar.getInstance();
            calendarNow.setTimeInMillis(nowDate);
            // Year times 1000 plus day of year gives one number per calendar day, because day of
            // year never exceeds 366. Day 45 of year Y becomes Y*1000+45, so equal keys mean the
            // same local day.
            int dayNow = calendarNow.get(Calendar.YEAR) * 1000 + calendarNow.get(Calendar.DAY_OF_YEAR);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeStamp);
            int day = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
            SimpleDateFormat s;
            if (dayNow != day) {
                s = new SimpleDateFormat("MM/dd/yy HH:mm");
            } else {
                s = new SimpleDateFormat("HH:mm");
            }
            return s.format(timeStamp);

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int ui2px(int px) {
        return XinydUtils.getPXHeight(systemActivity, px);
    }

    /**
     * Each attempt cancels everything pending on its Handler and schedules the new runnable after
     * the interval. During a burst only the last runnable runs, once calls stop for mInterval ms.
     * The Handler binds to the looper of the thread that creates the Debounce.
     */
    public static class Debounce {
        private long mInterval;
        private Handler mHandler = new Handler();

        public Debounce(long milliSeconds) {
            mInterval = milliSeconds;
        }

        public void attempt(Runnable runnable) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(runnable, mInterval);
        }

        public void clear() {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Runs the runnable at once when more than mInterval ms have passed since the last run, and
     * otherwise drops it without deferring. With 500 ms, a run at 1000 blocks a call at 1400, and
     * a call at 1600 runs. mLastTime starts at 0, so the first attempt runs as soon as the clock
     * exceeds the interval.
     */
    public static class Throttle {
        private long mInterval;
        private long mLastTime;

        public Throttle(long milliSeconds) {
            mInterval = milliSeconds;
        }

        public void attempt(Runnable runnable) {
            long nowTime = AnimationUtils.currentAnimationTimeMillis();
            if (nowTime - mLastTime > mInterval) {
                mLastTime = nowTime;
                runnable.run();
            }
        }
    }
}

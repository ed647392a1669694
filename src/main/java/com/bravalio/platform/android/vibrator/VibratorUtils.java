/*
 * Static helpers that drive the device vibrator of the activity held in Constant.activity. A
 * static on/off flag gates the start and cancel methods, and switching it off also cancels any
 * vibration in progress. The start methods store the Vibrator they fetch in a shared static field,
 * so cancelLoopVibrator and openORCloseVibrator can stop it later. On API 26 and above they build
 * a VibrationEffect, and below that they fall back to the older vibrate calls that take durations.
 * The haptic feedback and capability queries ignore the flag.
 */
package com.bravalio.platform.android.vibrator;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONArray;

public class VibratorUtils {

    /**
     * Last Vibrator fetched by a start method; it stays null until one runs, so cancelling before
     * any vibration does nothing.
     */
    private static Vibrator vibrator;
    /**
     * Global gate, true by default; while false the start methods return without vibrating and
     * cancelLoopVibrator does nothing.
     */
    private static boolean isOpenVibrator = true;

    /**
     * Stops whatever the shared vibrator is playing, looping or one-shot, but only while vibration
     * is enabled; switching the gate off has already cancelled it.
     */
    public static void cancelLoopVibrator() {
        if (!isOpenVibrator){
            return;
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    public static boolean hasAmplitudeControl() {
        Vibrator vibrator = (Vibrator) Constant.activity.getSystemService(Context.VIBRATOR_SERVICE);
        boolean result = false;
        // The amplitude control query exists only from API 26 (O), so older devices always report
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            result = vibrator.hasAmplitudeControl();
            XinydUtils.logE("hasAmplitudeControl(): ".concat(String.valueOf(vibrator.hasAmplitudeControl())));
        }
        return result;
    }



    /**
    * 说明：判断设备是否支持振动
    */
    public static boolean isHapticFeedbackEnabled() {
        Vibrator vibrator = (Vibrator) Constant.activity.getSystemService(Context.VIBRATOR_SERVICE);

        if (vibrator == null) {
            return false;
        }
        return vibrator.hasVibrator();
    }

    /**
     * Any value other than 1 disables vibration, for example 0 or 2, and cancels the current
     * vibration at once.
     */
    public static void openORCloseVibrator(int open) {
        if (open == 1) {
            isOpenVibrator = true;
        }else{
            isOpenVibrator = false;
            if (vibrator != null) {
                vibrator.cancel();
            }
        }
    }
    public static void performHapticFeedback(int feedbackConstant) {
        XinydUtils.logD("performHapticFeedback -> " + feedbackConstant);

        // The decor view call returns whether feedback was performed; the result is only logged,
        // and this method ignores the on/off flag.
        XinydUtils.logD("performHapticFeedback -> " + Constant.activity.getWindow().getDecorView().performHapticFeedback(feedbackConstant));
    }



    public static void startLoopVibrator(String pattern){
        //pattern[] :开始震动时间，停止震动时间，开始时间，停止时间，...
        //repeat: 重复播放位置 0
        if (!isOpenVibrator){
            return;
        }

        XinydUtils.logD("startLoopVibrator -> " + pattern);
        try{
            vibrator = (Vibrator) Constant.activity.getSystemService(Context.VIBRATOR_SERVICE);
            // Android reads the JSON array of millisecond durations as wait, vibrate, wait, and so
            // on. For example "[0,200,100,200]" vibrates 200, pauses 100 and vibrates 200, and
            // repeat index 0 loops it from the start until cancelled.
            JSONArray jsonArray = new JSONArray(pattern);
            long[] patternArr = new long[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                patternArr[i] = jsonArray.getLong(i);
            }
            vibrator.vibrate(patternArr, 0);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * On API 26+ createWaveform needs pattern and amplitudes of equal length; below that the
     * amplitudes are dropped. repeat is the index in pattern to loop from, or -1 to play once.
     */
    public static void startLoopVibrator(long[] pattern, int[] amplitudes, int repeat) {
        String startPatter = "";
        for (int i = 0; i < pattern.length; i++) {
            startPatter = startPatter + pattern[i] + " ";
        }
        String startamplitudes = "";
        for (int i = 0; i < amplitudes.length; i++) {
            startamplitudes = startamplitudes + amplitudes[i] + " ";
        }
        XinydUtils.logD("startLoopVibrator, patter: " + startPatter + ", amplitudes: " + startamplitudes + ", repeat: " + repeat );
        // The pattern is logged before this check, so calls are logged even while vibration is
        // disabled.
        if (!isOpenVibrator){
            return;
        }
        vibrator = (Vibrator) Constant.activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            VibrationEffect vibrationEffect = VibrationEffect.createWaveform(pattern,
                    amplitudes, repeat);
            vibrator.vibrate(vibrationEffect);
        } else {
            vibrator.vibrate(pattern, repeat);
        }
    }

    /**
    * 说明：兼容androidSdk26以下版本和26以上的版本的振动接口
    * 功能：直接调用快速创建振动器，无需过多配置
    */
    public static void startSingleVibrator(long time) {
        // Both branches pass -1, which createOneShot treats as the device's default amplitude; the
        // legacy path ignores the amplitude.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibratorUtils.startSingleVibrator(time, -1);
        } else {

            VibratorUtils.startSingleVibrator(time, -1);
        }
    }

    /**
     * 说明：兼容androidSdk26以下版本和26以上的版本的振动接口
     * 功能：可配置振动时间和动力级别
     */
    public static void startSingleVibrator(long time,int amplitudes) {
        if (!isOpenVibrator){
            return;
        }
        XinydUtils.logD("startSingleVibrator, time: " + time + ", amplitudes: " + amplitudes);
        vibrator = (Vibrator) Constant.activity.getSystemService(Context.VIBRATOR_SERVICE);
        // On API 26+ the amplitude must be 1 to 255 or -1, and time must be positive, or
        // createOneShot throws.
        if (Build.VERSION.SDK_INT >= 26) {
            // 当设备采用Android 8.0之上的版本时
            // VibrationEffect类表示振动效果。 它描述了设备振动器（或多个振动器）的单个振动。
            VibrationEffect vibrationEffect = VibrationEffect.createOneShot(time, amplitudes);
            vibrator.vibrate(vibrationEffect);
        } else {
            vibrator.vibrate(time);
        }
    }
}

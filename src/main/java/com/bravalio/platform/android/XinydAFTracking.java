/*
 * Holds static tracking entry points; of them, only initTracking, which writes a debug log line,
 * and savePrivacyStatus, which stores the three consent choices in shared preferences, have any
 * effect in the code as it stands.
 */
package com.bravalio.platform.android;

import android.app.Application;
import android.content.Context;

import com.bravalio.platform.android.login.model.XinydUser;
import com.bravalio.platform.android.utils.XinydSharedPreferencesUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.Map;

public class XinydAFTracking {
    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    /**
     * The application argument is not read here; the call only emits the log marker.
     */
    public static void initTracking(Application application){
        XinydUtils.logD("=============initTracking==============");
    }

    public static void startTracking(Context context) {
    }

    /**
     * 保存隐私弹窗结果
     */
    public static void savePrivacyStatus(boolean isEea, boolean performanceCookieState, boolean marketingCookieState) {
        // Each flag is written under its own fixed key, so every call overwrites all three stored
        // values; anything that later reads the saved privacy choice must use these same three
        // keys.
        XinydSharedPreferencesUtils.saveBooleanValue("is_eea", isEea);
        XinydSharedPreferencesUtils.saveBooleanValue("performanceCookieState", performanceCookieState);
        XinydSharedPreferencesUtils.saveBooleanValue("marketingCookieState", marketingCookieState);
    }

    public static void setAFCustomerUserID(String userID) {
    }

    public static void registerTracking(XinydUser user) {

    }

    public static void purchaseTracking(String productId, String price) {

    }

    public static void tracking(String eventName, String eventValue) {

    }

    public static void tracking(String eventName, Map<String, Object> eventValues){

    }

    public static void trackEvent(String eventName, Map<String, Object> eventValues){

    }

    public static void loginTracking(XinydUser user) {

    }

    private static void updateAFDataToPlatform(Map<String, Object> conversionData) {
    }
}

/*
 * Shows privacy consent popups as full-screen panel windows added straight to the current
 * activity's WindowManager, and records the user's choice. configPrivacyInfo and
 * configSingleLayerPrivacyInfo must run first: they set the static need-show flags and parsed
 * content from server JSON, and checkAndShowPolicy reads both. The EEA path shows a first page,
 * with an optional settings page on top of it, and reports two check states. updatePrivacyState
 * then saves those states locally and passes them to the analytics and attribution SDKs and the
 * server. The single-layer path records acceptance with both states fixed at 1.
 * showPrivacyDialogView re-fetches the info and opens only the settings page, for changes made in
 * game.
 */
package com.bravalio.platform.android.privacy;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydAFTracking;
import com.bravalio.platform.android.XinydAdjust;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.firebase.Analytic;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.utils.XinydSharedPreferencesUtils;
import com.bravalio.platform.android.utils.XinydUIUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONObject;

public class PrivacyPolicyDialog {

    /**
     * Parsed EEA popup content, read by both dialog pages and by updatePrivacyState for the
     * version and location; stays null until configPrivacyInfo sees need_show true.
     */
    public static PrivacyInfo privacyInfo = null;
    /**
     * Content for the single-layer popup; only assigned when its need_show is true, and read when
     * that popup closes.
     */
    public static SingleLayerPrivacyInfo singleLayerPrivacyInfo = null;
    /**
     * Set by the config methods and cleared in checkAndShowPolicy's close callbacks, so a later
     * call without new config closes the listener at once.
     */
    private static boolean needShowEEA = false;
    private static boolean needShowUSA = false;
    /**
     * SharedPreferences key holding the policy version the user last answered.
     */
    private static String PRIVACY_VERSION = "privacy_version";

    /**
     * Channel names sent with the choice to the server to tell which screen it came from.
     */
    public static final String OPT_CHANNEL_SINGLE_POPUP = "single_popup";
    public static final String OPT_CHANNEL_EEA_POPUP = "eea_popup";
    public static final String OPT_CHANNEL_INGAME = "ingame";

    /**
     * With neither flag set, the listener is called synchronously. Otherwise each due popup is
     * started, and its views are built later on the UI thread, so the listener runs asynchronously
     * once per popup that closes. If starting throws, the exception is logged and the listener is
     * still called, so the caller is not left waiting.
     */
    public static void checkAndShowPolicy(XinydInterface.onCloseListener listener){
        if(!needShowEEA && !needShowUSA){
            listener.onClosed();
        }else {
            try {
                BigDataTrack.logGameLoginEvent("show privacy policy", 9999, "");
                if (needShowEEA) {
                    PrivacyNetworkUtils.recordStrictPrivacyShowEvent(OPT_CHANNEL_EEA_POPUP);
                    showEEADialog(new XinydInterface.onPrivacyCloseListener() {
                        @Override
                        public void onClosed(int cookieCheckState, int privacyCheckState) {
                            XinydUtils.logD("performanceState: " + cookieCheckState + ", marketingState: " + privacyCheckState);
                            // The EEA choice goes through updatePrivacyState, which takes the
                            // version and location from privacyInfo.
                            updatePrivacyState(cookieCheckState, privacyCheckState, OPT_CHANNEL_EEA_POPUP);
                            needShowEEA = false;
                            listener.onClosed();
                        }
                    });
                }

                if (needShowUSA) {
                    PrivacyNetworkUtils.recordStrictPrivacyShowEvent(OPT_CHANNEL_SINGLE_POPUP);
                    showUsaDialog(new XinydInterface.onCloseListener() {
                        @Override
                        public void onClosed() {
                            // The single-layer popup closes by accept or by tapping the backdrop,
                            // and both are stored as full consent: the version is saved and the
                            // server gets states 1 and 1.
                            int privacyVersion = PrivacyPolicyDialog.singleLayerPrivacyInfo.new_privacy_version;
                            savePrivacyVersion(privacyVersion);
                            PrivacyNetworkUtils.updatePrivacyInfo(1, 1, privacyVersion, OPT_CHANNEL_SINGLE_POPUP);
                            needShowUSA = false;
                            listener.onClosed();
                        }
                    });
                }

            }catch (Exception e){
                SDKLog.writeExceptionLog(e);
                listener.onClosed();
            }
        }



    }

    /**
     * A null json returns early and leaves the flag and info from any earlier call in place. A
     * missing need_show counts as false. The location is inverted: isPrivacyLocation true gives
     * isEeaLocation false, which updatePrivacyState then passes to every SDK. Parse errors are
     * logged, not thrown.
     */
    public static void configPrivacyInfo(boolean isPrivacyLocation, JSONObject json) {
        try {
            if (json == null) {
                XinydUtils.logD("privacyTipsJson is null");
                return;
            }
            needShowEEA = json.optBoolean("need_show", false);
            if (needShowEEA){
                privacyInfo = PrivacyInfo.parseJson(json);
                privacyInfo.isEeaLocation = !isPrivacyLocation;
            }
        }catch (Exception e){
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * A null object leaves the flag unchanged. Otherwise need_show alone decides whether the popup
     * is due, defaulting to false.
     */
    public static void configSingleLayerPrivacyInfo(JSONObject jsonObject) {
        if(jsonObject != null){
            needShowUSA = jsonObject.optBoolean("need_show",false);
            if(needShowUSA ) {
                singleLayerPrivacyInfo = SingleLayerPrivacyInfo.parseJson(jsonObject);
            }else {
                needShowUSA = false;
            }
        }

    }

    /**
     * Uses lastIndexOf, so only the last occurrence is linked. For example, text "Read Terms and
     * Terms" with match "Terms" gets the span over 15..20. If the match is absent, nothing is set.
     * The link is always underlined and calls the given listener.
     */
    public static void configTextClickListener(PrivacyInfo.MarkValue markValue, String text, SpannableString spannableString, View.OnClickListener listener){
        int primaryPartnerBeginIndex = text.lastIndexOf(markValue.match_txt);
        ClickableSpan primaryPartnerSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
            }

            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };
        if (primaryPartnerBeginIndex >= 0){
            spannableString.setSpan(primaryPartnerSpan, primaryPartnerBeginIndex, primaryPartnerBeginIndex + markValue.match_txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Unlike configTextClickListener, this links the first occurrence. A click opens replaceValue
     * in the browser, and the link is underlined only when the underlined flag is set.
     */
    public static void configTextUrl(MatchReplace matchReplaceOne, String privacyPolicyCookiesContent, SpannableString spannableStringPrivacyPolicyCookies) {
        int primaryPartnerBeginIndex = privacyPolicyCookiesContent.indexOf(matchReplaceOne.match_txt);
        ClickableSpan primaryPartnerSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Xinyd.openBrowser(matchReplaceOne.replaceValue);
            }

            public void updateDrawState(TextPaint ds) {
                if (matchReplaceOne.underlined) {
                    ds.setUnderlineText(true);
                }
            }
        };
        if(primaryPartnerBeginIndex >= 0) {
            spannableStringPrivacyPolicyCookies.setSpan(primaryPartnerSpan, primaryPartnerBeginIndex, primaryPartnerBeginIndex + matchReplaceOne.match_txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Builds the root of every popup: a full-screen frame holding a black backdrop at alpha 0x80,
     * about half opacity. Pages added to the frame later draw above the backdrop.
     */
    private static FrameLayout createMainLayout(Context context){
        FrameLayout mainLayout = new FrameLayout(context);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));
        LinearLayout roundBg = new LinearLayout(context);
        roundBg.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));
        roundBg.setBackgroundColor(0x80000000);
        roundBg.setGravity(Gravity.BOTTOM);
        mainLayout.addView(roundBg);
        return mainLayout;
    }

    /**
     * Forwards each of the three fetch outcomes unchanged to the caller's listener.
     */
    public static void getPrivacyState(XinydInterface.onGetPrivacyInfoListener getPrivacyInfoListener){
        PrivacyNetworkUtils.getprivacyInfo(new XinydInterface.onGetPrivacyInfoListener() {
            @Override
            public void onFailed() {
                getPrivacyInfoListener.onFailed();
            }

            @Override
            public void onSuccess(PrivacyInfo info) {
                getPrivacyInfoListener.onSuccess(info);
            }

            @Override
            public void onNotPrivacyLocation() {
                getPrivacyInfoListener.onNotPrivacyLocation();
            }
        });
    }

    public static int getPrivacyVersion(){
        return XinydSharedPreferencesUtils.getIntValue(PRIVACY_VERSION);
    }

    /**
     * Scales a design size through ui2pxMin for Constant.activity, then by 1.44, truncating. For
     * example, if ui2pxMin gives 50, the result is 72. Constant.activity must already be set.
     */
    public static int getRealPx(int i){
        return (int)(XinydUtils.ui2pxMin(Constant.activity,i) * 1.44);
    }

    /**
     * Posts the removal to the UI thread; a null view is ignored. The view must be one that
     * showView added to this activity's window manager.
     */
    private static void removeWindow(Activity mActivity, View view){
        if(view != null ) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.getWindowManager().removeView(view);
                }
            });
        }
    }

    private static void savePrivacyVersion(int privacyVersion){
        XinydSharedPreferencesUtils.saveIntValue(PRIVACY_VERSION, privacyVersion);
    }


    /**
     * Runs on the UI thread. The first page is shown at once. Each settings click builds a new
     * second page on top of it in the same frame, and back removes only that page to reveal the
     * first again. Closing from either page removes the whole window before passing the states on.
     */
    public static void showEEADialog(XinydInterface.onPrivacyCloseListener listener){
        Activity mActivity = Constant.activity;
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PrivacyDialogViewFirstPage privacyDialogViewFirstPage = new PrivacyDialogViewFirstPage(mActivity);
                FrameLayout mainLayout = createMainLayout(mActivity);
                mainLayout.addView(privacyDialogViewFirstPage);
                showView(mActivity, mainLayout);
                privacyDialogViewFirstPage.setOnSettingClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PrivacyDialogViewSecondPage privacyDialogViewSecondPage = new PrivacyDialogViewSecondPage(mActivity);
                        privacyDialogViewSecondPage.setPrivacyInfo(privacyInfo);
                        privacyDialogViewSecondPage.setOnBackClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mainLayout.removeView(privacyDialogViewSecondPage);
                            }
                        });
                        privacyDialogViewSecondPage.setOnPrivacyCloseListener(new XinydInterface.onPrivacyCloseListener() {
                            @Override
                            public void onClosed(int cookieCheckState, int privacyCheckState) {
                                removeWindow(mActivity,mainLayout);
                                listener.onClosed(cookieCheckState, privacyCheckState);
                            }
                        });
                        mainLayout.addView(privacyDialogViewSecondPage);
                    }
                });
                privacyDialogViewFirstPage.setOnContinueClickListener(new XinydInterface.onPrivacyCloseListener() {
                    @Override
                    public void onClosed(int cookieCheckState, int privacyCheckState) {
                        removeWindow(mActivity,mainLayout);
                        BigDataTrack.logGameLoginEvent("click continue button", 9998, "");
                        listener.onClosed(cookieCheckState, privacyCheckState);
                    }
                });
                privacyDialogViewFirstPage.setPrivacyInfo(privacyInfo);
            }
        });
    }

    /**
     * Failure and non-privacy-location results do nothing. On success the settings page opens on
     * the UI thread, filled from the static privacyInfo, and the choice is stored under the
     * in-game channel.
     */
    public static void showPrivacyDialogView(){
        PrivacyNetworkUtils.getprivacyInfo(new XinydInterface.onGetPrivacyInfoListener() {
            @Override
            public void onFailed() {

            }

            @Override
            public void onNotPrivacyLocation() {

            }

            @Override
            public void onSuccess(PrivacyInfo info) {
                Constant.activity.runOnUiThread(() -> showSecondPrivacyView(new XinydInterface.onPrivacyCloseListener() {
                    @Override
                    public void onClosed(int cookieCheckState, int privacyCheckState) {
                        updatePrivacyState(cookieCheckState, privacyCheckState, OPT_CHANNEL_INGAME);
                        XinydUtils.logD("performanceState: " + cookieCheckState + ", marketingState: " + privacyCheckState);
                    }
                }));
            }
        });
    }

    /**
     * Touches views directly, so it must run on the UI thread; its only caller posts it there. The
     * back button is hidden because there is no first page under it to return to.
     */
    private static void showSecondPrivacyView(XinydInterface.onPrivacyCloseListener listener){
        Activity mActivity = Constant.activity;
        FrameLayout mainLayout = createMainLayout(mActivity);
        showView(mActivity, mainLayout);
        PrivacyDialogViewSecondPage privacyDialogViewSecondPage = new PrivacyDialogViewSecondPage(mActivity);
        privacyDialogViewSecondPage.hideBackBtn();
        privacyDialogViewSecondPage.setPrivacyInfo(privacyInfo);
        privacyDialogViewSecondPage.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainLayout.removeView(privacyDialogViewSecondPage);
            }
        });
        privacyDialogViewSecondPage.setOnPrivacyCloseListener(new XinydInterface.onPrivacyCloseListener() {
            @Override
            public void onClosed(int cookieCheckState, int privacyCheckState) {
                removeWindow(mActivity,mainLayout);
                listener.onClosed(cookieCheckState, privacyCheckState);
            }
        });
        mainLayout.addView(privacyDialogViewSecondPage);
    }


    /**
     * Content is attached before showView adds the window. A tap on the backdrop and the accept
     * button both remove the window and call the same listener, so either counts as acceptance in
     * checkAndShowPolicy.
     */
    public static void showUsaDialog(XinydInterface.onCloseListener closeListener){
        Activity mActivity = Constant.activity;

        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout mainLayout = createMainLayout(mActivity);
                mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeWindow(mActivity,mainLayout);
                        closeListener.onClosed();
                    }
                });

                ConfirmDialogViewNewTwo confirmDialogViewNewTwo = new ConfirmDialogViewNewTwo(mActivity);
                confirmDialogViewNewTwo.setSingleLayerPrivacyInfo(singleLayerPrivacyInfo);

                confirmDialogViewNewTwo.setOnAcceptClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        removeWindow(mActivity,mainLayout);
                        closeListener.onClosed();
                    }
                });

                mainLayout.addView(confirmDialogViewNewTwo);
                showView(mActivity, mainLayout);

            }
        });
    }

    /**
     * Adds the view as an application panel window above the activity: full screen, translucent,
     * anchored to the bottom. Its animation style is looked up by name in Constant.resPackageName.
     * Every caller invokes this on the UI thread.
     */
    private static void showView(Activity activity, View view){
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,                                                //设置宽度
                WindowManager.LayoutParams.MATCH_PARENT,                                                              //设置高度
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,                                                      //窗口类型为应用面板窗口，显示在所属应用窗口之上
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,       //全屏、布局占满屏幕并保持屏幕常亮
                PixelFormat.TRANSLUCENT);                                                       //窗口背景透明

        params.gravity = Gravity.BOTTOM;                                    //底部显示
        params.windowAnimations = activity.getResources().getIdentifier("window_show_style", "style", Constant.resPackageName);    //窗口动画


        // For these game IDs only, the panel goes immersive and, from Android P on, may draw into
        // the display cutout on the short edges.
        if(Constant.gameID == 136 || Constant.gameID == 138 || Constant.gameID == 139 || Constant.gameID == 142 || Constant.gameID == 143){
            XinydUIUtils.immersiveMode(view);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }
        activity.getWindowManager().addView(view, params);
    }

    /**
     * Saves the version locally first, then passes the choice to the analytics and attribution
     * SDKs and to the server. Only a state of exactly 1 counts as granted; any other value is
     * treated as refused. Without privacyInfo, the version falls back to 1 and the choice is
     * applied as made in the EEA.
     */
    public static void updatePrivacyState(int cookieCheckState, int privacyCheckState, String optChannel){
        int privacyVersion = 1;
        boolean isEeaLocation = true;

        if(privacyInfo != null){
            privacyVersion = privacyInfo.new_privacy_version;
            isEeaLocation = privacyInfo.isEeaLocation;
        }
        savePrivacyVersion(privacyVersion);
        boolean cookieState = (cookieCheckState == 1) ? true : false;
        boolean privacyState = (privacyCheckState == 1) ? true: false;
        Analytic.setPrivacyStatus(isEeaLocation, cookieState, privacyState);
        XinydAdjust.setPrivacyStatus(isEeaLocation, cookieState, privacyState);
        XinydAFTracking.savePrivacyStatus(isEeaLocation, cookieState, privacyState);
        PrivacyNetworkUtils.updatePrivacyInfo(cookieCheckState, privacyCheckState, privacyVersion, optChannel);
    }
}

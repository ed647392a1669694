/*
 * Obtains a Google reCAPTCHA tasks client for a site key, runs scored actions with it, and sends
 * each resulting token to the platform server, which answers with a score and a reasons array.
 * init must run first: its success callback sets the static client and the initSuccess flag, and
 * startGoogleRecaptcha and getInitScore check these before doing anything. init can also run the
 * init action at once and cache its score and reasons. getInitScore then returns that cache or, if
 * nothing is cached, requests a score on demand. Every outcome reaches the caller through an
 * onRecaptchaListener, and server results arrive on a worker thread.
 */
package com.bravalio.platform.android.utils;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.recaptcha.Recaptcha;
import com.google.android.recaptcha.RecaptchaAction;
import com.google.android.recaptcha.RecaptchaTasksClient;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.log.SDKLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Function：处理reCaptcha的工具类
 */
public class RecaptchaUtils {

    /**
     * Taken from Constant.activity on each init call and used only to reach the Application that
     * the tasks client is bound to.
     */
    private static Activity activity = null;

    /**
     * Becomes true only in the tasks-client success callback and is never set back to false here,
     * so it stays false if init returned early or the client request failed.
     */
    public static boolean initSuccess = false;

    /**
     * Null until init succeeds; startGoogleRecaptcha checks it together with initSuccess.
     */
    private static RecaptchaTasksClient recaptchaTasksClient;

    /**
     * -1 means no cached score, and it is replaced only by a successful server response. A
     * response without a score yields NaN from optDouble, which is not equal to -1, so NaN is
     * cached and returned as it is.
     */
    private static double initScore = -1;

    /**
     * Stays empty unless init passes its siteKey, library and API-level checks.
     */
    private static String INIT_ACTION = "";

    private static JSONArray initReasons = null;

    /**
     * 获取初始化的时候的验证结果的分数
     * 1、如果初始化的时候直接验证了，有缓存结果，则直接返回，不需要再次进行验证
     * 2、如果初始化的时候没有验证，缓存的结果为-1，则需要再次去谷歌验证码服务器获取结果
     */
    public static void getInitScore(XinydInterface.onRecaptchaListener listener) {
        // Fails at once while the client is not ready, before any cache lookup.
        if (!initSuccess) {
            listener.onFailed("init failed.");
            return;
        }

        //initScore为-1，则获取分数验证
        if (initScore == -1) {
            XinydUtils.logD("initScore is -1, start request init score");
            // Only a successful result is cached, so a failure leaves -1 and the next call
            // requests again. If init's own request is still pending, this starts a second one,
            // and whichever finishes last sets the cache.
            startGoogleRecaptcha(INIT_ACTION, new XinydInterface.onRecaptchaListener() {
                @Override
                public void onSuccess(double score, JSONArray reasons) {
                    initScore = score;
                    initReasons = reasons;
                    listener.onSuccess(initScore, initReasons);
                }

                @Override
                public void onFailed(String msg) {
                    listener.onFailed(msg);
                }
            });
        } else {
            //有缓存结果也要返回的
            listener.onSuccess(initScore, initReasons);
        }
    }

    /**
     * Returns without setting anything when siteKey is empty, the reCAPTCHA library is absent or
     * the API level is below 23. Otherwise it requests a tasks client asynchronously, so
     * initSuccess becomes true only later.
     */
    public static void init(final String siteKey, final boolean enableInitRecaptcha, final String expectedAction) {
        // Assigned before the checks; Constant.activity must be set by then because getApplication
        // is called on it below.
        activity = Constant.activity;

        XinydUtils.logD("init with siteKey, enableInitRecaptcha: "+enableInitRecaptcha
                +", expectedAction: "+expectedAction);

        //如果没有siteKey，则不初始化
        if (TextUtils.isEmpty(siteKey)) {
            XinydUtils.logD("siteKey is empty, stop init. ");
            return;
        }

        // Probes the classpath so that an app built without the reCAPTCHA library stops here
        // instead of failing when Recaptcha is first referenced.
        try {
            Class.forName("com.google.android.recaptcha.Recaptcha");
        } catch (ClassNotFoundException e) {
            XinydUtils.logD("class Recaptcha not found, stop init.");
            return;
        }

        if (Build.VERSION.SDK_INT < 23) {
            XinydUtils.logD("Build.VERSION.SDK_INT < 23, stop init.");
            return;
        }

        INIT_ACTION = expectedAction;

        // These listeners are not tied to an Activity, so a result arriving after the Activity
        // stops is still delivered.
        Recaptcha.getTasksClient(activity.getApplication(), siteKey)
                .addOnSuccessListener(
                        new OnSuccessListener<RecaptchaTasksClient>() {
                            @Override
                            public void onSuccess(RecaptchaTasksClient client) {
                                initSuccess = true;
                                recaptchaTasksClient = client;
                                XinydUtils.logD("Recaptcha init Success");

                                // The client is kept even when the initial check is disabled, so
                                // later startGoogleRecaptcha calls still work.
                                if (!enableInitRecaptcha) {
                                    return;
                                }

                                //开始分数验证
                                startGoogleRecaptcha(INIT_ACTION, new XinydInterface.onRecaptchaListener() {
                                    @Override
                                    public void onSuccess(double score, JSONArray reasons) {
                                        initScore = score;
                                        initReasons = reasons;
                                    }

                                    // Failure is ignored, leaving initScore at -1 so getInitScore
                                    // fetches again later.
                                    @Override
                                    public void onFailed(String msg) {
                                    }
                                });
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                //Recaptcha初始化失败，写入日志
                                String log = "Recaptcha init failed. "+ XinydNetwork.getExceptionAllInfo(e);
                                // Only logged; initSuccess stays false, so every later request
                                // fails with an init error.
                                SDKLog.writeTOFileLog(log, "SDK_OTHER_LOG");
                            }
                        });
    }

    /**
     * Posts the token and expected action, with the OS type and game ID, to Constant.platformURL
     * on a new thread, and calls the listener from that thread.
     */
    public static void sendTokenToPlatform(final String token, final String action, final XinydInterface.onRecaptchaListener listener) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = Constant.platformURL;
                    HashMap<String,String> hashMap = new HashMap<>();
                    hashMap.put("token", token);
                    hashMap.put("expected_action", action);
                    hashMap.put("os_type", "android");
                    hashMap.put("game_id", String.valueOf(Constant.gameID));

                    String result = XinydNetwork.makeRequest(url, hashMap, "recaptcha");

                    JSONObject jsonObject = new JSONObject(result);
                    // A missing error_code defaults to -1 and goes to the failure branch.
                    int errorCode = jsonObject.optInt("error_code", -1);
                    if (errorCode == 0) {
                        // If data is absent this is null and the next line throws; the catch below
                        // then reports "sendTokenToPlatform exception".
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        double score = dataObject.optDouble("score");
                        JSONArray reasons = dataObject.optJSONArray("reasons");
                        XinydUtils.logD("sendTokenToPlatform success, result: "+result);

                        listener.onSuccess(score, reasons);
                    } else {
                        String error_message = jsonObject.optString("error_message");
                        String log = "sendTokenToPlatform failed, error_message: "+error_message+",errorCode: "+errorCode;
                        SDKLog.writeTOFileLog(log, "SDK_OTHER_LOG");
                        listener.onFailed(error_message);
                    }
                } catch (Exception e) {
                    // Covers network errors, a response that is not JSON, and missing data.
                    String exceptionStr = XinydNetwork.getExceptionAllInfo(e);
                    String otherLog = "sendTokenToPlatform exception: "+exceptionStr;
                    SDKLog.writeTOFileLog(otherLog, "SDK_OTHER_LOG");
                    listener.onFailed("sendTokenToPlatform exception");
                }
            }
        }).start();

    }

    /**
     * Fails through the listener at once if init has not succeeded. Otherwise it requests a token
     * for the custom action and, on success, hands it to sendTokenToPlatform with the same
     * listener, which then receives the server's score.
     */
    public static void startGoogleRecaptcha(final String action, final XinydInterface.onRecaptchaListener listener) {

        XinydUtils.logD("recaptchaTest action: "+action);

        if (!initSuccess || recaptchaTasksClient == null) {
            XinydUtils.logD("recaptchaTest init failed");
            listener.onFailed("recaptchaTest init failed");
            return;
        }

        // The action string is used as given as a custom reCAPTCHA action name; the same string
        // goes to the server as expected_action.
        Task<String> task = recaptchaTasksClient.executeTask(RecaptchaAction.custom(action));
        task.addOnSuccessListener(
                        new OnSuccessListener<String>() {
                            @Override
                            public void onSuccess(String token) {

                                XinydUtils.logD("recaptchaTest Success token: "+token);

                                //拿到token之后，上传到xinyd后台做最后的判断
                                sendTokenToPlatform(token, action, listener);
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {

                                String log = "recaptchaTest executeTask failed. action: "+action+XinydNetwork.getExceptionAllInfo(e);
                                SDKLog.writeTOFileLog(log, "SDK_OTHER_LOG");
                                // A token failure never reaches the server; the listener gets a
                                // fixed message and the exception goes only to the log.
                                listener.onFailed("executeTask failed");

                            }
                        });
    }

}

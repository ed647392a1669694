package com.bravalio.platform.android.config;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Client calls to the experiment service. Each request runs on its own new thread, so callers
 * never block and never receive a result.
 */
public class XinydExperiment {

    public static final String PRIVACY_EXPERIMENT = "3dkn2";

    /**
     * 获取参与且有效的实验，也就是在实验时间内，不被随机到Control组,且用户成功参与实验的实验列表
     */
    public static void getExperimentalGroups() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any failure, including a bad response, is only written to the exception log.
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // This request sends no parameters.
                    CommonResult result = XinydNetwork.makeApiRequestCurrThread(params, "experimental/get_groups");
                    if(result.isSuccess()){
                        String jsonStr = result.getOriginalString();
                        new JSONObject(jsonStr).optJSONArray("data");

                    }

                } catch (Exception e) {
                    SDKLog.writeExceptionLog(e);
                }
            }
        }).start();
    }

    /**
     * 获取某一个有效的实验，也就是在实验时间内，不被随机到Control组,且已用户已参与的实验
     */
    public static void getTargetExpeerimentalGroup() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    CommonResult result = XinydNetwork.makeApiRequestCurrThread(params, "experimental/get_target_group");
                    if(result.isSuccess()){
                        result.getData();

                    }

                } catch (Exception e) {
                    SDKLog.writeExceptionLog(e);
                }
            }
        }).start();
    }

    /**
     * Group labels and action names for callers. They are not used inside this class.
     */
    public static final String GROUP_A = "A";
    public static final String GROUP_B = "B";
    public static final String GROUP_C = "C";
    public static final String GROUP_D = "D";
    public static final String GROUP_E = "E";

    public static final String ACTION_PARTICIPATION = "participation";
    public static final String ACTION_CONVERSION = "conversion";

    /**
     * @param expId 实验ID
     * @param eventName 要记录的事件名称
     */
    public static void uploadTargetExperimentalLog(final String expId, final String eventName) {
        // Sends an empty string as the event value.
        uploadTargetExperimentalLog(expId, eventName, "");
    }

    public static void uploadTargetExperimentalLog(final String expId, final String eventName, final String eventValue) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // Player and user are read on the worker thread when it runs, not when the
                    // method is called. A null currentUser throws here, and the exception is only
                    // logged.
                    params.put("player_id", Constant.currentPlayerID);
                    params.put("uid", Constant.currentUser.getUserID());
                    params.put("exp_id", expId);
                    // The event id is built from an increasing experiment request counter, so each
                    // upload gets its own id.
                    params.put("event_id", BigDataTrack.generateEventId(BigDataTrack.getAnIncreaseExperimentReqId()));
                    params.put("event_name", eventName);
                    params.put("event_value", eventValue);
                    // The timestamp comes from the calibrated local time and is sent as a decimal
                    // string.
                    params.put("front_timestamp", String.valueOf(BigDataTrack.calibrateLocalTime()));
                    CommonResult result = XinydNetwork.makeApiRequestCurrThread(params, "experimental/upload_target_log");
                    // The result is logged whether or not the request succeeded.
                    XinydUtils.logD(result.toString());

                } catch (Exception e) {
                    SDKLog.writeExceptionLog(e);
                }
            }
        }).start();
    }

    public XinydExperiment() {
    }
}

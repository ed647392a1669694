/*
 * Client for the experiment service: every network call starts its own thread, sends a parameter
 * map through XinydNetwork.makeApiRequestCurrThread, and logs exceptions through SDKLog. Group
 * lookups by user, device or player each build a fresh map and go through requestGroups, which
 * answers the given listener on that worker thread. The uploadTargetExperimentalLog overloads fill
 * in the current player id and empty strings, then send one event log whose id comes from
 * BigDataTrack. devideGroup assigns a group locally, with no request.
 */
package com.bravalio.platform.android.experiment;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.CommonResult;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class XinydExperiment {

    public static final String PRIVACY_EXPERIMENT = "3dkn2";

    /**
     * 获取参与且有效的实验，也就是在实验时间内，不被随机到Control组,且用户成功参与实验的实验列表
     */
    public static void getExperimentalGroups() {
        // The request runs on a new thread and nothing reaches the caller; failures are only
        // logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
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
        // Same pattern as getExperimentalGroups, against experimental/get_target_group.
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
        // Same as the three-argument overload, with an empty event value.
        uploadTargetExperimentalLog(expId, eventName, "");
    }

    public static void uploadTargetExperimentalLog(final String expId, final String eventName, final String eventValue) {
        // The player id is read from Constant.currentPlayerID on the caller's thread at call time,
        // and the tracking group is empty.
        uploadTargetExperimentalLog(expId, Constant.currentPlayerID, eventName, eventValue, "");
    }

    public static void uploadTargetExperimentalLog(final String expId, final String playerId, final String eventName, final String eventValue, final String trackingGroup) {
        // One new thread per log; the caller gets no result, and the reply is only written to the
        // debug log.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // The user is read on the worker thread when it runs, not when the method is
                    // called. A null currentUser throws here, and the exception is only logged.
                    params.put("player_id", playerId);
                    params.put("uid", Constant.currentUser.getUserID());
                    params.put("exp_id", expId);
                    // Each log takes a fresh experiment request id from BigDataTrack, combined
                    // with event type 8.
                    params.put("event_id", BigDataTrack.generateEventId(BigDataTrack.getAnIncreaseExperimentReqId(), EXPERIMENT_EVENT_TYPE));
                    params.put("event_name", eventName);
                    params.put("event_value", eventValue);
                    params.put("tracking_group", trackingGroup);
                    // Timestamp from BigDataTrack's calibrated local clock, taken when the thread
                    // runs.
                    params.put("front_timestamp", String.valueOf(BigDataTrack.calibrateLocalTime()));
                    CommonResult result = XinydNetwork.makeApiRequestCurrThread(params, "experimental/upload_target_log");
                    XinydUtils.logD(result.toString());

                } catch (Exception e) {
                    SDKLog.writeExceptionLog(e);
                }
            }
        }).start();
    }

    public XinydExperiment() {
    }

    // Event type of experiment logs in BigDataTrack's event ids (game data 1/6/7, APM 9, orders 10,
    // device tracking 11).
    private static final int EXPERIMENT_EVENT_TYPE = 8;

    /**
     * Puts the device in one of the comma-separated groups, e.g. "A,B": the md5 of deviceId and
     * uniqueKey picks the group, so a device always lands in the same group of one experiment and
     * devices spread evenly over the groups. Empty groups give "".
     */
    public static String devideGroup(String deviceId, String groups, String uniqueKey) {
        // Blank or whitespace-only groups return before hashing; a null groups string throws.
        if (groups.trim().isEmpty()) {
            return "";
        }
        // split drops trailing empty entries, so "A,B," gives two groups, but "A,,B" keeps an
        // empty middle one that can be returned as "".
        String[] names = groups.split(",");
        // Eight hex digits give 0 to 4294967295, which fits a long and stays non-negative, so the
        // remainder is a valid index. For example, a prefix of 0000000a is 10, and with groups
        // "A,B,C" 10 % 3 = 1 picks "B".
        long hash = Long.parseLong(XinydUtils.md5(deviceId + uniqueKey).substring(0, 8), 16);
        // trim lets "A, B" yield "B" rather than " B".
        return names[(int) (hash % names.length)].trim();
    }

    public static void getExperimentalGroupsByUserId(String scene, XinydInterface.onGetExperimentGroupListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The uid is read on the caller's thread, so Constant.currentUser must be set before this
        // call.
        params.put("uid", Constant.currentUser.getUserID());
        requestGroups("user", scene, params, listener);
    }

    public static void getExperimentalGroupsByDeviceId(String scene, XinydInterface.onGetExperimentGroupListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_id", Constant.deviceID);
        requestGroups("device", scene, params, listener);
    }

    public static void getExperimentalGroupsByPlayerId(String scene, String playerId, String serverId, String createTime, String createCountryCode, XinydInterface.onGetExperimentGroupListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("server_id", serverId);
        params.put("create_time", createTime);
        params.put("create_country_code", createCountryCode);
        requestGroups("player", scene, params, listener);
    }

    /**
     * Asks experimental/get_groups for the groups of one subject (type user, device or player) in
     * a scene. The reply's data array goes to onSuccessed with the reply's error_msg.
     */
    private static void requestGroups(final String type, final String scene, final HashMap<String, String> params, final XinydInterface.onGetExperimentGroupListener listener) {
        // Callbacks run on this worker thread, not the main thread, so a listener that touches
        // views must post back itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // type and scene are added here to the caller's fresh map; the public methods
                    // never share a map between calls.
                    params.put("type", type);
                    params.put("scene", scene);
                    CommonResult result = XinydNetwork.makeApiRequestCurrThread(params, "experimental/get_groups");
                    if (result.isSuccess()) {
                        // optJSONArray gives null when data is missing or not an array, so
                        // onSuccessed can receive null.
                        listener.onSuccessed(new JSONObject(result.getOriginalString()).optJSONArray("data"), result.getErrorMsg());
                    } else {
                        listener.onFailed(result.getErrorCode(), result.getErrorMsg());
                    }
                } catch (Exception e) {
                    SDKLog.writeExceptionLog(e);
                    // Any exception ends here, including a JSON parse error or one thrown by
                    // onSuccessed itself, so a listener can get onFailed after onSuccessed; -1
                    // marks these local failures.
                    listener.onFailed(-1, e.getMessage());
                }
            }
        }).start();
    }
}

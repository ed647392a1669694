/*
 * Collects analytics records from the game and the SDK in in-memory JSON buffers and sends them to
 * a "send_pub_msg" API on a six-thread pool, each payload base64-encoded inside a "messages"
 * envelope. Game events, protobuf strings, order-tracking messages and device-tracking records
 * each have their own buffer. A buffer is flushed when it reaches batchEventNum entries, on a
 * repeating Timer, or when the game pauses. Every send goes through postDataToPlatform, whose
 * callbacks decide whether the payload is retried from an in-memory failed list, written to a
 * local database, or deleted from it. initReqId must run before logging so the sequence counters
 * kept in shared preferences resume instead of restarting at zero, and init supplies the topics,
 * batch limits and server time.
 */
package com.bravalio.platform.android.track;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydAFTracking;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.CommonResult;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.database.PubSubDataDBManager;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.bravalio.platform.android.utils.XinydSharedPreferencesUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BigDataTrack {
    /**
     * Maps each DataMode to the event_type number written into game payloads and passed to
     * generateEventId. For non-protobuf batches, gameID 107 selects the JSON entry (6) and every
     * other game selects the array entry (1); protobuf batches always use 7.
     */
    private static final HashMap<DataMode, Integer> eventTypeMap = new HashMap<DataMode, Integer>() {{
        put(DataMode.DATA_MODE_ARRAY, 1);
        put(DataMode.DATA_MODE_JSON, 6);
        put(DataMode.DATA_MODE_PROTOBUF, 7);
    }};
    // 2：发送到错误日志的topic
    private static final int TOPIC_ERROR = 2;
    // 1：发送到游戏事件的topic
    private static final int TOPIC_NORMAL = 1;
    // 游戏事件的类型
    private static final int GAME = 1;
    // proto
    private static final int GAME_PROTOBUF = 2;
    /**
     * DEVICE_TRACK selects the device-tracking backend and event counters in getReqId, while APM
     * makes getReqId return an empty req id.
     */
    private static final int DEVICE_TRACK = 3;
    private static final int APM = 4;
    // 订单追踪
    private static final int ORDER_TRACK = 5;
    /**
     * Shared-preference keys for the sequence counters. initReqId reads each one back, and the
     * matching increase method writes the new value after every increment.
     */
    private static final String GAME_BACKEND_SEQ = "GAME_BACKEND_SEQ";
    private static final String GAME_EVENT_SEQ = "GAME_EVENT_SEQ";
    private static final String PROTOBUF_GAME_BACKEND_SEQ = "PROTOBUF_GAME_BACKEND_SEQ";
    private static final String PROTOBUF_GAME_EVENT_SEQ = "PROTOBUF_GAME_EVENT_SEQ";
    private static final String DEVICE_TRACK_EVENT_SEQ = "DEVICE_TRACK_EVENT_SEQ";
    private static final String DEVICE_TRACK_BACKEND_SEQ = "DEVICE_TRACK_BACKEND_SEQ";
    private static final String ORDER_TRACK_EVENT_SEQ = "ORDER_TRACK_EVENT_SEQ";
    private static final String EXPERIMENT_EVENT_SEQ = "EXPERIMENT_EVENT_SEQ";
    /**
     * In-memory copies of the stored counters. A req id joins a backend counter, which advances
     * once per sent batch, with an event counter, which advances per logged event. For example,
     * gameBackendSeq 4 and gameEventSeq 37 give "4-37".
     */
    private static int gameBackendSeq = 0;
    private static int gameEventSeq = 0;
    private static int protobufGameBackendSeq = 0;
    private static int protobufGameEventSeq = 0;
    private static int deviceTrackEventSeq = 0;
    private static int deviceTrackBackendSeq = 0;
    private static int orderTrackEventSeq = 0;
    private static int experimentEventSeq = 0;
    /**
     * Seconds since the epoch of the first launch (stored) and of this launch. Both are set in
     * initReqId and built into every event id that is not a random UUID.
     */
    private static long firstInstallTime;
    private static long currentStartTime;
    // 游戏事件发送的topic
    public static volatile String topic = "";
    // 错误日志的topic
    private static volatile String errorTopic = "";
    // 发送事件的时间间隔，单位秒
    private static int batchTimeInterval = 10;

    /**
     * Buffer length at which logEvnets and logBatchEvents send at once instead of waiting for the
     * timer. init replaces this value, as it does batchTimeInterval.
     */
    private static int batchEventNum = 20;
    // 拿到服务器时间时的开机时长
    private static long startElapsedRealtime = 0;
    // server time
    private static long startServerTime = -1;

    /**
     * Only one repeating timer exists at a time. setTimerTask cancels the old one before it
     * schedules a new one, and trackOnPause cancels it without starting another.
     */
    private static Timer timer;
    /**
     * trackOnPause sets this flag and trackOnResume clears it. While it is true, every logEvnets
     * call flushes both game buffers at once with ON_PAUSE, so events logged in the background are
     * written to the database before they are sent.
     */
    private static volatile boolean isOnPause;

    /**
     * Guards eventArray, protobufEventList and sdkEventArray while they are appended to, and while
     * a send serializes and replaces them. batchEventsArray is guarded by the class lock instead,
     * through its synchronized methods.
     */
    private static final Object dataLock = new Object();

    /**
     * After init has received a server time, returns the boot clock elapsed since then plus that
     * server time. For example, server time 1,000,000 received at elapsed 5,000 gives 1,003,000 at
     * elapsed 8,000, and later changes to the device clock do not shift it. When the server time
     * is -1, it falls back to the device clock.
     */
    public static long calibrateLocalTime() {
        if (BigDataTrack.startServerTime != -1) {
            return SystemClock.elapsedRealtime() - startElapsedRealtime + startServerTime;
        } else {
            return System.currentTimeMillis();
        }
    }

    /**
     * Builds one order-tracking record and queues it into sdkEventArray. The order counter
     * advances before the req id is read, so the id includes this event. Nothing is sent until
     * sendSdkDataToPubSub runs from the timer or the pause path.
     */
    private static void createOrderTracking(int stageId, String orderSn, String errorMsg, String info) {
        // 订单追踪的事件id为10
        int eventType = 10;
        OrderTracking orderTracking = new OrderTracking();
        orderTracking.eventType = eventType;
        orderTracking.deviceId = Constant.deviceID;
        orderTracking.systemInfo = info;
        orderTracking.stageId = stageId;
        orderTracking.appV = Constant.appVersion;
        long currentTimeMillis = BigDataTrack.calibrateLocalTime();
        orderTracking.timestampMills = currentTimeMillis;
        // Integer.parseInt throws on a platform id that is not a number. This method has no catch,
        // so the exception reaches the logOrderTracking caller and the record is not queued.
        orderTracking.platformId = Integer.parseInt(Constant.platformID);
        BigDataTrack.increaseOrderTrackEventSeq();
        String reqId = BigDataTrack.getReqId(BigDataTrack.ORDER_TRACK);
        orderTracking.reqId = reqId;
        orderTracking.osType = "android";
        orderTracking.sdkVersion = "2.251210.1";
        orderTracking.orderSn = orderSn;
        orderTracking.errorMsg = errorMsg;
        orderTracking.appV = Constant.appVersion;
        BigDataTrack.putSdkEventArray(orderTracking.toString(), reqId, eventType);
    }

    /**
     * A null id is ignored. Otherwise the stored row with this id is removed, using
     * Constant.activity as the context.
     */
    private static void deletePubSubDataFromLocal(String dataId) {
        if (dataId == null) {
            return;
        }
        PubSubDataDBManager.deletePubSubData(Constant.activity, dataId);
    }

    /**
     * Tells postDataToPlatform where a payload came from, which decides how it is retried, stored
     * and cleaned up. DATEBASE marks rows reloaded from the local database.
     */
    enum DataSource {
        NORMAL,
        ON_PAUSE,
        FAILED_CACHE,
        DATEBASE
    }

    /**
     * An empty req id gives a random UUID. Otherwise the id joins the first 8 characters of the
     * device id (hyphens removed), first-install seconds, launch seconds, event type and the req
     * id with underscores turned to hyphens, e.g. "ab12cd34-100-200-1-4-37". A device id shorter
     * than 8 characters makes substring throw, and the catch falls back to a random UUID.
     */
    public static String generateEventId(String reqId, int eventType) {
        String eventId;
        try {
            if (TextUtils.isEmpty(reqId)) {
                eventId = UUID.randomUUID().toString();
            } else {
                eventId = Constant.deviceID.substring(0, 8).replace("-", "") + "-" + firstInstallTime + "-" + currentStartTime + "-" + eventType + "-" + reqId.replace("_", "-");
            }
        } catch (Exception e) {
            eventId = UUID.randomUUID().toString();
        }

        return eventId;
    }


    /**
     * Advances and stores the experiment counter, then returns it twice joined by a hyphen, e.g.
     * "12-12".
     */
    public static String getAnIncreaseExperimentReqId() {
        ++BigDataTrack.experimentEventSeq;
        XinydSharedPreferencesUtils.saveIntValue(EXPERIMENT_EVENT_SEQ, BigDataTrack.experimentEventSeq);
        return BigDataTrack.experimentEventSeq + "-" + BigDataTrack.experimentEventSeq;
    }

    /**
     * Reads the current counters without changing them, so callers increment the relevant counter
     * first. APM and unknown types return "", which makes generateEventId use a random UUID. Order
     * tracking repeats its single counter on both sides.
     */
    private static String getReqId(int type) {
        if (type == DEVICE_TRACK) {
            return BigDataTrack.deviceTrackBackendSeq + "-" + BigDataTrack.deviceTrackEventSeq;
        } else if (type == APM) {
            return "";
        } else if (type == GAME) {
            // 游戏data（包含json数组类型和json类型的data）
            return BigDataTrack.gameBackendSeq + "-" + BigDataTrack.gameEventSeq;
        } else if (type == GAME_PROTOBUF) {
            // proto类型的data
            return BigDataTrack.protobufGameBackendSeq + "-" + BigDataTrack.protobufGameEventSeq;
        }else if (type == ORDER_TRACK) {
            // 订单追踪的data
            return BigDataTrack.orderTrackEventSeq + "-" + BigDataTrack.orderTrackEventSeq;
        }else {
            return "";
        }
    }

    /**
     * Only TOPIC_ERROR selects errorTopic; every other mode, including TOPIC_NORMAL, uses the game
     * topic. Topics are read when the request runs, so an init call made after a payload was
     * queued changes its topic.
     */
    private static String getTopic(int type) {
        String currTopic = BigDataTrack.topic;
        if (type == TOPIC_ERROR) {
            currTopic = BigDataTrack.errorTopic;
        }
        return currTopic;
    }

    /**
     * Each increase method bumps the in-memory counter and stores the new value at once, so the
     * next initReqId resumes from it.
     */
    private static void increaseDeviceTrackBackendSeq() {
        XinydSharedPreferencesUtils.saveIntValue(BigDataTrack.DEVICE_TRACK_BACKEND_SEQ, ++BigDataTrack.deviceTrackBackendSeq);
    }

    private static void increaseDeviceTrackEventSeq() {
        XinydSharedPreferencesUtils.saveIntValue(BigDataTrack.DEVICE_TRACK_EVENT_SEQ, ++BigDataTrack.deviceTrackEventSeq);
    }

    private static void increaseGameBackendSeq() {
        XinydSharedPreferencesUtils.saveIntValue(BigDataTrack.GAME_BACKEND_SEQ, ++BigDataTrack.gameBackendSeq);
    }

    /**
     * The game event counter advances by the number of events in the call, not by one. For
     * example, a counter at 30 and a 7-element array give 37.
     */
    private static void increaseGameEventSeq(int length) {
        BigDataTrack.gameEventSeq += length;
        XinydSharedPreferencesUtils.saveIntValue(BigDataTrack.GAME_EVENT_SEQ, BigDataTrack.gameEventSeq);
    }

    private static void increaseOrderTrackEventSeq() {
        XinydSharedPreferencesUtils.saveIntValue(BigDataTrack.ORDER_TRACK_EVENT_SEQ, ++BigDataTrack.orderTrackEventSeq);
    }

    private static void increaseProtobufGameBackendSeq() {
        XinydSharedPreferencesUtils.saveIntValue(BigDataTrack.PROTOBUF_GAME_BACKEND_SEQ, ++BigDataTrack.protobufGameBackendSeq);
    }

    private static void increaseProtobufGameEventSeq() {
        XinydSharedPreferencesUtils.saveIntValue(BigDataTrack.PROTOBUF_GAME_EVENT_SEQ, ++BigDataTrack.protobufGameEventSeq);
    }

    /**
     * Reads settings through PubSubInfo. A server time of -1 skips the calibration and leaves
     * calibrateLocalTime on the device clock. Otherwise Constant.calibrateTime stores the
     * device-minus-server offset. A new batchTimeInterval takes effect only at the next
     * setTimerTask. If an exception is thrown, fields assigned before it keep their new values and
     * the settings are written to the log.
     */
    public static void init(JSONObject settings) {
        try {
            PubSubInfo pubsubInfo = PubSubInfo.parseJson(settings);
            BigDataTrack.topic = pubsubInfo.getTopic();
            BigDataTrack.errorTopic = pubsubInfo.getErrorTopic();
            BigDataTrack.batchTimeInterval = pubsubInfo.getBatchTimeInterval();
            BigDataTrack.batchEventNum = pubsubInfo.getBatchEventNum();
            startServerTime = pubsubInfo.getServerTime();
            if (startServerTime != -1) {
                Constant.calibrateTime = System.currentTimeMillis() - startServerTime;
                startElapsedRealtime = SystemClock.elapsedRealtime();
            }
        } catch (Exception e) {
            SDKLog.writeTOFileLog("pubsub init data error, json: " + settings, "SDK_NETWORK_LOG");
        }

    }

    /**
     * 初始化 pubsub 模块
     *
     * @param playerID: 游戏角色id
     */
    public static void initBigDataTrack(String playerID) {
        // An empty player id keeps the previously stored id, but it still reaches
        // setAFCustomerUserID and still restarts the timer.
        if (!TextUtils.isEmpty(playerID)) {
            Constant.currentPlayerID = playerID;
            XinydFileUtils.savePlayerIDToFile(Constant.currentPlayerID);
        }
        XinydAFTracking.setAFCustomerUserID(playerID);
        //开启定时器
        BigDataTrack.setTimerTask();
    }

    /**
     * The preference helper is initialized with the activity first, because every read below
     * depends on it. Until this method runs, the counters are 0 and event ids have 0 install and
     * launch times.
     */
    public static void initReqId(Activity activity) {
        try {
            XinydSharedPreferencesUtils.init(activity);
            BigDataTrack.firstInstallTime = XinydSharedPreferencesUtils.getLongValue("first_install_time");
            // 获取第一次打开游戏的时间
            if (BigDataTrack.firstInstallTime == 0) {
                BigDataTrack.firstInstallTime = System.currentTimeMillis() / 1000;
                XinydSharedPreferencesUtils.saveLongValue("first_install_time", BigDataTrack.firstInstallTime);
            }
            // 获取本次启动游戏的时间
            BigDataTrack.currentStartTime = System.currentTimeMillis() / 1000;
            BigDataTrack.gameEventSeq = XinydSharedPreferencesUtils.getIntValue(BigDataTrack.GAME_EVENT_SEQ);
            BigDataTrack.gameBackendSeq = XinydSharedPreferencesUtils.getIntValue(BigDataTrack.GAME_BACKEND_SEQ);
            BigDataTrack.protobufGameEventSeq = XinydSharedPreferencesUtils.getIntValue(BigDataTrack.PROTOBUF_GAME_EVENT_SEQ);
            BigDataTrack.protobufGameBackendSeq = XinydSharedPreferencesUtils.getIntValue(BigDataTrack.PROTOBUF_GAME_BACKEND_SEQ);
            BigDataTrack.deviceTrackEventSeq = XinydSharedPreferencesUtils.getIntValue(BigDataTrack.DEVICE_TRACK_EVENT_SEQ);
            BigDataTrack.deviceTrackBackendSeq = XinydSharedPreferencesUtils.getIntValue(BigDataTrack.DEVICE_TRACK_BACKEND_SEQ);
            BigDataTrack.orderTrackEventSeq = XinydSharedPreferencesUtils.getIntValue(BigDataTrack.ORDER_TRACK_EVENT_SEQ);
            BigDataTrack.experimentEventSeq = XinydSharedPreferencesUtils.getIntValue(BigDataTrack.EXPERIMENT_EVENT_SEQ);
            XinydUtils.logD("initReqId protobufGameEventSeq: " + BigDataTrack.protobufGameEventSeq);
            XinydUtils.logD("initReqId protobufGameBackendSeq: " + BigDataTrack.protobufGameBackendSeq);
            XinydUtils.logD("initReqId deviceTrackEventSeq: " + BigDataTrack.deviceTrackEventSeq);
        }
        catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }


    }

    /**
     * Wraps one record as [data, eventType, timestamp] and appends it to batchEventsArray,
     * advancing the device-tracking event counter once per record. Reaching batchEventNum flushes
     * under the same class lock, using the caller's dataSource.
     */
    private synchronized static void logBatchEvents(JSONObject data, String eventType, DataSource dataSource) {
        try {
            JSONArray array = new JSONArray();
            array.put(data);
            array.put(eventType);
            long timestamp = BigDataTrack.calibrateLocalTime();
            array.put(timestamp);
            BigDataTrack.increaseDeviceTrackEventSeq();
            BigDataTrack.batchEventsArray.put(array);
            if (BigDataTrack.batchEventsArray.length() >= BigDataTrack.batchEventNum) {
                BigDataTrack.sendBatchEvents(dataSource);
            }
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Wraps the rejected input in an error envelope with a random event id and sends it to the
     * error topic at once, bypassing the buffers. errorMsg is sent as error_info.
     */
    private static void logError(String events, String errorMsg) {
        try {
            String data = packageErrorData(events);
            String message = packageMessage(data, "", 0);
            String dataId = UUID.randomUUID().toString();
            PubSubData pubSubData = new PubSubData(dataId, message, errorMsg, TOPIC_ERROR);
            postDataToPlatform(pubSubData, DataSource.NORMAL);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * 记录游戏内事件
     *
     * @param events json格式的数组的string
     */
    public static void logEvnets(String events) {
        // Game id 107 is the only one sent through JSON mode; every other game uses array mode.
        if (Constant.gameID == 107) {
            logEvnets(events, DataMode.DATA_MODE_JSON);
        } else {
            logEvnets(events, DataMode.DATA_MODE_ARRAY);
        }

    }

    /**
     * Empty input is reported through logError. In array mode every element must itself be an
     * array, and each is appended separately. In JSON mode the whole string becomes one element.
     * In protobuf mode the string is stored with a timestamp. Invalid JSON or a wrong element type
     * throws into the catch, which reports the input and the full exception through logError.
     */
    public static void logEvnets(String events, DataMode mode) {
        try {
            XinydUtils.logD("====logEvnets start, events====: " + events);
            if (TextUtils.isEmpty(events)) {
                logError(events, "events is empty.");
                return;
            }
            synchronized (dataLock) {
                switch (mode) {
                    case DATA_MODE_ARRAY:
                        //需要解析事件内容是否合法，如果有非法字符，也就是非json能解析的，会抛出异常，不影响后续的代码执行
                        JSONArray array = new JSONArray(events);
                        for (int i = 0; i < array.length(); i++) {
                            JSONArray event = array.getJSONArray(i);
                            eventArray.put(event);
                        }
                        increaseGameEventSeq(array.length());
                        break;
                    case DATA_MODE_JSON:
                        //需要解析事件内容是否合法，如果有非法字符，也就是非json能解析的，会抛出异常，不影响后续的代码执行
                        //ps：这行判断不能删除
                        JSONArray singleArray = new JSONArray(events);
                        increaseGameEventSeq(singleArray.length());
                        eventArray.put(events);
                        break;
                    case DATA_MODE_PROTOBUF:
                        long timestamp = BigDataTrack.calibrateLocalTime();
                        JSONArray array1 = new JSONArray();
                        array1.put(events);
                        array1.put(timestamp);
                        protobufEventList.put(array1);
                        increaseProtobufGameEventSeq();
                        break;
                }

                // While paused, both game buffers are sent regardless of size. Otherwise the
                // protobuf buffer waits for its threshold.
                if (BigDataTrack.isOnPause) {
                    XinydUtils.logD("protobufEventList onPause, start send.");
                    sendProtoDataToPubSub(DataSource.ON_PAUSE);
                    sendGameDataToPubSub(DataSource.ON_PAUSE);
                } else if (protobufEventList.length() >= batchEventNum) {
                    sendProtoDataToPubSub(DataSource.NORMAL);
                    XinydUtils.logD("protobufEventList.length() >= batchEventNum, start send");
                }
                // Counts buffer elements, which are single events in array mode but whole calls in
                // JSON mode. After a paused flush the buffer is already empty, so this does not
                // send twice.
                if (eventArray.length() >= batchEventNum) {
                    XinydUtils.logD("eventArray.length() >= batchEventNum, start send");
                    sendGameDataToPubSub(DataSource.NORMAL);
                }
            }

        } catch (Exception e) {
            XinydUtils.logD("logError: " + e.getLocalizedMessage());
            logError(events, XinydNetwork.getExceptionAllInfo(e));
        }
    }

    /**
     * 上传游戏登录用户信息
     *
     * @param info    游戏账号信息
     * @param stageId 状态
     */
    public static void logGameLoginEvent(final String info, final int stageId, String appVersion) {
        logGameLoginEvent(info, stageId, appVersion, DataSource.NORMAL);
    }

    /**
     * An empty appVersion falls back to Constant.appVersion. The timestamp is calibrated. This
     * uses the same class lock as logBatchEvents, so a record and any flush it triggers happen
     * together.
     */
    public synchronized static void logGameLoginEvent(final String info, final int stageId, String appVersion, DataSource dataSource) {
        XinydUtils.logD("logGameLoginEvent info: " + info + ", stageId: " + stageId);
        try{
            if (TextUtils.isEmpty(appVersion)) {
                appVersion = Constant.appVersion;
            }
            JSONObject data = new JSONObject();
            data.put("system_info", info);
            data.put("stage_id", stageId);
            data.put("app_v", appVersion);
            long currentTimeMillis = BigDataTrack.calibrateLocalTime();
            data.put("timestamp_mills", currentTimeMillis);
            logBatchEvents(data, "sdk_device_tracking", dataSource);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Unlike the other records, this timestamp uses the raw device clock. Any exception while
     * building the record is logged, and the event is dropped.
     */
    public synchronized static void logMinorEvent(final String eventName, final String value) {
        XinydUtils.logD("logMinorEvent info: " + eventName + ", stageId: " + value);
        try{
            JSONObject data = new JSONObject();
            data.put("timestamp", System.currentTimeMillis());
            data.put("device_id", Constant.deviceID);
            data.put("uid", Constant.currentUser.getUserID());
            data.put("player_id", Constant.currentPlayerID);
            data.put("event_name", eventName);
            data.put("value", value);
            logBatchEvents(data, "sdk_adult_verification_record", DataSource.NORMAL);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    //region track order
    /**
     * 上报订单追踪
     *
     * @param stageId 订单阶段id
     */
    public static void logOrderTracking(int stageId) {
        // The numeric-stage overloads send empty system info. The string-stage overloads map stage
        // and isFinish to an id through OrderTrackingStage and also send the stage name as the
        // system info.
        BigDataTrack.createOrderTracking(stageId, "", "", "");
    }

    public static void logOrderTracking(int stageId, String orderSn) {
        BigDataTrack.createOrderTracking(stageId, orderSn, "", "");
    }

    public static void logOrderTracking(String stage, boolean isFinish) {
        int stageId = OrderTrackingStage.getStageId(stage, isFinish);
        BigDataTrack.createOrderTracking(stageId, "", "", stage);
    }

    public static void logOrderTracking(String stage, boolean isFinish, String orderSn) {
        int stageId = OrderTrackingStage.getStageId(stage, isFinish);
        BigDataTrack.createOrderTracking(stageId, orderSn, "", stage);
    }

    public static void logOrderTracking(String stage, boolean isFinish, String orderSn, String errorMsg) {
        int stageId = OrderTrackingStage.getStageId(stage, isFinish);
        BigDataTrack.createOrderTracking(stageId, orderSn, errorMsg, stage);
    }
    //endregion

    private static String packageErrorData(String events) {
        // Sets "error" only for empty input and event_list only otherwise. The game backend
        // counter advances here, so error payloads share that sequence with game batches. A
        // JSONException returns "", which packageMessage then turns into "".
        String data = "";
        try {
            JSONObject messageData = new JSONObject();

            messageData.put("source", BigDataTrack.topic);
            if (TextUtils.isEmpty(events)) {
                messageData.put("error", "empty event_list");
            }

            messageData.put("event_id", UUID.randomUUID().toString());
            long currentTimeMillis = BigDataTrack.calibrateLocalTime();
            messageData.put("timestamp", currentTimeMillis);

            JSONObject reqData = new JSONObject();
            BigDataTrack.increaseGameBackendSeq();
            String reqId = BigDataTrack.getReqId(GAME);
            reqData.put("device_id", Constant.deviceID);
            reqData.put("platform_id", Constant.platformID);
            reqData.put("req_id", reqId);
            reqData.put("uid", Constant.currentUser.getUserID());
            if (!TextUtils.isEmpty(events)) {
                reqData.put("event_list", events);
            }

            messageData.put("data", reqData);
            data = messageData.toString();
        } catch (JSONException e) {
            SDKLog.writeExceptionLog(e);
        }

        return data;
    }

    /**
     * Encodes the bytes of the string (platform default charset) as base64 without line breaks and
     * builds {"messages":[{"data":…,"attributes":{"eventid":…}}]}. An empty input returns ""
     * without building an envelope. Any exception is logged, and "" is returned.
     */
    private static String packageMessage(String dataStr, String reqId, int eventType) {
        if (TextUtils.isEmpty(dataStr)) {
            return "";
        }

        String data = "";
        try {
            JSONObject dataObject = new JSONObject();
            JSONArray messages = new JSONArray();

            // message
            JSONObject message = new JSONObject();
            XinydUtils.logD("dataStr: " + dataStr);
            byte[] base64Data = Base64.encode(dataStr.getBytes(), Base64.NO_WRAP);
            message.put("data", new String(base64Data));

            // attributes
            JSONObject attributes = new JSONObject();
            String eventid = BigDataTrack.generateEventId(reqId, eventType);
            attributes.put("eventid", eventid);
            message.put("attributes", attributes);

            messages.put(message);
            dataObject.put("messages", messages);
            XinydUtils.logD("eventid: " + eventid);
            data = dataObject.toString();
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }

        return data;
    }

    private static void postDataToPlatform(final PubSubData pubSubData, final DataSource dataSource) {
        // New payloads (NORMAL or ON_PAUSE) go straight to the database, without a network call,
        // once 50 or more failures are cached. Retries and database rows skip this check.
        if ((dataSource == DataSource.NORMAL || dataSource == DataSource.ON_PAUSE) && BigDataTrack.failedData.size() >= 50) {
            XinydUtils.logD("the size of failed data list is bigger than 50, save data to local: " + pubSubData.getDataId());
            BigDataTrack.savePubSubDataToDatabase(pubSubData);
            return;
        }

        // Sending is asynchronous: this returns at once, and the callbacks below run later on a
        // pool thread.
        BigDataTrack.sendPubMsg(pubSubData, new XinydInterface.OnPostDataListener() {
            @Override
            public void onBeforeSend() {
                // 点击退出游戏事件保存到本地
                if (dataSource == DataSource.ON_PAUSE) {
                    XinydUtils.logD("postDataToPlatform on Pause, save data to local");
                    BigDataTrack.savePubSubDataToDatabase(pubSubData);
                    XinydUtils.logD("postDataToPlatform on Pause, save data to local end, time");
                }
            }

            @Override
            public void onSuccess() {
                // A successful fresh send triggers a retry of cached failures, and a successful
                // retry leaves the cache. Successful pause or database sends remove their stored row.
                if (dataSource != DataSource.ON_PAUSE && dataSource != DataSource.DATEBASE) {
                    // sendFailedData returns at once while another retry pass is being dispatched.
                    if (dataSource == DataSource.NORMAL) {
                        BigDataTrack.sendFailedData();
                    } else {
                        synchronized (BigDataTrack.failedData) {
                            BigDataTrack.failedData.remove(pubSubData);
                        }
                    }
                } else {
                    XinydUtils.logD("postDataToPlatform success delete local data");
                    BigDataTrack.deletePubSubDataFromLocal(pubSubData.getDataId());
                }
            }

            @Override
            public void onFailed() {
                // Failed pause and database sends are not cached in memory, because their database
                // row remains; a failed retry is still in the cache.
                if (dataSource == DataSource.NORMAL) {
                    BigDataTrack.saveFailedDataToCache(pubSubData);
                }
            }
        });
    }

    /**
     * Wraps the record exactly as one packageMessage message, but without the outer envelope.
     * sendSdkDataToPubSub later puts all queued messages into one "messages" array, so many
     * records share one request. If wrapping fails, the record is logged and dropped.
     */
    private static void putSdkEventArray(String dataStr, String reqId, int eventType) {
        try {
            // message
            JSONObject message = new JSONObject();
            XinydUtils.logD("dataStr: " + dataStr);
            byte[] base64Data = Base64.encode(dataStr.getBytes(), Base64.NO_WRAP);
            message.put("data", new String(base64Data));
            // attributes
            JSONObject attributes = new JSONObject();
            String eventid = BigDataTrack.generateEventId(reqId, eventType);
            attributes.put("eventid", eventid);
            message.put("attributes", attributes);
            synchronized (dataLock) {
                BigDataTrack.sdkEventArray.put(message);
            }
        } catch (Exception e) {
            SDKLog.writeTOFileLog(e, "SDK_EXCEPTION_LOG");
        }
    }

    /**
     * Appends under the list's own lock, which sendFailedData and the retry-success removal also
     * use.
     */
    private static void saveFailedDataToCache(PubSubData pubSubData) {
        XinydUtils.logD("Send Pub Sub Failed, Save to Failed Cache");
        synchronized (BigDataTrack.failedData) {
            BigDataTrack.failedData.add(pubSubData);
            XinydUtils.logD("failedData.size: " + BigDataTrack.failedData.size());
        }
    }

    /**
     * Writes every cached failure to the database and clears the list, so after a pause they are
     * resent only from the database by trackOnAfterLogin. The empty check runs outside the lock.
     */
    private static void saveFailedDataToLocal() {
        LinkedList<PubSubData> localFailedList = BigDataTrack.failedData;
        XinydUtils.logD("saveFailedDataToLocal,failedData.size: " + localFailedList.size());
        try {
            if (!localFailedList.isEmpty()) {
                synchronized (localFailedList) {
                    for (int i = 0; i < localFailedList.size(); i++) {
                        PubSubData pubSubData = localFailedList.get(i);
                        BigDataTrack.savePubSubDataToDatabase(pubSubData);
                    }

                    localFailedList.clear();
                    XinydUtils.logD("saveFailedDataToLocal Complete");
                }
            }
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    private static void savePubSubDataToDatabase(PubSubData data) {
        PubSubDataDBManager.insertPubSubData(Constant.activity, data);
    }

    /**
     * Each batch advances the device-tracking backend counter once and is sent as event type 11.
     * The buffer is replaced only after postDataToPlatform returns, so an exception before then
     * keeps the records for the next flush. Example data id: "device_tracking_<millis>_3-40".
     */
    private synchronized static void sendBatchEvents(DataSource dataSource) {
        if (BigDataTrack.batchEventsArray.length() == 0) {
            return;
        }

        try {
            // 设置event_list
            BigDataTrack.increaseDeviceTrackBackendSeq();
            String reqId = BigDataTrack.getReqId(DEVICE_TRACK);
            JSONObject trackEvent = new JSONObject();
            trackEvent.put("event_type", 11);
            trackEvent.put("event_list", batchEventsArray);
            trackEvent.put("device_id", Constant.deviceID);
            trackEvent.put("platform_id", Constant.platformID);
            trackEvent.put("os_type", "android");
            trackEvent.put("req_id", reqId);
            trackEvent.put("sdk_version", "2.251210.1");
            String message = BigDataTrack.packageMessage(trackEvent.toString(), reqId, 11);

            // 设置发送参数
            String dataId = "device_tracking_" + System.currentTimeMillis() + "_" + reqId;
            PubSubData pubSubData = new PubSubData(dataId, message, "", BigDataTrack.TOPIC_NORMAL);
            BigDataTrack.postDataToPlatform(pubSubData, dataSource);
            BigDataTrack.batchEventsArray = new JSONArray();
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Flushes the game, protobuf, SDK and device-tracking buffers in that order, and each method
     * returns early when its buffer is empty. This runs on the timer thread, or on the thread that
     * calls trackOnPause.
     */
    private static void sendData(DataSource dataSource) {
        sendGameDataToPubSub(dataSource);
        sendProtoDataToPubSub(dataSource);
        sendSdkDataToPubSub(dataSource);
        sendBatchEvents(dataSource);
    }

    /**
     * Sends the caller's content at once as its own message with a random event id, without using
     * any buffer or counter.
     */
    public static void sendDataToPubSub(String content) {
        XinydUtils.logD("====sendDataToPubSub start, content====" + content + ", playerID: " + Constant.currentPlayerID);
        if (TextUtils.isEmpty(content)) {
            return;
        }

        String message = packageMessage(content, "", 0);
        String dataId = UUID.randomUUID().toString();
        PubSubData pubSubData = new PubSubData(dataId, message, "", TOPIC_NORMAL);
        postDataToPlatform(pubSubData, DataSource.NORMAL);
    }

    /**
     * Every successful NORMAL send calls sendFailedData. While a pass is dispatching, this flag
     * makes the calls that overlap it return at once.
     */
    private static volatile boolean isSendFailedData = false;

    /**
     * Re-posts each cached failure as FAILED_CACHE while holding the list lock. Because sends are
     * asynchronous, an entry stays in the list until its own success removes it, and a failed
     * retry is not added again. The flag is reset once dispatching ends, not once requests finish,
     * so a later success can dispatch entries whose earlier attempt is still in progress.
     */
    private static void sendFailedData() {
        if (BigDataTrack.failedData.isEmpty()) {
            return;
        }

        if (isSendFailedData) {
            return;
        }

        XinydUtils.logD("start send failed data");
        BigDataTrack.isSendFailedData = true;
        synchronized (BigDataTrack.failedData) {
            XinydUtils.logD("failedData size: " + BigDataTrack.failedData.size());
            for (int i = 0; i < BigDataTrack.failedData.size(); i++) {
                PubSubData pubSubData = BigDataTrack.failedData.get(i);
                BigDataTrack.postDataToPlatform(pubSubData, DataSource.FAILED_CACHE);
            }
        }
        BigDataTrack.isSendFailedData = false;
        XinydUtils.logD("send failed data end");
    }

    /**
     * protobufEventList holds [string, timestamp] pairs, eventArray holds game events,
     * sdkEventArray holds wrapped order-tracking messages, and batchEventsArray holds
     * device-tracking records. Each is replaced by a new array after its contents are serialized
     * into a payload.
     */
    static private JSONArray protobufEventList = new JSONArray();
    static private JSONArray eventArray = new JSONArray();
    static private JSONArray sdkEventArray = new JSONArray();
    private static JSONArray batchEventsArray = new JSONArray();
    /**
     * Holds only NORMAL payloads whose request failed. postDataToPlatform sends new payloads to
     * the database instead once it reaches 50 entries.
     */
    private static final LinkedList<PubSubData> failedData = new LinkedList<>();
    /**
     * Runs every request made by sendPubMsg on six threads, so requests can finish in any order.
     */
    public static final ExecutorService executorService = Executors.newFixedThreadPool(6);

    private static void sendGameDataToPubSub(final DataSource dataSource) {
        // This empty check runs without the lock. The counter, req id, serialization and buffer
        // replacement below all happen under dataLock, so events logged at the same moment are
        // neither lost nor sent twice.
        if (eventArray.length() == 0) {
            return;
        }

        XinydUtils.logD("====sendGameDataToPubSub start====");
        try {
            String message;
            String reqId;
            int eventType;
            synchronized (dataLock) {
                // 设置event_list
                JSONObject dataObj = new JSONObject();
                BigDataTrack.increaseGameBackendSeq();
                reqId = BigDataTrack.getReqId(GAME);
                if (Constant.gameID == 107) {
                    eventType = eventTypeMap.get(DataMode.DATA_MODE_JSON);
                    dataObj.put("event_type", eventType);
                } else {
                    eventType = eventTypeMap.get(DataMode.DATA_MODE_ARRAY);
                    dataObj.put("event_type", eventType);
                }
                // Game batches use the key "events", while protobuf batches use "event_list".
                dataObj.put("events", eventArray);
                dataObj.put("req_id", reqId);
                dataObj.put("device_id", Constant.deviceID);
                dataObj.put("platform_id", Constant.platformID);
                dataObj.put("player_id", Constant.currentPlayerID);
                message = BigDataTrack.packageMessage(dataObj.toString(), reqId, eventType);
                BigDataTrack.eventArray = new JSONArray();
            }

            // 设置发送参数
            String dataId = "game_" + System.currentTimeMillis() + reqId;
            PubSubData pubSubData = new PubSubData(dataId, message, "", BigDataTrack.TOPIC_NORMAL);
            BigDataTrack.postDataToPlatform(pubSubData, dataSource);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Same flow as sendGameDataToPubSub, but it uses the protobuf counters and event type 7.
     */
    private static void sendProtoDataToPubSub(final DataSource dataSource) {

        if (protobufEventList.length() == 0) {
            return;
        }

        XinydUtils.logD("====sendProtoDataToPubSub start====");
        try {
            String message;
            String reqId;
            int eventType;
            synchronized (dataLock) {
                // 设置event_list
                JSONObject dataObj = new JSONObject();
                BigDataTrack.increaseProtobufGameBackendSeq();
                reqId = BigDataTrack.getReqId(GAME_PROTOBUF);
                eventType = eventTypeMap.get(DataMode.DATA_MODE_PROTOBUF);
                dataObj.put("event_type", eventType);
                dataObj.put("event_list", protobufEventList);
                dataObj.put("req_id", reqId);
                dataObj.put("device_id", Constant.deviceID);
                dataObj.put("platform_id", Constant.platformID);
                dataObj.put("player_id", Constant.currentPlayerID);
                message = BigDataTrack.packageMessage(dataObj.toString(), reqId, eventType);
                protobufEventList = new JSONArray();
            }
            // 设置发送参数
            String dataId = "protobuf_" + System.currentTimeMillis() + reqId;
            PubSubData pubSubData = new PubSubData(dataId, message, "", BigDataTrack.TOPIC_NORMAL);
            BigDataTrack.postDataToPlatform(pubSubData, dataSource);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    private static void sendPubMsg(PubSubData pubSubData, XinydInterface.OnPostDataListener onPostDataListener) {
        BigDataTrack.executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (onPostDataListener != null) {
                        onPostDataListener.onBeforeSend();
                    }

                    // The mode doubles as the request "type" and the topic selector: 2 sends to
                    // the error topic, and anything else to the game topic.
                    String topic = BigDataTrack.getTopic(pubSubData.getMode());
                    HashMap<String, String> params = new HashMap<>();
                    params.put("topic", topic);
                    params.put("type", String.valueOf(pubSubData.getMode()));
                    params.put("msg", pubSubData.getData());
                    params.put("error_info", pubSubData.getErrorMsg());
                    CommonResult result = XinydNetwork.makeApiRequestLoadBalance(params, "send_pub_msg");
                    XinydUtils.logD("sendDataToPlatform： " + result);
                    if (result.isSuccess()) {
                        XinydUtils.logD("postDataToPlatform Success");
                        if (onPostDataListener != null) {
                            onPostDataListener.onSuccess();
                        }
                    } else {
                        XinydUtils.logD("postDataToPlatform Failed" );
                        if (onPostDataListener != null) {
                            onPostDataListener.onFailed();
                        }
                    }
                } catch (Exception e) {
                    SDKLog.writeExceptionLog(e);
                }
            }
        });
    }

    /**
     * Sends every queued SDK message as one envelope with a random data id. No counter advances,
     * because each message already carries its own event id.
     */
    private static void sendSdkDataToPubSub(final DataSource dataSource) {
        try {
            if (sdkEventArray.length() == 0) {
                return;
            }

            JSONObject eventObj = new JSONObject();
            String message;
            synchronized (dataLock) {
                eventObj.put("messages", sdkEventArray);
                message = eventObj.toString();
                sdkEventArray = new JSONArray();
            }
            String messageId = UUID.randomUUID().toString();
            PubSubData pubSubData = new PubSubData(messageId, message, "", BigDataTrack.TOPIC_NORMAL);
            postDataToPlatform(pubSubData, dataSource);
        } catch (Exception e) {
            SDKLog.writeTOFileLog(e, "SDK_EXCEPTION_LOG");
        }
    }

    /**
     * Unlike initBigDataTrack, an empty id changes nothing, and the timer is not touched.
     */
    public static void setPlayerId(String playerID) {
        if (!TextUtils.isEmpty(playerID)) {
            Constant.currentPlayerID = playerID;
            XinydFileUtils.savePlayerIDToFile(Constant.currentPlayerID);
            XinydAFTracking.setAFCustomerUserID(playerID);
        }
    }

    /**
     * The first run and the period both equal batchTimeInterval seconds; at 10, the first flush
     * comes after 10 s and then every 10 s. A cancelled Timer cannot be rescheduled, so a new one
     * is created each time.
     */
    private static void setTimerTask() {
        if (BigDataTrack.timer != null) {
            BigDataTrack.timer.cancel();
        }

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                BigDataTrack.sendData(DataSource.NORMAL);
            }
        };
        BigDataTrack.timer = new Timer();
        BigDataTrack.timer.schedule(task, BigDataTrack.batchTimeInterval * 1000, BigDataTrack.batchTimeInterval * 1000);
    }

    /**
     * Runs only when a network connection is present. A background thread reads every stored row
     * and posts it as DATEBASE, so a success deletes the row and a failure leaves it stored. It
     * sleeps 200 ms at i = 0, 5, 10 and so on, or whenever 20 or more failures are cached, to slow
     * how fast requests reach the pool.
     */
    public static void trackOnAfterLogin() {
        if (XinydNetwork.isNetConnection(Constant.activity)) {
            // 登陆后检测本地是否有未发送成功的data，尝试发送
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LinkedList<PubSubData> list = PubSubDataDBManager.getAllData(Constant.activity);
                        XinydUtils.logD("trackOnAfterLogin list size: " + list.size());
                        for (int i = 0; i < list.size(); i++) {
                            PubSubData pubSubData = list.get(i);
                            BigDataTrack.postDataToPlatform(pubSubData, DataSource.DATEBASE);
                            if (i % 5 == 0 || BigDataTrack.failedData.size() >= 20) {
                                XinydUtils.logD("trackOnAfterLogin sleep,i:" + i +", failedData size: " + BigDataTrack.failedData.size());
                                Thread.sleep(200);
                            }
                        }
                    } catch (Exception e) {
                        SDKLog.writeExceptionLog(e);
                    }
                }
            }).start();

        }
    }

    /**
     * The stage-999 record is logged before sendData, so it goes out in the same device-tracking
     * batch. Every flushed payload is written to the database before its request. The failed cache
     * is then moved to the database, and the timer is stopped.
     */
    public static void trackOnPause() {
        BigDataTrack.isOnPause = true;
        BigDataTrack.logGameLoginEvent("enter background", 999, "", DataSource.ON_PAUSE);
        BigDataTrack.sendData(DataSource.ON_PAUSE);
        BigDataTrack.saveFailedDataToLocal();
        if (BigDataTrack.timer != null) {
            BigDataTrack.timer.cancel();
        }
    }

    /**
     * Clears the pause flag so logEvnets returns to threshold-based sending, and starts a new
     * timer.
     */
    public static void trackOnResume() {
        BigDataTrack.isOnPause = false;
        BigDataTrack.setTimerTask();
    }

    public static void trackStart() {
        BigDataTrack.setTimerTask();
    }

    // apm
    public static void uploadApmData(String data, int type) {
        String message = BigDataTrack.packageMessage(data, type + "_" + type, 9);
        String dataId = "apm_" + System.currentTimeMillis() + "_" + type + "_" + type;
        PubSubData pubSubData = new PubSubData(dataId, message, "", BigDataTrack.TOPIC_NORMAL);
        BigDataTrack.postDataToPlatform(pubSubData, DataSource.NORMAL);
    }

}

/*
 * Carries the publish/subscribe settings used for event tracking: a topic, an error topic, a batch
 * time interval, a batch event count and a server time. parseJson builds an instance from a JSON
 * object and uses a default for any missing key. The class has getters but no setters, so values
 * are fixed once the object is built.
 */
package com.bravalio.platform.android.track;

import org.json.JSONObject;

public class PubSubInfo {

    private String topic = "";
    private String errorTopic = "";
    private int batchTimeInterval = 10;
    private int batchEventNum = 20;
    private long serverTime = 0;

    public PubSubInfo() {
    }

    public PubSubInfo(String topic, String errorTopic, int batchTimeInterval, int batchEventNum, long serverTime) {
        this.topic = topic;
        this.errorTopic = errorTopic;
        this.batchTimeInterval = batchTimeInterval;
        this.batchEventNum = batchEventNum;
        this.serverTime = serverTime;
    }

    /**
     * A null object gives the field defaults, including serverTime 0. A non-null object that lacks
     * "curr_time" gives serverTime -1 instead, so the two cases can be told apart. Missing
     * interval and count keys fall back to 10 and 20.
     */
    public static PubSubInfo parseJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return new PubSubInfo();
        }

        String topic = jsonObject.optString("topic", "");
        String errorTopic = jsonObject.optString("error_topic", "");
        int batchTimeInterval = jsonObject.optInt("batch_time_interval", 10);
        int batchEventNum = jsonObject.optInt("batch_event_num", 20);
        long serverTime = jsonObject.optLong("curr_time", -1);

        return new PubSubInfo(topic, errorTopic, batchTimeInterval, batchEventNum, serverTime);
    }

    public int getBatchEventNum() {
        return batchEventNum;
    }

    public int getBatchTimeInterval() {
        return batchTimeInterval;
    }

    public String getErrorTopic() {
        return errorTopic;
    }

    public long getServerTime() {
        return serverTime;
    }

    public String getTopic() {
        return topic;
    }
}

package com.bravalio.platform.android.track;

import org.json.JSONObject;

/**
 * The tracking settings of the game package info answer: topics, batching and the server time.
 */
public class PubSubInfo {

    private String topic = "";
    private String errorTopic = "";
    private int batchTimeInterval = 10;
    private int batchEventNum = 20;
    private long serverTime = -1;

    /**
     * Keys: topic, error_topic, batch_time_interval (seconds, at least 1), batch_event_num,
     * server_time (ms). An absent value keeps its default.
     */
    public static PubSubInfo parseJson(JSONObject jsonObject) {
        PubSubInfo info = new PubSubInfo();
        if (jsonObject == null) {
            return info;
        }
        info.topic = jsonObject.optString("topic", info.topic);
        info.errorTopic = jsonObject.optString("error_topic", info.errorTopic);
        info.batchTimeInterval = Math.max(1, jsonObject.optInt("batch_time_interval", info.batchTimeInterval));
        info.batchEventNum = jsonObject.optInt("batch_event_num", info.batchEventNum);
        info.serverTime = jsonObject.optLong("server_time", info.serverTime);
        return info;
    }

    public String getTopic() {
        return topic;
    }

    public String getErrorTopic() {
        return errorTopic;
    }

    public int getBatchTimeInterval() {
        return batchTimeInterval;
    }

    public int getBatchEventNum() {
        return batchEventNum;
    }

    public long getServerTime() {
        return serverTime;
    }
}

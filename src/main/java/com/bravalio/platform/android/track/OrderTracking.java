/*
 * Holds one stage of an order as a flat record. toString packs it into a JSON string with
 * snake_case keys.
 */
package com.bravalio.platform.android.track;

import org.json.JSONObject;

/**
 * One stage of an order, sent as a device tracking event.
 */
public class OrderTracking {
    public int eventType;
    public String deviceId;
    public String systemInfo;
    public int stageId;
    public String appV;
    public long timestampMills;
    public int platformId;
    public String reqId;
    public String osType;
    public String sdkVersion;
    public String orderSn;
    public String errorMsg;

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_type", eventType);
            jsonObject.put("device_id", deviceId);
            jsonObject.put("system_info", systemInfo);
            jsonObject.put("stage_id", stageId);
            jsonObject.put("app_v", appV);
            jsonObject.put("timestamp_mills", timestampMills);
            jsonObject.put("platform_id", platformId);
            jsonObject.put("req_id", reqId);
            jsonObject.put("os_type", osType);
            jsonObject.put("sdk_version", sdkVersion);
            jsonObject.put("order_sn", orderSn);
            jsonObject.put("error_msg", errorMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}

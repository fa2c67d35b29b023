/*
 * A flat holder for one scene's upload record. Callers fill the public fields directly, and
 * toJson() writes each one under a fixed snake_case key. The key names, not the field names, form
 * the uploaded format.
 */
package com.bravalio.platform.android.apm.save;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The measurements of one scene as uploaded; the scene name goes under "type".
 */
public class SceneData {
    public String platformId;
    public long playerId;
    public String deviceId;
    public String type;
    public String deviceType;
    public String gpuType;
    public String cpuType;
    public String osType;
    public String appVersion;
    public String sdkVersion;
    public String playerInfo;
    public String playerState;
    public String reqId;
    public int targetFps;
    public int qualityLevel;
    public int resolution;
    public int memoryTotal;
    public double fpsAvg;
    public double fpsSigma;
    public float fpsDropLow;
    public float fpsDropMid;
    public float fpsDropHigh;
    public int jank;
    public int bigJank;
    public long startTime;
    public long endTime;
    public long timestampMillis;
    public int powerPercent;
    public int chargeState;

    /**
     * Builds a new object on every call and has no other effect, so calling it twice yields equal
     * but separate objects. A JSONException propagates to the caller instead of yielding a partial
     * object.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // With JSONObject.put, a null String value removes the key instead of writing null. Any
        // unset string field is therefore absent from the output, not present as null.
        json.put("platform_id", platformId);
        json.put("player_id", playerId);
        json.put("device_id", deviceId);
        json.put("type", type);
        json.put("device_type", deviceType);
        json.put("gpu_type", gpuType);
        json.put("cpu_type", cpuType);
        json.put("os_type", osType);
        json.put("app_version", appVersion);
        json.put("sdk_version", sdkVersion);
        json.put("player_info", playerInfo);
        json.put("player_state", playerState);
        json.put("req_id", reqId);
        json.put("target_fps", targetFps);
        json.put("quality_level", qualityLevel);
        json.put("resolution", resolution);
        json.put("memory_total", memoryTotal);
        // JSONObject rejects NaN and infinite doubles with a JSONException. An fpsAvg or fpsSigma
        // computed from an empty window must be made finite before this is called.
        json.put("fps_avg", fpsAvg);
        json.put("fps_sigma", fpsSigma);
        json.put("fps_drop_low", fpsDropLow);
        json.put("fps_drop_mid", fpsDropMid);
        json.put("fps_drop_high", fpsDropHigh);
        json.put("jank", jank);
        json.put("big_jank", bigJank);
        // These times and the timestamp are copied as given. No unit conversion is done here.
        json.put("start_time", startTime);
        json.put("end_time", endTime);
        json.put("timestamp_millis", timestampMillis);
        json.put("power_percent", powerPercent);
        json.put("charge_state", chargeState);
        return json;
    }
}

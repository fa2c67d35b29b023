/*
 * Builds the APM monitor settings from the platform's answer and keeps one ConfigItem per monitor
 * type. Malformed JSON or a missing "data" object gives an empty config with periodTimerSecond 0,
 * so every type then falls back to getItem's default.
 */
package com.bravalio.platform.android.apm;

import com.bravalio.platform.android.apm.model.ConfigItem;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The APM settings the platform sends: {"data": {"period_timer_second": n, "monitors":
 * [{"type": "fps|cpu|mem|ping", "gather": 0|1, "upload": 0|1, "interval": ms}]}}. A type the
 * server leaves out neither gathers nor uploads.
 */
public class ApmConfig {
    public int periodTimerSecond;
    private final HashMap<String, ConfigItem> items = new HashMap<>();

    public static ApmConfig fromJson(String json) {
        ApmConfig config = new ApmConfig();
        JSONObject data = null;
        try {
            data = new JSONObject(json).optJSONObject("data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data == null) {
            return config;
        }
        config.periodTimerSecond = data.optInt("period_timer_second", 0);
        JSONArray monitors = data.optJSONArray("monitors");
        for (int i = 0; monitors != null && i < monitors.length(); i++) {
            JSONObject item = monitors.optJSONObject(i);
            if (item != null) {
                String type = item.optString("type");
                // interval defaults to 1000, and gather and upload are on only when exactly 1. A
                // type listed twice keeps its last entry.
                config.items.put(type, new ConfigItem(type, item.optInt("interval", 1000),
                        item.optInt("gather") == 1, item.optInt("upload") == 1));
            }
        }
        return config;
    }

    public ConfigItem getItem(String type) {
        ConfigItem item = items.get(type);
        // For a missing type, a fresh default item is built on each call and is not stored.
        return item != null ? item : new ConfigItem(type, 1000, false, false);
    }
}

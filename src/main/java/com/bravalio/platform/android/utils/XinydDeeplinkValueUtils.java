/*
 * Holds a deep link value until the game asks for it, then delivers it through the game callback.
 * If the game asks before any value has arrived, the request is remembered, and the next new value
 * is delivered as soon as it arrives. parseIntentData feeds in values from incoming Uris. A JSON
 * value whose type is bind_social_account is used for account binding and is never delivered.
 */
package com.bravalio.platform.android.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.bravalio.platform.android.UnityCallBack;
import com.bravalio.platform.android.XinydAdjust;
import com.bravalio.platform.android.minor.XinydMinorUtils;

import org.json.JSONObject;

public class XinydDeeplinkValueUtils {
    private static String curDLValue = "";
    private static String lastDLValue = "";
    /**
     * This is set when the game asks while nothing is pending, and a delivery clears it.
     */
    private static boolean isGameRequested = false;

    public static synchronized void triggerDeeplinkCallback(){
        if (TextUtils.isEmpty(curDLValue)) {
            isGameRequested = true;
            return;
        }
        UnityCallBack.deeplinkValueCallback(curDLValue);
        // The delivered value is kept so that an immediate repeat of the same string is ignored.
        // For example, values A, B, A are all delivered, while A, A delivers A only once.
        lastDLValue = curDLValue;
        curDLValue = "";
        isGameRequested = false;
    }

    public static synchronized void setDeeplinkValue(String curDLValue) {
        if (TextUtils.isEmpty(curDLValue)) {
            return;
        }
        // deep_link_value 为 bind_social_account 类型时绑定社交账号
        try {
            // A value that is not JSON throws here and is then handled as a plain value below.
            JSONObject obj = new JSONObject(curDLValue);
            String type = obj.optString("type", "");
            if ("bind_social_account".equals(type)) {
                XinydUtils.bindSocialAccount(obj.optString("user_id", ""), obj.optString("channel", ""));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!curDLValue.equals(lastDLValue)) {
            // A newer value replaces a pending value that the game has not fetched yet.
            XinydDeeplinkValueUtils.curDLValue = curDLValue;
            if (isGameRequested) {
                triggerDeeplinkCallback();
            }
        }
    }

    public static void parseIntentData(Uri data) {
        if (data == null) {
            return;
        }
        XinydUtils.logD("parseIntentData -> " + data.toString());
        // The full Uri goes to two other handlers before its deep_link_value query parameter is
        // read.
        XinydAdjust.handleDeeplink(data);
        XinydMinorUtils.deeplinkValueCallback(data.toString());
        if (data.isHierarchical()) { // 只有层级结构的URI才能解析查询参数
            String deep_link_value = data.getQueryParameter("deep_link_value");
            setDeeplinkValue(deep_link_value);
        }
    }

}

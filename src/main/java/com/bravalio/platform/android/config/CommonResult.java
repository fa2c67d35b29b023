/*
 * Holds the outcome of a network call: a success flag, error code and message, optional JSON data,
 * the raw response text and its mid. parseCommonResult turns a JSON response string into one of
 * these and logs it. setErrorCode keeps success in step with the code.
 */
package com.bravalio.platform.android.config;

import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONObject;

public class CommonResult {

    private String mid;
    private boolean success;
    private int errorCode;
    private String errorMsg;
    private JSONObject data;
    private String originalString;

    public CommonResult() {
    }

    /**
     * Sets success as given rather than deriving it from errorCode, so the two can disagree when
     * built this way.
     */
    public CommonResult(boolean success, int errorCode, String errorMsg, JSONObject data) {
        this.success = success;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.data = data;
    }

    @Override
    public String toString() {
        return "network mid: " + mid + ", result: " + originalString + ", errorMsg: " + errorMsg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Zero is the only success code. Any other value, including the -1 used for missing or
     * unparsable responses, marks the result failed.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        if (errorCode != 0) {
            setSuccess(false);
        } else {
            setSuccess(true);
        }
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    /**
     * Never throws and never returns null. For {"error_code":0,"data":{}}, success is true and
     * data is that object. errorMsg falls back to the unknown_error text because error_msg is
     * absent. A missing error_code becomes -1 and so a failure, and an absent or non-object data
     * leaves data null.
     */
    public static CommonResult parseCommonResult(String mid, String response) {
        CommonResult commonResult = new CommonResult();
        try {
            JSONObject jo = new JSONObject(response);
            int errorCode = jo.optInt("error_code", -1);
            String errorMsg = jo.optString("error_msg", XinydUtils.getMessage("unknown_error"));
            JSONObject data = jo.optJSONObject("data");

            commonResult.setMid(mid);
            commonResult.setErrorCode(errorCode);
            commonResult.setErrorMsg(errorMsg);
            commonResult.setData(data);
            commonResult.setOriginalString(response);

        } catch (Exception e) {
            // On a parse failure, mid and originalString stay null because they are set only after
            // parsing succeeds.
            commonResult.setErrorCode(-1);
            commonResult.setErrorMsg(e.getMessage());
            SDKLog.writeTOFileLog(e, "SDK_EXCEPTION_LOG");
        }
        XinydUtils.logE(commonResult.toString());
        return commonResult;
    }

    public String getOriginalString() {
        return originalString;
    }

    public void setOriginalString(String originalString) {
        this.originalString = originalString;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }
}

/*
 * Builds JSON result messages and delivers them to the Unity side through
 * UnityPlayer.UnitySendMessage on a "BeCallFunc" receiver. Each method creates a fresh JSONObject
 * whose "opCode" key identifies the result, adds that result's fields, logs most messages through
 * XinydUtils.logAndWrite, and sends them through unitySendMesage, which picks the target object
 * from Constant.gameID. The giftbagId payment callbacks bypass that router and always target
 * "XYDSDK", and they send only when isBackCall is true and XinydUtils.isHCAndHM() or gameID 176
 * holds. No fields are shared, so the methods can be called in any order, and a JSON failure is
 * caught, so that message is simply not sent.
 */
package com.bravalio.platform.android;

import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static callbacks; each method builds its own JSONObject, so concurrent calls
 * do not share data.
 */
public class UnityCallBack {
    /**
     * Routes by game: gameID 93, 97, 107, 141 or 169 sends to the "SdkInterface" object, and any
     * other ID, such as 176, sends to "XYDSDK". Calling toString on a String returns the same
     * text, so a null argument throws NullPointerException here.
     */
    public static void unitySendMesage(String json_data){
        if ((93 == Constant.gameID) || (97 == Constant.gameID)|| (Constant.gameID == 107) || (Constant.gameID == 141) || (Constant.gameID == 169)) {
            UnityPlayer.UnitySendMessage("SdkInterface",
                    "BeCallFunc", json_data.toString());
        } else {
            UnityPlayer.UnitySendMessage("XYDSDK",
                    "BeCallFunc", json_data.toString());
        }
    }
    public static void paySuccess(boolean isBackCall,String giftbagId) {

    // Without both conditions (platform check or gameID 176, then isBackCall) the method sends
    // nothing and throws nothing. For example, gameID 93 with isHCAndHM() false is a silent no-op.
    if (XinydUtils.isHCAndHM() || Constant.gameID == 176) {
        if (isBackCall) {
            JSONObject json_data = new JSONObject();
            try {
                // opCode 44 is shared by payCancel and payFailed with giftbagId; the "type" field
                // is what tells the three outcomes apart on the receiver.
                json_data.put("opCode",44);
                json_data.put("method", "payCallback");
                json_data.put("type", "paySuccess");
                json_data.put("giftbagId", giftbagId);
                json_data.put("errorCode",0);
                XinydUtils.logAndWrite("UnityCallBack paySuccess:" + json_data.toString());
                String data = json_data.toString();
                // Sends straight to "XYDSDK" rather than through unitySendMesage, so the per-game
                // "SdkInterface" routing never applies to this payload.
                UnityPlayer.UnitySendMessage("XYDSDK",
                        "BeCallFunc", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
    }
    }

    /**
     * 取消
     * */
    public static void payCancel(boolean isBackCall){
        // Delegates with an empty giftbagId, so the message still carries a "giftbagId" key, with
        // value "".
        payCancel(isBackCall,"");
    }

    public static void payCancel(boolean isBackCall, String giftbagId){
        // Same gate as paySuccess; when it fails, the cancel is dropped without a log entry.
        if (XinydUtils.isHCAndHM() || Constant.gameID == 176) {
            if (isBackCall) {
                JSONObject json_data = new JSONObject();
                try {
                    json_data.put("opCode",44);
                    json_data.put("method", "payCallback");
                    json_data.put("type", "payCancel");
                    json_data.put("giftbagId", giftbagId);
                    // errorCode is fixed at 0 even for a cancel; receivers must read "type" rather
                    // than errorCode to detect it.
                    json_data.put("errorCode",0);
                    XinydUtils.logAndWrite("UnityCallBack payCancel:" + json_data.toString());
                    String data = json_data.toString();
                    UnityPlayer.UnitySendMessage("XYDSDK",
                            "BeCallFunc", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }

    /**
     * 失败
     * */

    public static void payFailed(boolean isBackCall,String errorStr,int errorCode){
        // Delegates with an empty giftbagId, keeping the payload shape identical to the
        // four-argument overload.
        payFailed(isBackCall, errorStr, errorCode,"");
    }

    public static void payFailed(boolean isBackCall,String errorStr, int errorCode, String giftbagId){
        // Same gate as the other giftbagId callbacks; unlike them, this one carries the caller's
        // errorCode and errorMsg.
        if (XinydUtils.isHCAndHM() || Constant.gameID == 176) {
            if (isBackCall) {
                JSONObject json_data = new JSONObject();
                try {
                    json_data.put("opCode",44);
                    json_data.put("method", "payCallback");
                    json_data.put("type", "payFailed");
                    json_data.put("giftbagId", giftbagId);
                    json_data.put("errorCode",errorCode);
                    json_data.put("errorMsg",errorStr);
                    XinydUtils.logAndWrite("UnityCallBack payFailed:" + json_data.toString());
                    String data = json_data.toString();
                    UnityPlayer.UnitySendMessage("XYDSDK",
                            "BeCallFunc", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }

    /*
    * 只有错误码 3 会回调到 unity
     */
    public static void payFailed(boolean isBackCall,int errorCode){
        // Only errorCode 3 is forwarded; any other code, or isBackCall false, sends nothing.
        // Unlike the giftbagId overloads, there is no platform or gameID gate here, and the
        // message goes through the router.
        if(isBackCall && errorCode == 3) {
            JSONObject json_data = new JSONObject();
            try {
                // Chooses the opCode by game. For example, gameID 170 with errorCode 3 sends
                // opCode 62, while gameID 93 with errorCode 3 sends opCode 53 to "SdkInterface".
                if(Constant.gameID == 138 || Constant.gameID == 170 || Constant.gameID == 175){
                    json_data.put("opCode",62);
                }else {
                    json_data.put("opCode",53);
                }
                json_data.put("method", "payCallback");
                json_data.put("type", "payFailed");
                json_data.put("errorCode",errorCode);
                XinydUtils.logAndWrite("UnityCallBack payFailed:" + json_data.toString());
                String data=json_data.toString();
                unitySendMesage(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The opCode comes from the caller, so one builder can serve several email requests; the time
     * argument is sent under the key "unbanTime".
     */
    public static void bindUserEmail(int opCode,int errorCode,String errorMsg,String email,long time) {
        JSONObject json_data = new JSONObject();
        try {
            json_data.put("opCode",opCode);
            json_data.put("errorCode", errorCode);
            json_data.put("errorMsg", errorMsg);
            json_data.put("email", email);
            json_data.put("unbanTime", time);
            XinydUtils.logAndWrite("UnityCallBack bindUserEmail:" + json_data.toString());
            String data=json_data.toString();
            unitySendMesage(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Same pattern as bindUserEmail, but with no email or time fields, only the caller's opCode
     * and error pair.
     */
    public static void unbindUserEmail(int opCode,int errorCode,String errorMsg) {
        JSONObject json_data = new JSONObject();
        try {
            json_data.put("opCode",opCode);
            json_data.put("errorCode", errorCode);
            json_data.put("errorMsg", errorMsg);
            XinydUtils.logAndWrite("UnityCallBack unbindUserEmail:" + json_data.toString());
            String data=json_data.toString();
            unitySendMesage(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The bind flag is sent under the key "isCheck", not "isbind"; the receiver must read that
     * name.
     */
    public static void queryUserEmail(int opCode,int errorCode,String errorMsg,String email,int isbind,long time) {
        JSONObject json_data = new JSONObject();
        try {
            json_data.put("opCode",opCode);
            json_data.put("errorCode", errorCode);
            json_data.put("errorMsg", errorMsg);
            json_data.put("isCheck", isbind);
            json_data.put("email", email);
            json_data.put("unbanTime", time);
            XinydUtils.logAndWrite("UnityCallBack queryUserEmail:" + json_data.toString());
            String data=json_data.toString();
            unitySendMesage(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the email builders, this catches any Exception and writes it to SDKLog instead of
     * printing a stack trace.
     */
    public static void getFbMePicture(int opCode, int status,String url) {
        JSONObject json_data = new JSONObject();
        try {
            json_data.put("opCode",opCode);
            json_data.put("status", status);
            json_data.put("url", url);
            XinydUtils.logAndWrite("UnityCallBack getFbMePicture:" + json_data.toString());
            String data=json_data.toString();
            unitySendMesage(data);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }


    /**
     * The errorCode is always sent. A status of exactly 0 adds only errorMsg, and any other
     * status, for example 1 or 2, adds only "uid_list". Android's org.json removes a key put with
     * a null value, so a null uidList leaves "uid_list" absent.
     */
    public static void getFbFriendsList(int opCode, int status, int errorCode, String errorMsg, JSONArray uidList) {
        JSONObject json_data = new JSONObject();
        try {
            json_data.put("opCode",opCode);
            json_data.put("status", status);
            json_data.put("errorCode", errorCode);
            if (status == 0){
                json_data.put("errorMsg", errorMsg);
            }else {
                json_data.put("uid_list", uidList);
            }

            XinydUtils.logAndWrite("UnityCallBack getFbFriendsList:" + json_data.toString());
            String data = json_data.toString();
            unitySendMesage(data);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Forwards the caller's opCode and status unchanged, with no other fields.
     */
    public static void checkPicAccess(int opCode, int status) {
        JSONObject json_data = new JSONObject();
        try {
            json_data.put("opCode",opCode);
            json_data.put("status", status);
            XinydUtils.logAndWrite("UnityCallBack checkPicAccess:" + json_data.toString());
            String data = json_data.toString();
            unitySendMesage(data);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Same shape as checkPicAccess; only the log label differs, so the receiver must tell the two
     * apart by opCode.
     */
    public static void requestPicAccess(int opCode, int status) {
        JSONObject json_data = new JSONObject();
        try {
            json_data.put("opCode",opCode);
            json_data.put("status", status);
            XinydUtils.logAndWrite("UnityCallBack requestPicAccess:" + json_data.toString());
            String data = json_data.toString();
            unitySendMesage(data);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * The opCode is fixed at 70 here rather than passed in, so callers supply only the status.
     */
    public static void apmInitContext(int status) {
        JSONObject json_data = new JSONObject();
        try {
            json_data.put("opCode",70);
            json_data.put("status", status);
            XinydUtils.logAndWrite("UnityCallBack apmInitContext:" + json_data.toString());
            String data = json_data.toString();
            unitySendMesage(data);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Always reports success with status 1; a null deep_link_value leaves that key absent, because
     * org.json removes keys put with null.
     */
    public static void deeplinkValueCallback(String deep_link_value) {
        JSONObject json_data = new JSONObject();
        try {
            json_data.put("opCode", 57);
            json_data.put("status", 1);
            json_data.put("deep_link_value", deep_link_value);
            XinydUtils.logAndWrite("UnityCallBack deeplinkValueCallback:" + json_data.toString());
            String data = json_data.toString();
            unitySendMesage(data);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Success is decided only by whether result is null: an empty but non-null array still gives
     * status 1 with "result" as []. A null result gives status 0 with errorMsg.
     */
    public static void testSpeedFromUrlsCallback(JSONArray result,String errorMsg) {
        JSONObject json_data = new JSONObject();
        try {
            json_data.put("opCode", 58);
            if (result == null){
                json_data.put("status", 0);
                json_data.put("errorMsg", errorMsg);
            }else {
                json_data.put("status", 1);
                json_data.put("result", result);
            }
            XinydUtils.logAndWrite("UnityCallBack testSpeedFromUrlsCallback:" + json_data.toString());
            String data = json_data.toString();
            unitySendMesage(data);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * The payload has no "status" key; it carries only opCode 59 and the four padding values as
     * given.
     */
    public static void getSafeAreaPaddingCallback(int left,int right,int top,int bottom) {
        JSONObject json_data = new JSONObject();
        try {
            json_data.put("opCode", 59);
            json_data.put("left", left);
            json_data.put("right", right);
            json_data.put("top", top);
            json_data.put("bottom", bottom);
            XinydUtils.logAndWrite("UnityCallBack getSafeAreaPaddingCallback:" + json_data.toString());
            String data = json_data.toString();
            unitySendMesage(data);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * The status comes from the caller, and each optional field is added only when non-empty;
     * TextUtils.isEmpty counts null as empty. For example, a null cdnUrl with errorMsg "timeout"
     * sends only status and errorMsg.
     */
    public static void recommendedCDNCallback(String cdnUrl,String errorMsg,int status) {
        JSONObject json_data = new JSONObject();
        try {
            json_data.put("opCode", 60);
            json_data.put("status", status);
            if (!TextUtils.isEmpty(cdnUrl)){
                json_data.put("cdnUrl", cdnUrl);
            }
            if (!TextUtils.isEmpty(errorMsg)){
                json_data.put("errorMsg", errorMsg);
            }

            XinydUtils.logAndWrite("UnityCallBack recommendedCDNCallback:" + json_data.toString());
            String data = json_data.toString();
            unitySendMesage(data);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Sends the caller's tpCode back unchanged with opCode 61, so the receiver can match the
     * result to its request.
     */
    public static void shareLinkCallback(String tpCode,int status) {
        JSONObject json_data = new JSONObject();
        try {
            json_data.put("opCode", 61);
            json_data.put("status", status);
            json_data.put("tpCode",tpCode);
            XinydUtils.logAndWrite("UnityCallBack shareLinkCallback:" + json_data.toString());
            String data = json_data.toString();
            unitySendMesage(data);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * The payload has no status field; an empty cpuType string is sent as is.
     */
    public static void checkCpuTypeCallback(String cpuType) {
        JSONObject json_data = new JSONObject();
        try {
            json_data.put("opCode", 63);
            json_data.put("cpuType", cpuType);
            XinydUtils.logAndWrite("UnityCallBack checkCpuTypeCallback:" + json_data.toString());
            String data = json_data.toString();
            unitySendMesage(data);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }


    /**
     * There is no failure path: this always reports status 1 with opCode 66.
     */
    public static void showMinorAuthenticationViewCallback() {
        JSONObject json_data = new JSONObject();
        try {
            json_data.put("opCode", 66);
            json_data.put("status", 1);
            XinydUtils.logAndWrite("UnityCallBack showMinorAuthenticationViewCallback:" + json_data.toString());
            String data = json_data.toString();
            unitySendMesage(data);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Same fixed-success shape as the previous method, distinguished only by opCode 67.
     */
    public static void showGMViewByMinorAuthenticationViewCallback() {
        JSONObject json_data = new JSONObject();
        try {
            json_data.put("opCode", 67);
            json_data.put("status", 1);

            XinydUtils.logAndWrite("UnityCallBack showGMViewByMinorAuthenticationViewCallback:" + json_data.toString());
            String data = json_data.toString();
            unitySendMesage(data);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * The status is derived from resultJson: null gives 0 and anything else gives 1. A null
     * resultJson also drops the "data" key. errorMsg must be non-null, because a null one throws
     * inside the try, and the message is then only written to SDKLog, not sent.
     */
    public static void checkDiscordUserInServerCallback(JSONObject resultJson,String errorMsg) {
        JSONObject json_data = new JSONObject();
        try {
            json_data.put("opCode", 68);
            if (resultJson == null){
                json_data.put("status", 0);
            }else {
                json_data.put("status", 1);
            }
            json_data.put("data",resultJson);
            if (!errorMsg.isEmpty()) {
                json_data.put("errorMsg", errorMsg);
            }
            XinydUtils.logAndWrite("UnityCallBack checkDiscordUserInServerCallback:" + json_data.toString());
            String data = json_data.toString();
            unitySendMesage(data);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * An empty or null path is the failure case: status 0 with errorMsg, and "greaterMaxSize" as 1
     * or 0 from the size flag, with width and height ignored. Otherwise it sends status 1 with
     * width, height and path, and ignores errorMsg and size.
     */
    public static void compressorImageFromAlbumCallback(int width, int height, String path,boolean size,String errorMsg) {
        try {
            JSONObject json_data = new JSONObject();
            json_data.put("opCode", 69);
            if (TextUtils.isEmpty(path)){
                json_data.put("status", 0);
                json_data.put("errorMsg", errorMsg);
                json_data.put("greaterMaxSize", (size ? 1 : 0));
            }else {
                json_data.put("status", 1);
                json_data.put("width",width);
                json_data.put("height",height);
                json_data.put("path", path);
            }
            XinydUtils.logAndWrite("UnityCallBack compressorImageFromAlbumCallback:" + json_data.toString());
            String data = json_data.toString();
            unitySendMesage(data);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Always reports status 1 with the caller's width and height under opCode 71.
     */
    public static void getDeviceResolutionCallback(int width,int height) {
        try {
            JSONObject json_data = new JSONObject();
            json_data.put("opCode", 71);
            json_data.put("status", 1);
            json_data.put("width", width);
            json_data.put("height",height);
            XinydUtils.logAndWrite("UnityCallBack getDeviceResolutionCallback:" + json_data.toString());
            String data = json_data.toString();
            unitySendMesage(data);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Both values are passed as strings, so revenue reaches Unity as text rather than a number.
     */
    public static void showRewardedAdCallback(String eventName,String revenue) {
        try {
            JSONObject json_data = new JSONObject();
            json_data.put("opCode", 72);
            json_data.put("eventName", eventName);
            json_data.put("revenue", revenue);
            XinydUtils.logAndWrite("UnityCallBack showRewardedAdCallback:" + json_data.toString());
            String data = json_data.toString();
            unitySendMesage(data);
        } catch (Exception e) {
        }
    }

    /**
     * The status comes from the caller. "achievements" is added only for a non-null array and
     * "errorMsg" only for non-empty text, so a null array with status 0 sends just opCode and
     * status. Unlike most builders, this one skips logAndWrite.
     */
    public static void loadAchievementsCallback(int status, JSONArray data, String errorMsg) {
        try {
            JSONObject json_data = new JSONObject();
            json_data.put("opCode", 73);
            json_data.put("status",status);
            if (data != null){
                json_data.put("achievements",data);
            }
            if (errorMsg != null && !errorMsg.isEmpty()){
                json_data.put("errorMsg",errorMsg);
            }
            String sendData = json_data.toString();
            unitySendMesage(sendData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller's opCode covers several calendar operations; eventId is put as a long, so large
     * IDs keep full precision. No log entry is written.
     */
    public static void calendarCallback(int opCode, int status, long eventId, int errorCode, String errorMsg) {
        try {
            JSONObject json_data = new JSONObject();
            json_data.put("opCode", opCode);
            json_data.put("status",status);
            json_data.put("eventId",eventId);
            json_data.put("errorCode",errorCode);
            json_data.put("errorMsg",errorMsg);
            String sendData = json_data.toString();
            unitySendMesage(sendData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The status here is a String, not an int as in the other builders, so the receiver gets
     * "status" as text. No log entry is written.
     */
    public static void bindSocialAccountCallback(String status){
        try {
            JSONObject json_data = new JSONObject();
            json_data.put("opCode", 78);
            json_data.put("status", status);
            String data=json_data.toString();
            unitySendMesage(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reports the availability check as the caller's status and errorCode under opCode 79, logging
     * the payload first.
     */
    public static void checkExternalBillingAvailableCallback(int status,int errorCode){
        try {
            JSONObject json_data = new JSONObject();
            json_data.put("opCode", 79);
            json_data.put("status", status);
            json_data.put("errorCode",errorCode);
            XinydUtils.logAndWrite("checkExternalBillingAvailableCallback->"+json_data.toString());
            String data=json_data.toString();
            unitySendMesage(data);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * The stage string tells the receiver which step of the external payment the status and
     * errorCode refer to.
     */
    public static void externalBillingPayCallback(int status,int errorCode,String stage){
        try {
            JSONObject json_data = new JSONObject();
            json_data.put("opCode", 80);
            json_data.put("status", status);
            json_data.put("errorCode", errorCode);
            json_data.put("stage", stage);
            XinydUtils.logAndWrite("externalBillingPayCallback->"+json_data.toString());
            String data=json_data.toString();
            unitySendMesage(data);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Same payload shape as externalBillingPayCallback, but with opCode 84, so receivers must
     * switch on opCode to tell them apart.
     */
    public static void externalContentUrlCallback(int status,int errorCode,String stage){
        try {
            JSONObject json_data = new JSONObject();
            json_data.put("opCode", 84);
            json_data.put("status", status);
            json_data.put("errorCode", errorCode);
            json_data.put("stage", stage);
            XinydUtils.logAndWrite("externalContentUrlCallback->"+json_data.toString());
            String data=json_data.toString();
            unitySendMesage(data);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Carries only the status under opCode 81; any exception is written to SDKLog and nothing is
     * sent.
     */
    public static void shareImageToInsCallback(int status) {
        JSONObject json_data = new JSONObject();
        try {
            json_data.put("opCode", 81);
            json_data.put("status", status);

            XinydUtils.logAndWrite("UnityCallBack shareImageToInsCallback:" + json_data.toString());
            String data = json_data.toString();
            unitySendMesage(data);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * All three route strings and errorMsg are added as given; org.json removes any key put with
     * null, so missing routes just leave their keys absent.
     */
    public static void recommendRoutineCallback(int status,String cdn, String http, String tcp,String errorMsg) {
        JSONObject json_data = new JSONObject();
        try {
            json_data.put("opCode", 82);
            json_data.put("status", status);
            json_data.put("cdn", cdn);
            json_data.put("http", http);
            json_data.put("tcp", tcp);
            json_data.put("errorMsg", errorMsg);

            XinydUtils.logAndWrite("UnityCallBack recommendRoutineCallback:" + json_data.toString());
            String data = json_data.toString();
            unitySendMesage(data);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * The version argument is sent under the key "privacyVersion".
     */
    public static void showPrivacyViewCallback(int status, String version,String errorMsg){
        JSONObject json_data = new JSONObject();
        try {
            json_data.put("opCode", 83);
            json_data.put("status", status);
            json_data.put("privacyVersion", version);
            json_data.put("errorMsg", errorMsg);

            XinydUtils.logAndWrite("UnityCallBack showPrivacyViewCallback:" + json_data.toString());
            String data = json_data.toString();
            unitySendMesage(data);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * A null reason is replaced by "", so the "reason" key is always present, unlike builders that
     * drop null values.
     */
    public static void gameStatsAvailableCallback(int status, String reason) {
        try {
            JSONObject json_data = new JSONObject();
            json_data.put("opCode", 85);
            json_data.put("status", status);
            json_data.put("reason", reason == null ? "" : reason);
            XinydUtils.logAndWrite("UnityCallBack gameStatsAvailableCallback:" + json_data.toString());
            String data = json_data.toString();
            unitySendMesage(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The int code is sent under "errorCode", and a null error becomes "", so "errorMsg" is always
     * present. The type string passes through as given.
     */
    public static void nativeVideoCallback(String type, int code, String error) {
        try {
            JSONObject json_data = new JSONObject();
            json_data.put("opCode", 86);
            json_data.put("type", type);
            json_data.put("errorCode", code);
            json_data.put("errorMsg", error == null ? "" : error);
            XinydUtils.logAndWrite("UnityCallBack nativeVideoCallback:" + json_data.toString());
            String data = json_data.toString();
            unitySendMesage(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

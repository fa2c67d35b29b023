/*
 * Fetches experiment group lists from the server for a device, user or player scope, uploads
 * experiment event logs, and assigns a key to a group locally by hashing. Each of the three fetch
 * methods and the upload builds a parameter map from Constant and the current user on a new
 * thread, then posts it through XinydNetwork. Fetch results go to the listener either as the data
 * array or as an error code and message. devideGroup parses a JSON array of groups and validates
 * their ratios. It then hashes key plus path with MD5 into a bucket from 0 to 99 and walks the
 * ratios to pick the group covering that bucket.
 */
package com.bravalio.platform.android.experiment;

import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class XinydExperiment {

    /**
     * Number of buckets; each group's ratio is a share of it, and the ratios together must not
     * exceed it.
     */
    public static int BUCKET_SUM = 100;

    /**
     * Device-scoped fetch: sends the app version, device creation time and country with dimension
     * device_id and an empty player_id.
     */
    public static void getExperimentalGroupsByDeviceId(final String scene, final XinydInterface.onGetExperimentGroupListener listener) {
        // The request is built and sent on a new thread; an exception while building or sending it
        // is logged and reported as onFailed(-1, message).
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("player_id", "");
                    params.put("app_version", Constant.appVersion);
                    params.put("device_create_time", Constant.deviceCreateTime);
                    params.put("scene", scene);
                    params.put("dimension", "device_id");
                    params.put("device_create_country_code", Constant.deviceCreateCountryCode);

                    XinydNetwork.makeRequest(params, "apis/sdk/experimental/get_groups", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int code, String msg, JSONObject object) {
                            if (code == 0) {
                                JSONArray data = object.optJSONArray("data");
                                // On success the server's error_msg is passed along as well, empty
                                // when absent; data is null if the response has no data array.
                                listener.onSuccessed(data, object.optString("error_msg", ""));
                            } else {
                                // On failure the response object may be null; in that case the
                                // code falls back to -1 and the message to the one passed with the
                                // result code.
                                int errorCode = object != null ? object.optInt("error_code", -1) : -1;
                                String errorMsg = object != null ? object.optString("error_msg", "") : msg;
                                listener.onFailed(errorCode, errorMsg);
                            }
                        }
                    });
                }catch (Exception e){
                    SDKLog.writeExceptionLog(e);
                    listener.onFailed(-1, e.getLocalizedMessage());
                }
            }
        }).start();
    }

    /**
     * Same request as the device-scoped call, but keyed by the current user's id, creation time
     * and country code with dimension uid. If Constant.currentUser is null, the resulting
     * exception is caught and reported as onFailed(-1, ...).
     */
    public static void getExperimentalGroupsByUserId(final String scene, final XinydInterface.onGetExperimentGroupListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("player_id", "");
                    params.put("app_version", Constant.appVersion);
                    params.put("user_create_time", Constant.currentUser.getUserCreateTime());
                    params.put("uid", Constant.currentUser.getUserID());
                    params.put("scene", scene);
                    params.put("dimension", "uid");
                    params.put("device_create_country_code", Constant.deviceCreateCountryCode);
                    params.put("user_create_country_code", Constant.currentUser.getUserCreateCountryCode());

                    XinydNetwork.makeRequest(params, "apis/sdk/experimental/get_groups", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int code, String msg, JSONObject object) {
                            if (code == 0) {
                                JSONArray data = object.optJSONArray("data");
                                listener.onSuccessed(data, object.optString("error_msg", ""));
                            } else {
                                int errorCode = object != null ? object.optInt("error_code", -1) : -1;
                                String errorMsg = object != null ? object.optString("error_msg", "") : msg;
                                listener.onFailed(errorCode, errorMsg);
                            }
                        }
                    });
                }catch (Exception e){
                    SDKLog.writeExceptionLog(e);
                    listener.onFailed(-1, e.getLocalizedMessage());
                }
            }
        }).start();
    }

    /**
     * Player-scoped variant: the caller supplies player, server, creation time and country. The
     * game id and the current user's id and country come from Constant, with dimension player_id.
     */
    public static void getExperimentalGroupsByPlayerId(final String scene, final String playerID, final String serverID, final String createTime, final String createCountryCode, final XinydInterface.onGetExperimentGroupListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("game_id", String.valueOf(Constant.gameID));
                    params.put("player_id", playerID);
                    params.put("server_id", serverID);
                    params.put("create_time", createTime);
                    params.put("app_version", Constant.appVersion);
                    params.put("uid", Constant.currentUser.getUserID());
                    params.put("scene", scene);
                    params.put("dimension", "player_id");
                    params.put("device_create_country_code", Constant.deviceCreateCountryCode);
                    params.put("user_create_country_code", Constant.currentUser.getUserCreateCountryCode());
                    params.put("player_create_country_code", createCountryCode);

                    XinydNetwork.makeRequest(params, "apis/sdk/experimental/get_groups", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int code, String msg, JSONObject object) {
                            if (code == 0) {
                                JSONArray data = object.optJSONArray("data");
                                listener.onSuccessed(data, object.optString("error_msg", ""));
                            } else {
                                int errorCode = object != null ? object.optInt("error_code", -1) : -1;
                                String errorMsg = object != null ? object.optString("error_msg", "") : msg;
                                listener.onFailed(errorCode, errorMsg);
                            }
                        }
                    });
                }catch (Exception e){
                    SDKLog.writeExceptionLog(e);
                    listener.onFailed(-1, e.getLocalizedMessage());
                }
            }
        }).start();
    }

    /**
     * Event upload for an experiment where the server's response is ignored; only exceptions while
     * building or sending the request are logged.
     */
    public static void uploadTargetExperimentalLog(final String expId, final String playerId, final String eventName, final String eventValue, final String trackingGroup) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("player_id", playerId);
                    params.put("uid", Constant.currentUser.getUserID());
                    params.put("exp_id", expId);
                    // The event id is built from BigDataTrack's experiment request id with a
                    // second argument of 0.
                    params.put("event_id", BigDataTrack.generateEventId(BigDataTrack.getAnIncreaseExperimentReqId(), 0));
                    params.put("event_name", eventName);
                    params.put("event_value", eventValue);
                    params.put("tracking_group", trackingGroup);
                    // The timestamp comes from BigDataTrack's calibrated local time, not directly
                    // from the system clock.
                    params.put("front_timestamp", String.valueOf(BigDataTrack.calibrateLocalTime()));

                    XinydNetwork.makeRequest(params, "apis/sdk/experimental/upload_target_log", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int code, String msg, JSONObject object) {
                            //leave blank
                        }
                    });
                }catch (Exception e){
                    SDKLog.writeExceptionLog(e);
                }
            }
        }).start();
    }

    /**
     * Returns the chosen group key, or an empty string when the groups are invalid, the device id
     * is empty, parsing fails, or the bucket lies beyond the summed ratios. The device id is only
     * checked for emptiness; the hash input is key followed by path.
     */
    public static String devideGroup(String path, String groups, String key){
        String result = "";

        SDKLog.writeTOFile("groups: " + groups + ", key: " + key, "devideGroup", SDKLog.Level.INFO);

        try{
            JSONArray groupsObj = new JSONArray(groups);
            ArrayList<ExperimentGroup> groupList = new ArrayList<>();
            int ratio_sum = 0;
            for(int index = 0; index < groupsObj.length(); index++){
                JSONObject object = groupsObj.getJSONObject(index);
                ExperimentGroup group = new ExperimentGroup(object);
                // A group with an empty key or a ratio of -1 is left out of both the list and the
                // sum.
                if(!TextUtils.isEmpty(group.getGroupKey()) && group.getRatio() != -1){
                    ratio_sum += group.getRatio();
                    groupList.add(group);
                }
            }
            // Sums up to 100 are accepted; with a sum below 100, buckets from the sum up to 99
            // match no group and give an empty result.
            if( ratio_sum > BUCKET_SUM){
                SDKLog.writeTOFile("groups: " + groups + ", key: " + key + ", ratio greater than 100", "devideGroup", SDKLog.Level.INFO);
                return "";
            }
            // Any skipped group makes the list shorter than the array, so one invalid group
            // rejects the whole set.
            if(groupList.size() != groupsObj.length()) {
                SDKLog.writeTOFile("groups: " + groups + ", key: " + key + ", groupkey is empty", "devideGroup", SDKLog.Level.INFO);
                return "";
            }
            if(TextUtils.isEmpty(Constant.deviceID)) {
                SDKLog.writeTOFile("groups: " + groups + ", key: " + key + ", deviceId is empty", "devideGroup", SDKLog.Level.INFO);
                return "";
            }

            String md5Lower = md5AndlowerString(key + path);
            XinydUtils.logE("md5Lower: " + md5Lower);
            // The first 8 hex digits form an unsigned 32-bit value, 0 to 4294967295, which fits in
            // a long without going negative.
            String eightChar = md5Lower.substring(0, 8);
            long hashInt = hexToDecimal(eightChar);
            XinydUtils.logE("eightChar: " + eightChar + ", hashInt: " + hashInt);
            // For example, digits 0000012c give 300, and 300 % 100 = 0, so the key falls in bucket
            // 0.
            int bucketId = (int) (hashInt % BUCKET_SUM);
            if (bucketId < 0) {
                bucketId = bucketId + BUCKET_SUM;
            }
            XinydUtils.logE("bucketId: " + bucketId);
            result = findTargetGroup(bucketId, groupList);
            XinydUtils.logE("find target group: " + result);
        }catch (Exception e){
            SDKLog.writeTOFile("groups: " + groups + ", key: " + key + ", e: " + e.getLocalizedMessage(), "devideGroup", SDKLog.Level.ERROR);
        }
        return result;
    }

    private static String md5AndlowerString(String data){
        // Lower-casing makes the digest's hex text the same whatever letter case XinydUtils.md5
        // returns.
        return XinydUtils.md5(data).toLowerCase();
    }

    /**
     * Reads exactly the first 8 characters as base-16 digits, most significant first; a character
     * that is not a hex digit adds nothing, as if it were 0. For example, "000000ff" gives 15*16 +
     * 15 = 255.
     */
    private static long hexToDecimal(String hex){
        long result = 0;
        for(int index = 0; index < 8; index ++){
            int ch = Character.digit(hex.charAt(index), 16);
            if(ch != -1)
                result += (long) Math.pow(16, 7 - index) * ch;
        }
        return result;
    }

    /**
     * Walks the groups in array order, subtracting each ratio from the bucket; the first group
     * that takes it below zero covers it. With ratios 30 and 70 and bucket 45: 45-30=15, then
     * 15-70=-55, so the second group wins. Returns an empty string if the bucket outlasts every
     * ratio.
     */
    private static String findTargetGroup(int bucketId, ArrayList<ExperimentGroup> groups){
        String result = "";
        for(ExperimentGroup group: groups){
            bucketId -= group.getRatio();
            if(bucketId < 0)
                return group.getGroupKey();
        }
        return result;
    }
}

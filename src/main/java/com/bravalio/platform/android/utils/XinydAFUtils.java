/*
 * Hands inviter attribution JSON to the game through a single registered listener, and keeps the
 * info in static fields while no listener is set. sendInviterInfoToGame adds install flags and
 * then treats the two player kinds differently. Old-player info is kept in memory and replayed on
 * every getInviterInfo call. New-player info is saved to a file and delivered once, after which
 * the file holds "1" so that it is not delivered again. If game package info is still loading, a
 * background thread waits for it and then retries. Both public methods are synchronized on the
 * class, which guards the shared fields.
 */
package com.bravalio.platform.android.utils;

import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydConfig;

import org.json.JSONObject;

public class XinydAFUtils {
    /**
     * Each getInviterInfo call replaces this listener. sendInviterInfoToGame calls it directly
     * when it is set.
     */
    private static XinydInterface.onGetInviterInfoListener mOnGetInviterInfoListener;
    private static String newPlayerInfo = "";
    private static String oldPlayerInfo = "";

    public static synchronized void getInviterInfo(XinydInterface.onGetInviterInfoListener listener) {
        if (listener == null) {
            return;
        }
        mOnGetInviterInfoListener = listener;
        XinydUtils.logE("new --> " + newPlayerInfo);
        XinydUtils.logE("old --> " + oldPlayerInfo);
        // Pending new-player info is handed over only once: the file is marked "1" and the field
        // is cleared. In that case old-player info is not sent in the same call.
        if (!TextUtils.isEmpty(newPlayerInfo)) {
            XinydFileUtils.saveOrUpdateAppsFlyerDeeplinkValue("1");
            String str = newPlayerInfo;
            newPlayerInfo = "";
            listener.onSuccessed(str);
            return;
        }
        if (!TextUtils.isEmpty(oldPlayerInfo)) {
            listener.onSuccessed(oldPlayerInfo);
        }
    }

    /*
     * 发送af信息给游戏
     * 游戏包信息未获取完成时，等待其完成（最多约60秒）后再发送。
     * 如果是老玩家，则直接发给游戏，之后每次getInviterInfo都会再发一次
     * 如果不是老玩家，文件中无记录时保存并发给游戏；发出后文件标记为"1"，不再发送
     * */
    public static synchronized void sendInviterInfoToGame(final String info, final boolean isOldPlayer) {
        if (!TextUtils.isEmpty(info)) {
            if (XinydConfig.isGetGamePackageInfoFinished) {
                try {
                    JSONObject object = new JSONObject(info);
                    // Both flags are written as the strings "1" or "0". If info is not valid JSON,
                    // the catch below only logs it.
                    object.put("is_new_install", Constant.isNewInstall ? "1" : "0");
                    object.put("is_return_install", Constant.isReturnInstall ? "1" : "0");
                    if (isOldPlayer) {
                        oldPlayerInfo = object.toString();
                        XinydUtils.recordFrontLog(oldPlayerInfo);
                        if (mOnGetInviterInfoListener != null) {
                            mOnGetInviterInfoListener.onSuccessed(oldPlayerInfo);
                        }
                    } else {
                        // What is stored in the file decides what happens. If it is empty, this is
                        // the first time, so the info is stored and becomes pending. If it is "1",
                        // the info was already delivered, so nothing is sent. Any other stored
                        // value is earlier info that was never delivered, and that stored value is
                        // sent instead of the new one.
                        newPlayerInfo = XinydFileUtils.getAppsFlyerDeeplinkValue();
                        if (TextUtils.isEmpty(newPlayerInfo)) { //第一次
                            XinydFileUtils.saveOrUpdateAppsFlyerDeeplinkValue(object.toString());
                            newPlayerInfo = object.toString();
                        } else if (newPlayerInfo.equals("1")) {
                            newPlayerInfo = "";
                        }
                        if (!TextUtils.isEmpty(newPlayerInfo)) {
                            XinydUtils.recordFrontLog(newPlayerInfo);
                            if (mOnGetInviterInfoListener != null) {
                                // The file is marked and the field cleared before the callback
                                // runs. If the listener calls getInviterInfo again from inside the
                                // callback, it finds nothing pending.
                                XinydFileUtils.saveOrUpdateAppsFlyerDeeplinkValue("1");
                                String str = newPlayerInfo;
                                newPlayerInfo = "";
                                mOnGetInviterInfoListener.onSuccessed(str);
                            }
                        }
                    }
                } catch (Exception e) {
                    XinydUtils.recordFrontLog("info json Exception: " + info);
                }
            } else if (XinydConfig.isGetGamePackageInfoing) {
                // This thread checks once per second and waits up to about 61 seconds. If package
                // info is neither finished nor loading, the info is dropped without a log.
                new Thread() {
                    @Override
                    public void run() {
                        int count = 0;
                        do {
                            try {
                                sleep(1000);
                                count += 1;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } while (!XinydConfig.isGetGamePackageInfoFinished && count <= 60);
                        if (XinydConfig.isGetGamePackageInfoing && count <= 60) {
                            return;
                        }
                        // When the finished flag is set, the retry goes through this same method,
                        // so the old-player and new-player rules apply again.
                        if (XinydConfig.isGetGamePackageInfoFinished) {
                            sendInviterInfoToGame(info, isOldPlayer);
                        } else {
                            XinydUtils.recordFrontLog("get game package info failed, inviter info: " + info);
                        }
                    }
                }.start();
            }
        }
    }
}

/*
 * Declares the callback interfaces through which the SDK's asynchronous calls answer, each with
 * its own set of outcomes, often success, failure and cancel. Some add answers beyond these, such
 * as a rate limit, no bound account or a missing file. Callers implement them as anonymous
 * classes, as Xinyd does for the login, package info, IP and special order answers.
 */
package com.bravalio.platform.android;

import android.graphics.Bitmap;

import com.bravalio.platform.android.facebook.FacebookFriend;
import com.bravalio.platform.android.google.utils.SkuPriceDetails;
import com.bravalio.platform.android.login.model.XinydUser;
import com.bravalio.platform.android.privacy.PrivacyInfo;
import com.bravalio.platform.android.privacy.SingleLayerPrivacyInfo;
import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The listeners through which the SDK answers its callers.
 */
public interface XinydInterface {
    interface onAPMInitContextListener {
        void onSuccess();
        void onFailed(String msg);
    }

    /**
     * Besides success and failure, onTriggerLimit reports a limit on binding, with a message and
     * the unban time as a long.
     */
    interface onBindEmailListener {
        void onSuccessed(String msg);
        void onTriggerLimit(String msg, long unbanTimestamp);
        void onFailed(int errorCode, String msg);
    }

    interface onBindRealNameListener {
        void onSuccessed(int age);
        void onFailed(String msg, int errorNums);
    }

    interface onCalendarEventListener {
        void onSuccess(long eventId);
        void onFailed(int errorCode, String msg);
    }

    interface onCheckDiscordUserInServerListener {
        void onSuccess(JSONObject data);
        void onFailed(String msg);
    }

    interface onCheckGameStatsListener {
        void onResult(String unavailableReason);
    }

    interface onCheckGpgListener {
        void onSuccessed(String popType, String loginType, JSONObject gpgInfo, JSONObject lastUserByDevice);
        void onFailed(int errorCode, String msg);
    }

    interface onCheckPermissionListener {
        void onHasPermission();
        void onNotRequest();
        void onRefusedOnce();
        void onNoTips();
    }

    /**
     * In googleStorePay, onSuccessed passes giftbagId and orderSn to offerSpecialOrder without
     * using orderNums, and onFailed becomes a Unity payFailed with code -1.
     */
    interface onCheckSpecialOrderListener {
        void onSuccessed(String giftbagId, String orderSn, int orderNums);
        void onFailed(String msg);
    }

    interface onCloseListener {
        void onClosed();
    }

    /**
     * Xinyd.onActivityResult calls at most one of these per forum result: onJumpTo for result code
     * 1007 with the "params" extra (or ""), and onClosed for any other code.
     */
    interface onCloseMafiaForumActivityListener {
        void onClosed();
        void onJumpTo(String params);
    }

    interface onCompressorImageFromAlbumListener {
        void onSuccess(int w, int h, String path);
        void onExceedsMaxValue();
        void onFailed(String msg);
    }

    interface onGetAppVersionListener {
        void onSuccessed(String version);
        void onFailed(int errorCode, String msg);
    }

    interface OnGetBitmapFromAlbumListener {
        void onSuccess(Bitmap bitmap);
        void onFailed();
    }

    interface onGetCurrentUserBindInfoListener {
        void onSuccessed(String bindData);
        void onFailed(int errorCode, String msg);
    }

    interface onGetExperimentGroupListener {
        void onSuccessed(JSONArray groupInfo, String msg);
        void onFailed(int errorCode, String msg);
    }

    /**
     * Failure comes in three forms: onNoBind, onTokenFailure, and a general onFailed with a
     * message.
     */
    interface onGetFacebookFriendsListener {
        void onSuccess(ArrayList<FacebookFriend> list);
        void onNoBind();
        void onTokenFailure();
        void onFailed(String msg);
    }

    interface onGetFacebookPictureListener {
        void onSuccess(String url);
        void onFailed();
    }

    interface onGetFacebookTokenListener {
        void onSuccess(AccessToken accessToken);
        void onFailed();
    }

    /**
     * Answers init's package-info request: onSuccessed starts the follow-up work, while onFailed
     * is only logged.
     */
    interface onGetGamePackageInfoListener {
        void onSuccessed();
        void onFailed();
    }

    interface onGetHeadIconListener {
        void onComplete(String msg);
        void onFailed();
        void onNoSDCard();
    }

    interface onGetInviterInfoListener {
        void onSuccessed(String info);
    }

    /**
     * init keeps the IP from onSuccessed in Constant.localIp and does nothing on onFailed.
     */
    interface onGetIpListener {
        void onSuccessed(String ip);
        void onFailed();
    }

    /**
     * onNotPrivacyLocation is a separate answer from onFailed and carries no PrivacyInfo.
     */
    interface onGetPrivacyInfoListener {
        void onSuccess(PrivacyInfo privacyInfo);
        void onNotPrivacyLocation();
        void onFailed();
    }

    /**
     * Success comes in one of two forms: onEEA with a PrivacyInfo, or onUSA with a
     * SingleLayerPrivacyInfo.
     */
    interface onGetPrivacyWindowListener {
        void onEEA(PrivacyInfo privacyInfo);
        void onUSA(SingleLayerPrivacyInfo singleLayerPrivacyInfo);
        void onFailed(String msg);
    }

    interface onGetResultFromWeb {
        void onResult(String json);
    }

    /**
     * onFailed carries player info alongside the error code and message, as in onTpBindListener.
     */
    interface onGetTpUserGameInfoListener {
        void onSuccessed(String playerInfo);
        void onFailed(int errorCode, String msg, String playerInfo);
        void onCanceled();
    }

    interface onGetUidByTpUserIdListener {
        void onSuccess(JSONObject data);
        void onFailed(String msg);
    }

    /**
     * onNoUser is a separate answer from onFailed and carries no message.
     */
    interface onLoginByDatabaseListener {
        void onSuccessed(XinydUser xinydUser);
        void onNoUser();
        void onFailed(String msg);
        void onCanceled();
    }

    interface onMonitorRefillOrderListener {
        void onSuccess(String giftbagType);
        void onFailed(String msg);
    }

    interface onNativeVideoListener {
        void onCompleted();
        void onSkipped();
        void onError(int code, String msg);
    }

    /**
     * Extends the share listener, so implementers also handle onSuccessed, onFailed and
     * onCanceled; onFileNotExist adds the case of a missing file.
     */
    interface onPhotoShareListener extends onThirdPartyShareListener {
        void onFileNotExist();
    }

    interface OnPostDataListener {
        void onBeforeSend();
        void onSuccess();
        void onFailed();
    }

    /**
     * Closing reports two int states, one for performance and one for marketing.
     */
    interface onPrivacyCloseListener {
        void onClosed(int performanceState, int marketingState);
    }

    /**
     * Xinyd.queryUserEmail passes it on unchanged. onBound gives the email and an int isCheck, and
     * onTriggerLimit has the same form as in onBindEmailListener.
     */
    interface onQueryEmailListener {
        void onBound(String email, int isCheck);
        void onTriggerLimit(String msg, long unbanTimestamp);
        void onFailed(int errorCode, String msg);
    }

    interface onQueryGooglePriceCurrencyCodeListener {
        void onSuccessed(String currencyCode);
        void onFailed();
    }

    interface onQueryGooglePriceListener {
        void onSuccessed(ArrayList<SkuPriceDetails> list, String currencySymbol);
        void onFailed();
    }

    interface onQueryRefillGiftbagsListener {
        void onSuccess(String msg);
        void onFailed(String msg);
    }

    interface onRecaptchaListener {
        void onSuccess(double score, JSONArray reasons);
        void onFailed(String msg);
    }

    interface onRecommendedCDNListener {
        void onSuccessed(String cdn);
        void onFailed(String msg);
    }

    interface onRecommendRoutineListener {
        void onSuccessed(String cdn, String http, String tcp);
        void onFailed(String msg);
    }

    interface onReportPingResultListener {
        void onComplete(JSONArray array);
    }

    interface onRequestListener {
        void onResult(int code, String msg, JSONObject data);
    }

    interface onRequestPermissionListener {
        void onSuccessed();
        void onFailed(int reason);
    }

    interface onSaveImageToAlbumListener {
        void onSuccess();
        void onFailed();
    }

    /**
     * Used by getImageFromAlbum and getImageFromCameraToPhotoWall; onSuccess gives the picture's
     * width, height and path.
     */
    interface onSelectChatImageListener {
        void onSuccess(int w, int h, String path);
        void onFailed();
    }

    interface onTestCDNSpeedListener {
        void onResult(JSONArray array);
        void onFailed(String msg);
    }

    /**
     * Success delivers a map of strings rather than a user.
     */
    interface onThirdPartyLoginListener {
        void onSuccessed(HashMap<String,String> result);
        void onFailed(int errorCode, String msg);
        void onCanceled();
    }

    interface onThirdPartyShareListener {
        void onSuccessed();
        void onFailed();
        void onCanceled();
    }

    interface onTpBindListener {
        void onSuccessed(String bindInfo);
        void onFailed(int errorCode, String msg, String playerInfo);
        void onCanceled();
    }

    interface onTpUnBindListener {
        void onSuccessed();
        void onFailed(int errorCode, String msg);
    }

    interface onUnbindEmailListener {
        void onSuccessed(String msg);
        void onFailed(int errorCode, String msg);
    }

    interface onUpdateTpDataListener {
        void onSuccessed();
        void onFailed(int errorCode, String msg);
    }

    interface onUploadGameLogFileListener {
        void onSuccess();
        void onFailed(String msg);
    }

    interface onUploadVideoListener {
        void onSuccess(int w, int h, String thumbPath, String url);
        void onFailed(int code);
    }

    interface onVideoControlListener {
        void onTouchPlay();
        void onTouchBack();
        void onTouchCenterPlay();
        void onSlideProgress(int code);
    }

    /**
     * Same shape as onPhotoShareListener, used for video shares.
     */
    interface onVideoShareListener extends onThirdPartyShareListener {
        void onFileNotExist();
    }

    /**
     * Xinyd wraps these so onSuccessed follows the after-login steps, while onFailed and
     * onCanceled pass unchanged. The start-up login turns onSuccessed into the JSON sent to Unity.
     */
    interface onXinydLoginListener {
        void onSuccessed(XinydUser xinydUser);
        void onFailed(int errorCode, String msg);
        void onCanceled();
    }
}

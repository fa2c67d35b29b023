/*
 * Wraps the Facebook Android SDK for login, link, photo and video sharing, and profile, picture
 * and friends lookups, and sends install-attribution and device data to the backend through
 * XinydNetwork. All state is static: one CallbackManager feeds both the login callback and the
 * share dialog, and single listener fields hold whichever caller started the latest login, share
 * or friends request. initFacebookSDK must run before login or share, and the host activity must
 * pass its results to onActivityResult so the SDK can deliver them. A login runs login, then the
 * SDK dialog, then handleLoginResult, which goes either to the friends fetch or to handleProfile;
 * handleProfile does a Graph "me" request, then updateFacebookToken, then the login listener.
 * getFacebookInstallMeasurementData collects install-referrer data on a background thread, and
 * sendFacebookInstallMeasurementData joins that thread before posting the result.
 */
package com.bravalio.platform.android.facebook;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.login.XinydShareUtils;
import com.bravalio.platform.android.login.XinydThirdPartyUtils;
import com.bravalio.platform.android.utils.SystemInfoUtils;
import com.bravalio.platform.android.utils.XinydSharedPreferencesUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so each new call overwrites the listener, type and share-dialog fields.
 * Only one pending login, share or friends request can be tracked at a time, and a late callback
 * reaches whichever listener was stored last.
 */
public class FacebookHelper {
    /**
     * Created once in initFacebookSDK. While it is null, onActivityResult does nothing, and
     * initShareDialog registers the share callback against a null manager.
     */
    private static CallbackManager        mCallbackManager;
    /**
     * Set by login and read later by the SDK login callback and by handleProfile. It is never
     * cleared, so it keeps pointing at the last login caller.
     */
    private static XinydInterface.onThirdPartyLoginListener mOnThirdPartyLoginListener;
    /**
     * The share dialog's callback is registered only once, but it reads this field when the
     * callback fires. Each share method stores its listener here first, so results go to the most
     * recent share caller.
     */
    private static XinydInterface.onThirdPartyShareListener mOnThirdPartyShareListener;
    /**
     * Besides holding the friends caller, a non-null value makes handleLoginResult send a fresh
     * login into the friends fetch instead of the profile path. Every final outcome of the friends
     * flow sets it back to null.
     */
    private static XinydInterface.onGetFacebookFriendsListener    mOnGetFacebookFriendsListener;

    /**
     * Passed to recordShareData when a share succeeds and then reset to empty. Most share methods
     * assign it only when the new type is non-empty, so an empty type keeps the previous value
     * until a success clears it.
     */
    private static String mType = "";
    /**
     * Only the type-and-subType share overload sets this, and it does so unconditionally, so other
     * overloads report whatever subtype is left over (empty after a success).
     */
    private static String mSubType = "";

    /**
     * Created lazily by initShareDialog and reused by every later share once it is non-null.
     */
    private static ShareDialog mShareDialog;

    /**
     * Kept so that sendFacebookInstallMeasurementData can join the collector thread and read its
     * final results.
     */
    private static Thread getfbInstallThread;
    // -1: 开始获取
    // 0: 成功
    // 1: 没有安装fb或者ins app
    // 2: 查询结果为null
    // 3: 查询结果为空
    private static int fbInstallStatus = -1;

    /**
     * Filled only when the referrer provider returns a row. Otherwise it stays null and the send
     * step skips the data request.
     */
    private static JSONObject fbInstallMeasurementJson;
    /**
     * Preference key whose stored value 1 means the server already accepted the
     * install-measurement data.
     */
    private static final String LAST_SEND_FB_INSTALL_STATUS = "LAST_SEND_FB_INSTALL_STATUS";
    /**
     * Loaded from preferences by the collector thread and set to 1 when the server accepts the
     * data. A value of 1 stops both collection and sending.
     */
    private static int lastSendFbInstallReferrerStatus = 0;

    /**
     * The null check on mCallbackManager makes repeat calls no-ops once the manager exists. Any
     * exception thrown during setup goes to the login log and is not rethrown.
     */
    public static void initFacebookSDK(){
        if(mCallbackManager == null){
            try {
                FacebookSdk.sdkInitialize(Constant.activity);
                mCallbackManager = CallbackManager.Factory.create();
                // 开启 Limited Data Use，国家和州由 facebook 自动判定
                FacebookSdk.setDataProcessingOptions(new String[] {"LDU"}, 0, 0);
                // Registered once for the shared CallbackManager. Success goes to
                // handleLoginResult, cancel goes to onCanceled, and an error is reported to the
                // backend under the "login_fb" tag before onFailed is called with code -1.
                LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        XinydUtils.logE("fb login success result: " + loginResult.toString());
                        // The listener is notified later, from handleProfile or the friends flow,
                        // once the Graph request completes.
                        handleLoginResult(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        if(mOnThirdPartyLoginListener != null)
                            mOnThirdPartyLoginListener.onCanceled();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // The localized text goes to the backend report, while the listener gets
                        // the plain message.
                        XinydNetwork.reportTPLoginError(exception.getLocalizedMessage(), "login_fb");
                        if(mOnThirdPartyLoginListener != null)
                            mOnThirdPartyLoginListener.onFailed(-1, exception.getMessage());
                    }
                });

            } catch(Exception e) {
                SDKLog.writeTOFileLog(e,"SDK_LOGIN_LOG");
            }
        }
    }

    /**
     * Returns true when the dialog already exists or was just built, and false when construction
     * or registration throws. IllegalAccessError is an Error, not an Exception, so it needs its
     * own catch clause to avoid escaping to the caller. Every share method treats false as a
     * failure and calls onFailed.
     */
    private static boolean initShareDialog(){
        if(mShareDialog != null)
            return true;

        try{
            mShareDialog = new ShareDialog(Constant.activity);
            // The callback is attached to the same manager as login, so share results also arrive
            // only through onActivityResult.
            mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    // Records the share with the stored type and subtype, then clears both so the
                    // next share does not report them again. Cancel and error leave them set.
                    XinydShareUtils.recordShareData("fb", mType, mSubType);
                    mType = "";
                    mSubType = "";
                    if(mOnThirdPartyShareListener != null)
                        mOnThirdPartyShareListener.onSuccessed();
                }

                @Override
                public void onCancel() {
                    XinydUtils.logE("fb share cancel");
                    if(mOnThirdPartyShareListener != null)
                        mOnThirdPartyShareListener.onCanceled();
                }

                @Override
                public void onError(FacebookException error) {
                    XinydUtils.logE("fb share FacebookException: " + error.getMessage());
                    if(mOnThirdPartyShareListener != null)
                        mOnThirdPartyShareListener.onFailed();
                }
            });
            return true;
        }catch(IllegalAccessError e){
            e.printStackTrace();
            return false;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Logs out only when the SDK holds a current token. Otherwise the call has nothing to clear.
     */
    private static void logout(){
        if(AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Any existing session is logged out first, so the token read below reflects the state after
     * logout. With no token, the SDK login dialog opens with read permissions, and the result
     * comes back through the callback set in initFacebookSDK. With a token, it goes straight to
     * the profile lookup.
     */
    public static void login(XinydInterface.onThirdPartyLoginListener onThirdPartyLoginListener) {
        logout();

        mOnThirdPartyLoginListener = onThirdPartyLoginListener;

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken == null) {
            // Only when the game id equals 138 does login ask for user_friends and the gaming
            // scopes. refreshFBToken later requires user_friends before it will fetch friends.
            if (Constant.gameID == 138){
                LoginManager.getInstance().logInWithReadPermissions(Constant.activity, Arrays.asList("public_profile","email", "user_friends", "gaming_profile", "gaming_user_picture"));
            } else {
                LoginManager.getInstance().logInWithReadPermissions(Constant.activity, Arrays.asList("public_profile","email"));
            }
        } else {
            handleProfile(accessToken);
        }
    }

    /**
     * Installs the login token as the SDK's current token, so later getCurrentAccessToken calls,
     * including the one in handleProfile, return it.
     */
    private static void handleLoginResult(LoginResult loginResult) {
        XinydUtils.logE("===handleLoginResult=====");
        AccessToken accessToken = loginResult.getAccessToken();
        AccessToken.setCurrentAccessToken(accessToken);

        // The refresh runs in the background with no callback. The branch below keeps using the
        // token from the login result.
        AccessToken.refreshCurrentAccessTokenAsync();

        // A pending friends request takes over the login result, and in that case the login
        // listener is not called.
        if(mOnGetFacebookFriendsListener != null){
            getFbFriendsListByToken(accessToken);
        }else {
            handleProfile(accessToken);
        }
    }

    /**
     * On profile success, builds the login params, pushes the token to the backend, and only then
     * notifies the login listener. On failure, it passes the message on with code -1.
     */
    private static void handleProfile(final AccessToken accessToken){
        XinydUtils.logE("===handleProfile=====");

        getProfileFromAccessToken(accessToken, new onGetFacebookProfileListener() {
            @Override
            public void onSuccessed(String fbid, String fname, String email, String token_for_business) {
                // Params use the SDK's current token string. In the handleLoginResult path, that
                // token was just set to the same token passed in here.
                HashMap<String,String> params = XinydThirdPartyUtils.getParams(fbid, fname, AccessToken.getCurrentAccessToken().getToken(), email);
                params.put("token_for_business", token_for_business);

                // Runs on its own thread and does not block the success callback below.
                updateFacebookToken(fbid, accessToken.getToken());

                if(mOnThirdPartyLoginListener != null)
                    mOnThirdPartyLoginListener.onSuccessed(params);
            }

            @Override
            public void onFailed(String message) {
                if(mOnThirdPartyLoginListener != null)
                    mOnThirdPartyLoginListener.onFailed(-1, message);
            }
        });
    }

    /**
     * Requests the id, name, email and token_for_business of the token's owner. A null body is
     * reported to the backend and mapped to unknown_error, and an empty id is mapped to
     * fb_user_id_is_null. Missing email or token_for_business fields become empty strings, not
     * failures.
     */
    private static void getProfileFromAccessToken(final AccessToken accessToken, final onGetFacebookProfileListener listener){
        XinydUtils.logE("===getProfileFromAccessToken=====");

        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject json, GraphResponse response) {
                XinydUtils.logE("===getProfileFromAccessToken json ===== " + json);
                XinydUtils.logE("===getProfileFromAccessToken===== response " + response.toString());
                XinydUtils.logE("===getProfileFromAccessToken===== request " + response.getRequest().toString());

                // A null json means the Graph call returned no body, usually with an error in the
                // response. The response text is sent to the backend before failing.
                if(null == json) {
                    XinydNetwork.reportTPLoginError("newMeRequest json is null and " + response.toString(), "login_fb");
                    if (listener != null)
                        listener.onFailed(XinydUtils.getMessage("unknown_error"));
                    return;
                }

                try {
                    String userID = json.optString("id", "");
                    String firstName = json.optString("name", "");
                    String token_for_business = json.optString("token_for_business", "");
                    String email = json.optString("email", "");

                    if(!TextUtils.isEmpty(userID)) {
                        // The Graph "name" field fills the Profile's name slot, with first, middle
                        // and last names left empty. This cached profile then becomes the SDK's
                        // current profile.
                        Profile profile = new Profile(userID, "", "", "", firstName, null);
                        Profile.setCurrentProfile(profile);

                        if (listener != null)
                            listener.onSuccessed(userID, firstName, email, token_for_business);
                    }else {
                        if (listener != null)
                            listener.onFailed(XinydUtils.getMessage("fb_user_id_is_null"));
                    }
                } catch(Exception je) {
                    je.printStackTrace();
                    XinydUtils.logE("getProfile failed response: " + response.toString());
                    XinydNetwork.reportTPLoginError(response.toString(), "login_fb");
                    XinydUtils.logE("getProfileFromAccessToken: " + je.getMessage());
                    XinydUtils.logE("getProfile failed json: " + json.toString());
                    if(listener != null)
                        listener.onFailed(XinydUtils.getMessage("unknown_error"));
                }
            }
        });

        // The callback above runs only after executeAsync completes. The fields parameter limits
        // the response to the four values read there.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,token_for_business");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Checks run in this order: store the listener and type, ensure the dialog, then check the
     * file. A missing file calls onFileNotExist, and nothing is shown. The listener must be
     * non-null, because the early-failure branches call it without a null check.
     */
    public static void shareVideo(String type, String filePath, String hashtag, final XinydInterface.onVideoShareListener onThirdPartyShareListener){
        mOnThirdPartyShareListener = onThirdPartyShareListener;

        if (!TextUtils.isEmpty(type)){
            mType = type;
        }

        if(!initShareDialog()) {
            onThirdPartyShareListener.onFailed();
            return;
        }

        // The path is used as a file path, not a URI. A null path throws here, before the try
        // block.
        File videoFile = new File(filePath);
        if (!videoFile.exists()) {
            onThirdPartyShareListener.onFileNotExist();
            return;
        }

        try {
            ShareVideo video = new ShareVideo.Builder()
                    .setLocalUrl(Uri.fromFile(videoFile))
                    .build();
            ShareVideoContent.Builder builder = new ShareVideoContent.Builder()
                    .setVideo(video);

            if (!TextUtils.isEmpty(hashtag)) {
                ShareHashtag shareHashtag = new ShareHashtag.Builder().setHashtag(hashtag).build();
                builder.setShareHashtag(shareHashtag);
            }

            ShareVideoContent content = builder.build();

            // The outcome is delivered later through the dialog callback, via
            // mOnThirdPartyShareListener, which was set to this listener above.
            mShareDialog.show(content);
        }catch(Exception e){
            if(onThirdPartyShareListener != null)
                onThirdPartyShareListener.onFailed();
            e.printStackTrace();
        }
    }

    /**
     * Follows the same order as shareVideo, but also writes each early failure to the SDK other
     * log. Build exceptions are logged to a file instead of printed.
     */
    public static void sharePhoto(String type, String imgLocalUrl, String hashTag, final XinydInterface.onPhotoShareListener onThirdPartyShareListener){
        mOnThirdPartyShareListener = onThirdPartyShareListener;
        XinydUtils.logD("fb share photo, type: " + type + ", imgLocalUrl: " + imgLocalUrl + ", hashTag: " + hashTag);
        if (!TextUtils.isEmpty(type)){
            mType = type;
        }

        if(!initShareDialog()) {
            SDKLog.writeOtherLog("sharePhoto initShareDialog failed");
            onThirdPartyShareListener.onFailed();
            return;
        }

        File photoFile = new File(imgLocalUrl);
        if (!photoFile.exists()) {
            SDKLog.writeOtherLog("sharePhoto initShareDialog photoFile don't exists");
            onThirdPartyShareListener.onFileNotExist();
            return;
        }

        try {
            SharePhoto shareFbPhoto = new SharePhoto.Builder()
                    .setImageUrl(Uri.fromFile(photoFile))
                    .build();

            SharePhotoContent.Builder builder = new SharePhotoContent.Builder()
                    .addPhoto(shareFbPhoto);

            if (!TextUtils.isEmpty(hashTag)) {
                ShareHashtag shareHashTag = new ShareHashtag.Builder().setHashtag(hashTag).build();
                builder.setShareHashtag(shareHashTag);
            }

            SharePhotoContent content = builder.build();

            mShareDialog.show(content);
        }catch(Exception e){
            SDKLog.writeTOFileLog(e,"SDK_OTHER_LOG");
            if(onThirdPartyShareListener != null)
                onThirdPartyShareListener.onFailed();
        }
    }

    /**
     * Unlike the other overloads, this one assigns both type and subType even when they are empty.
     * If the device cannot show the link dialog, it fails immediately through onFailed.
     */
    public static void share(String type, String subType, String shareUrl, final XinydInterface.onThirdPartyShareListener onThirdPartyShareListener){
        mOnThirdPartyShareListener = onThirdPartyShareListener;
        mType = type;
        mSubType = subType;

        if(!initShareDialog()) {
            onThirdPartyShareListener.onFailed();
            return;
        }

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            try {
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                // shareUrl is parsed without validation. A malformed value can still build content
                // and fail only later, inside the dialog.
                builder.setContentUrl(Uri.parse(shareUrl));

                ShareLinkContent content = builder.build();

                mShareDialog.show(content);
            }catch(Exception e){
                if(onThirdPartyShareListener != null)
                    onThirdPartyShareListener.onFailed();
                e.printStackTrace();
            }
        }else{
            if(onThirdPartyShareListener != null)
                onThirdPartyShareListener.onFailed();
        }
    }

    /**
     * The hashtag and quote are attached only when non-empty, and the link is used exactly as
     * given.
     */
    public static void share(String shareUrl, String type, String hashtag, String quote, final XinydInterface.onThirdPartyShareListener onThirdPartyShareListener){
        mOnThirdPartyShareListener = onThirdPartyShareListener;

        if (!TextUtils.isEmpty(type)){
            mType = type;
        }

        if(!initShareDialog()) {
            onThirdPartyShareListener.onFailed();
            return;
        }

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            try {
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                builder.setContentUrl(Uri.parse(shareUrl));

                if (!TextUtils.isEmpty(hashtag)) {
                    ShareHashtag shareHashtag = new ShareHashtag.Builder().setHashtag(hashtag).build();
                    builder.setShareHashtag(shareHashtag);
                }

                if(!TextUtils.isEmpty(quote)){
                    builder.setQuote(quote);
                }

                ShareLinkContent content = builder.build();

                mShareDialog.show(content);
            }catch(Exception e){
                if(onThirdPartyShareListener != null)
                    onThirdPartyShareListener.onFailed();
                e.printStackTrace();
            }
        }else{
            if(onThirdPartyShareListener != null)
                onThirdPartyShareListener.onFailed();
        }
    }

    /**
     * Holds the last non-empty playerId passed to the long share overload. An empty playerId
     * leaves the earlier value in place.
     */
    private static String mPlayerId = "";
    /**
     * Builds its own share-page link: shareUrl is used as a prefix for fb_share.php, so it must
     * end with its path separator. Each value is URL-encoded as UTF-8, so a title of "My Game"
     * becomes My+Game. A null title, description, image, redirect or app id makes encode throw,
     * and the catch turns that into onFailed.
     */
    public static void share(boolean useAppLink, String shareUrl, String redirectUrl, String title, String description, String imageUrl, String hashtag, String quote, String playerId, String type, final XinydInterface.onThirdPartyShareListener onThirdPartyShareListener){
        mOnThirdPartyShareListener = onThirdPartyShareListener;

        if (!TextUtils.isEmpty(playerId)){
            mPlayerId = playerId;
        }

        if (!TextUtils.isEmpty(type)){
            mType = type;
        }

        if(!initShareDialog()) {
            onThirdPartyShareListener.onFailed();
            return;
        }

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            try {
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();

                // The query parameter takes 1 or 0 instead of true or false, so useAppLink true
                // gives use_app_link=1.
                int shouldUseAppLink = 0;
                if(useAppLink){
                    shouldUseAppLink = 1;
                }
                String fbShareUrl = shareUrl +
                        "fb_share.php?use_app_link=" + shouldUseAppLink +
                        "&title=" + URLEncoder.encode(title, "utf-8") +
                        "&description=" + URLEncoder.encode(description, "utf-8")+
                        "&image=" + URLEncoder.encode(imageUrl, "utf-8") +
                        "&app_id="  + URLEncoder.encode(Constant.fbAppID, "utf-8") +
                        "&redirect_url="  + URLEncoder.encode(redirectUrl, "utf-8");

                XinydUtils.logE("contentUrl: " + fbShareUrl);
                builder.setContentUrl(Uri.parse(fbShareUrl));

                if (!TextUtils.isEmpty(hashtag)) {
                    ShareHashtag shareHashtag = new ShareHashtag.Builder().setHashtag(hashtag).build();
                    builder.setShareHashtag(shareHashtag);
                }

                if(!TextUtils.isEmpty(quote)){
                    builder.setQuote(quote);
                }

                ShareLinkContent content = builder.build();

                mShareDialog.show(content);

            }catch(Exception e){
                if(onThirdPartyShareListener != null)
                    onThirdPartyShareListener.onFailed();
                e.printStackTrace();
            }
        }else{
            if(onThirdPartyShareListener != null)
                onThirdPartyShareListener.onFailed();
        }
    }

    /**
     * Fire-and-forget: a background thread gathers device details into one JSON object and posts
     * it as the fb_data parameter to update_device_info. The server's reply is ignored, and any
     * exception is only logged.
     */
    public static void postFbS2SEvent(){
        Thread postFbS2SEventThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    HashMap<String,String> params = new HashMap<String,String>();

                    JSONObject fb_data = new JSONObject();
                    Context context = Constant.activity;
                    String installerPackageName = getInstallerPackageName(context);
                    fb_data.put("installer_package", installerPackageName);

                    JSONArray httpSchemes = new JSONArray();
                    httpSchemes.put("http");
                    httpSchemes.put("https");
                    httpSchemes.put(Constant.packageName);
                    // Looks up the string resource by name. If fb_login_protocol_scheme is not
                    // defined, getIdentifier returns 0, getString throws, and nothing is posted.
                    String facebookLoginProtocolScheme = context.getString(context.getResources().getIdentifier("fb_login_protocol_scheme", "string", Constant.packageName));
                    httpSchemes.put(facebookLoginProtocolScheme);
                    fb_data.put("url_schemes", httpSchemes);

                    fb_data.put("anon_id", AppEventsLogger.getAnonymousAppDeviceGUID(context));
                    fb_data.put("package_name", Constant.packageName);
                    fb_data.put("screen_density", String.valueOf(SystemInfoUtils.getDisplayMetrics()));
                    fb_data.put("cpu_core", String.valueOf(SystemInfoUtils.getCpuCoreNumber()));

                    // The "#.00" pattern always gives two decimals and drops a zero integer part.
                    // A raw size of 2048 gives "2.00", while 512 gives ".50".
                    DecimalFormat df = new DecimalFormat("#.00");
                    String totalStorageMB = df.format(SystemInfoUtils.getTotalStorageSize()/1024.0);
                    String availableStorageMB = df.format(SystemInfoUtils.getAvailableStorageSize()/1024.0);
                    fb_data.put("external_storage_size", totalStorageMB);
                    fb_data.put("free_external_storage_size", availableStorageMB);

                    fb_data.put("device_time_zone", TimeZone.getDefault().getID());

                    TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    CharSequence carrierName = null;
                    // The carrier name is read only on Android P and later. On older devices it
                    // stays null, and JSONObject.put with a null value leaves the carrier key out.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        carrierName = tManager.getSimCarrierIdName();
                        XinydUtils.logD("sim carrier: " + carrierName);
                    }
                    fb_data.put("carrier", carrierName);

                    params.put("fb_data",fb_data.toString());
                    XinydUtils.logD("postFbS2SEvent payload: " + params);

                    XinydNetwork.makeRequest(params, "apis/sdk/update_device_info", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int returncode, String result, JSONObject json) {
                        }
                    });
                }catch(Exception e) {
                    SDKLog.writeTOFileLog(e,"SDK_EXCEPTION_LOG");
                }
            }
        });

        postFbS2SEventThread.start();
    }


    /**
     * getInstallerPackageName returns null when the installer is unknown, for example for a
     * sideloaded build. This maps that to an empty string, so installer_package is always a
     * string.
     */
    private static String getInstallerPackageName(Context context){
        String installerPacketName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        installerPacketName = (installerPacketName == null)?"":installerPacketName;

        return installerPacketName;
    }

    /**
     * Starts the collector thread and keeps a reference to it for the send step. Status codes
     * follow the table on fbInstallStatus. If preferences show an earlier send succeeded, the
     * thread returns at once, leaving the JSON null and the status unchanged.
     */
    public static void getFacebookInstallMeasurementData() {
        getfbInstallThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                XinydUtils.logD("start getFacebookInstallMeasurementData");
                lastSendFbInstallReferrerStatus = XinydSharedPreferencesUtils.getIntValue(LAST_SEND_FB_INSTALL_STATUS);
                if (1 == lastSendFbInstallReferrerStatus) {
                    XinydUtils.logD("The last attempt was already successful. return");
                    return;
                }

                try {
                    // Reset at the start of each run, so an exception partway through leaves -1,
                    // and the send step then reports nothing for this run.
                    fbInstallStatus = -1;
                    Context context = Constant.activity;
                    // 实现 facebook 安装量数据的采集,这段代码一定要在子线程，不然会阻塞主线程
                    String facebookAppId = context.getString(context.getResources().getIdentifier("facebook_app_id", "string", Constant.packageName));
                    String[] projection = {"install_referrer", "is_ct", "actual_timestamp"};

                    Uri uri = null;
                    // Facebook app installer
                    ProviderInfo facebookProviderInfo = context.getPackageManager().resolveContentProvider("com.facebook.katana.provider.InstallReferrerProvider", 0);
                    if (facebookProviderInfo != null) {
                        uri = Uri.parse("content://com.facebook.katana.provider.InstallReferrerProvider/" + facebookAppId);
                    } else {
                        // Instagram app installer
                        ProviderInfo instagramProviderInfo = context.getPackageManager().resolveContentProvider("com.instagram.contentprovider.InstallReferrerProvider", 0);
                        if (instagramProviderInfo != null) {
                            uri = Uri.parse("content://com.instagram.contentprovider.InstallReferrerProvider/" + facebookAppId);
                        } else {
                            fbInstallStatus = 1;
                            return;
                        }
                    }

                    // A blocking query for the three projected columns.
                    cursor = context.getContentResolver().query(uri, projection, null, null, null);
                    if (cursor == null) {
                        // 查询结果为null无法获取到referrer，跳过
                        fbInstallStatus = 2;
                        return;
                    }

                    // Only the first row is read. If a column is missing, getColumnIndex gives -1,
                    // the getter throws, and the status stays -1.
                    if (cursor.moveToFirst()) {
                        int installReferrerIndex = cursor.getColumnIndex("install_referrer");
                        int actualTimestampIndex = cursor.getColumnIndex("actual_timestamp");
                        int isCTIndex = cursor.getColumnIndex("is_ct");

                        String installReferrer = cursor.getString(installReferrerIndex);
                        long actualTimestamp = cursor.getLong(actualTimestampIndex);
                        int isCT = cursor.getInt(isCTIndex);

                        // A new object replaces any earlier one, so the send step posts only this
                        // run's values.
                        fbInstallMeasurementJson = new JSONObject();
                        fbInstallMeasurementJson.put("install_referrer", installReferrer);
                        fbInstallMeasurementJson.put("actual_timestamp",actualTimestamp);
                        fbInstallMeasurementJson.put("is_ct",isCT);

                        fbInstallStatus = 0;
                        XinydUtils.logE("installReferrer -> " + installReferrer + ", actualTimestamp -> " + actualTimestamp + ", isCT -> " + isCT);
                    } else {
                        // moveToFirst 失败
                        fbInstallStatus = 3;
                    }

                } catch (Exception e) {
                    SDKLog.writeTOFileLog(e,"SDK_EXCEPTION_LOG");
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });

        getfbInstallThread.start();
    }
    /**
     * Skipped when the feature flag is 0 or a previous send succeeded. Otherwise a background
     * thread waits for the collector, then makes up to two requests: the measurement JSON, when
     * present, and the status code, unless it is -1. For example, with no provider installed the
     * status is 1 and the JSON is null, so only mir_log=1 is sent.
     */
    public static void sendFacebookInstallMeasurementData(){
        if (Constant.openFacebookInstallMeasurement == 0) {
            XinydUtils.logD("openFacebookInstallMeasurement is 0, return");
            return;
        }
        if (lastSendFbInstallReferrerStatus == 1) {
            XinydUtils.logD("lastSendFbInstallReferrerStatus is 1, return");
            return;
        }

        Thread sendfbInstallMeasurementThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // join waits for the collector to finish, so the JSON and status read below
                    // are final. If collection was never started, the thread is null, the JSON is
                    // null and the status is -1, so nothing is sent.
                    if (getfbInstallThread != null) {
                        getfbInstallThread.join();
                    }
                    // 发送fb_install_measurement_json
                    if(fbInstallMeasurementJson != null){
                        HashMap<String,String> params = new HashMap<>();
                        params.put("fb_install_measurement", fbInstallMeasurementJson.toString());
                        XinydNetwork.makeRequest(params,"apis/sdk/update_device_info",new XinydInterface.onRequestListener() {
                            @Override
                            public void onResult(int returncode, String result, JSONObject json) {
                                // Only returncode 0 stores 1 in memory and in preferences. Any
                                // other result leaves the flag unset, so both steps run again on
                                // the next attempt.
                                if(returncode == 0){
                                    lastSendFbInstallReferrerStatus = 1;
                                    XinydSharedPreferencesUtils.saveIntValue(LAST_SEND_FB_INSTALL_STATUS, 1);
                                }
                            }
                        });
                    }

                    // 发送fbInstallStatus
                    if(fbInstallStatus !=-1){
                        // A status of -1 means collection did not run or stopped on an exception,
                        // so no log is sent for it. Statuses 0 to 3 are always reported.
                        HashMap<String,String> statusParams = new HashMap<>();
                        statusParams.put("mir_log", String.valueOf(fbInstallStatus));
                        XinydNetwork.makeRequest(statusParams, "apis/sdk/record_front_log", new XinydInterface.onRequestListener() {
                            @Override
                            public void onResult(int returncode, String result, JSONObject json) {
                            }
                        });
                    }
                } catch (Exception e) {
                    SDKLog.writeExceptionLog(e);
                }
            }
        });

        sendfbInstallMeasurementThread.start();
    }

    /**
     * Uses the SDK's current token if there is one. Otherwise it first fetches the stored token
     * from the backend, which also becomes the current token, and then requests the picture.
     */
    public static void getFbMePicture(final XinydInterface.onGetFacebookPictureListener listener){
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken == null) {
            getFacebookTokenFromPlatform(new XinydInterface.onGetFacebookTokenListener() {
                @Override
                public void onSuccess(AccessToken accessToken) {
                    getFbMePictureByToken(accessToken, listener);
                }

                @Override
                public void onFailed() {
                    listener.onFailed();
                }
            });
        }else{
            getFbMePictureByToken(accessToken, listener);
        }
    }

    /**
     * Asks Graph for a 200x200 picture and returns picture.data.url. A null body or a missing
     * picture or data object throws inside the try, and that is reported through onFailed.
     */
    private static void getFbMePictureByToken(final AccessToken accessToken, final XinydInterface.onGetFacebookPictureListener listener){
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                try {
                    XinydUtils.logE("getFbMePictureByToken jsonObject: " + jsonObject);
                    String pUrl = jsonObject.getJSONObject("picture").getJSONObject("data").getString("url");

                    if(!TextUtils.isEmpty(pUrl)) {
                        listener.onSuccess(pUrl);
                    }
                } catch (Exception e) {
                    listener.onFailed();
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture.width(200).height(200)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Stores the listener before any async step, so that every later outcome can report to it and
     * then clear it. With an SDK token, the friends fetch and the backend token update start
     * together. Without one, the backend token goes through refreshFBToken, and if no stored token
     * exists the caller gets onNoBind.
     */
    public static void getFbFriendsList(final XinydInterface.onGetFacebookFriendsListener onFriendsListener){
        mOnGetFacebookFriendsListener = onFriendsListener;

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken == null) {
            getFacebookTokenFromPlatform(new XinydInterface.onGetFacebookTokenListener() {
                @Override
                public void onSuccess(AccessToken accessToken) {
                    refreshFBToken(accessToken);
                }

                @Override
                public void onFailed() {
                    if(mOnGetFacebookFriendsListener != null)
                        mOnGetFacebookFriendsListener.onNoBind();
                    mOnGetFacebookFriendsListener = null;
                }
            });
        }else{
            getFbFriendsListByToken(accessToken);
            updateFacebookToken(accessToken.getUserId(), accessToken.getToken());
        }
    }

    /**
     * Rejects a null token, or one without the user_friends permission, with onTokenFailure.
     * Otherwise it makes the token current and refreshes it with the server, then fetches friends
     * only if the refreshed token has not expired. Each failure clears the listener.
     */
    private static void refreshFBToken(AccessToken currentToken) {
        if(currentToken == null){
            if(mOnGetFacebookFriendsListener != null)
                mOnGetFacebookFriendsListener.onTokenFailure();
            XinydUtils.logD("currentToken is null");
            mOnGetFacebookFriendsListener = null;
        }else if(!currentToken.getPermissions().contains("user_friends")){
            if(mOnGetFacebookFriendsListener != null)
                mOnGetFacebookFriendsListener.onTokenFailure();
            XinydUtils.logD("currentToken is not contains user_friends");
            mOnGetFacebookFriendsListener = null;
        }else{
            // The token is made current before the refresh, because refreshCurrentAccessTokenAsync
            // refreshes the SDK's current token, not a token passed in.
            AccessToken.setCurrentAccessToken (currentToken);
            AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                @Override
                public void OnTokenRefreshed(AccessToken newAccessToken) {
                    if(newAccessToken.isExpired()) {
                        if(mOnGetFacebookFriendsListener != null)
                            mOnGetFacebookFriendsListener.onTokenFailure();
                        mOnGetFacebookFriendsListener = null;
                    }else{
                        getFbFriendsListByToken(newAccessToken);
                        updateFacebookToken(newAccessToken.getUserId(), newAccessToken.getToken());
                    }
                }

                @Override
                public void OnTokenRefreshFailed(FacebookException exception) {
                    SDKLog.writeTOFileLog(exception.getMessage(),"SDK_EXCEPTION_LOG");
                    if(mOnGetFacebookFriendsListener != null)
                        mOnGetFacebookFriendsListener.onTokenFailure();
                    mOnGetFacebookFriendsListener = null;
                }
            });
        }
    }

    /**
     * Fetches the user's friends who use the app, then asks the backend which of those ids map to
     * platform uids. Only friends the backend knows are returned, each with its uid set.
     */
    private static void getFbFriendsListByToken(AccessToken accessToken){
        GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray objects, GraphResponse response) {
                try {
                    if(null == objects) {
                        SDKLog.writeTOFileLog(response.toString(), "SDK_OTHER_LOG");
                        // Error code 190 is reported as a token failure so the caller can
                        // re-authorize, and any other error becomes a generic fetch failure.
                        if(response.getError().getErrorCode() == 190){//invalid token
                            if (mOnGetFacebookFriendsListener != null) mOnGetFacebookFriendsListener.onTokenFailure();
                        }else {
                            if (mOnGetFacebookFriendsListener != null) mOnGetFacebookFriendsListener.onFailed(XinydUtils.getMessage("sdk_facebook_friends_fetch_failed"));
                        }
                        mOnGetFacebookFriendsListener = null;
                        return;
                    }

                    final HashMap<String, FacebookFriend> friendsMap = new HashMap<>();
                    JSONArray tpUserIdsArray = new JSONArray();

                    for(int idx = 0; idx < objects.length(); idx++){
                        JSONObject object = objects.getJSONObject(idx);

                        String userId;
                        String userName;
                        String userPicture;

                        if(null == object) continue;
                        userId = object.optString("id", "");
                        // The id is added before the empty check, so an empty id still counts
                        // toward the length test below and is sent to the server.
                        tpUserIdsArray.put(userId);
                        if(TextUtils.isEmpty(userId)) continue;
                        userName = object.optString("name", "");

                        FacebookFriend facebookFriend = new FacebookFriend();
                        facebookFriend.setName(userName);

                        JSONObject profilePictureObj = object.optJSONObject("picture");
                        if(null != profilePictureObj){
                            JSONObject dataObj = profilePictureObj.optJSONObject("data");
                            if(null != dataObj){
                                userPicture = dataObj.optString("url", "");
                                facebookFriend.setPicture(userPicture);
                            }
                        }

                        // Keyed by Graph user id. A repeated id replaces the earlier friend with
                        // the later entry.
                        friendsMap.put(userId, facebookFriend);
                    }
                    // With no friends there is nothing to look up, so it reports an empty list
                    // without calling the backend.
                    if(tpUserIdsArray.length() == 0){
                        if (mOnGetFacebookFriendsListener != null) {
                            mOnGetFacebookFriendsListener.onSuccess(new ArrayList<FacebookFriend>());
                        }
                        mOnGetFacebookFriendsListener = null;
                        return;
                    }
                    getUidByTpUserId(tpUserIdsArray, new XinydInterface.onGetUidByTpUserIdListener() {
                        @Override
                        public void onSuccess(JSONObject uidsJson) {
                            try {
                                // The result follows the server's key order, not the Graph order.
                                // For example, if Graph returns ids A and B and the server answers
                                // {"A":"100"}, the list holds only A, with uid "100". If data is
                                // missing, uidsJson is null and keys() throws, which leads to
                                // onFailed.
                                Iterator<String> iterator = uidsJson.keys();
                                ArrayList<FacebookFriend> friendsList = new ArrayList<>();

                                while (iterator.hasNext()) {
                                    String tpuid = iterator.next();
                                    FacebookFriend friend = friendsMap.get(tpuid);
                                    if(null != friend) {
                                        friend.setUid(uidsJson.getString(tpuid));
                                        friendsList.add(friend);
                                    }
                                }

                                if (mOnGetFacebookFriendsListener != null) mOnGetFacebookFriendsListener.onSuccess(friendsList);
                                mOnGetFacebookFriendsListener = null;
                            }catch(Exception e){
                                if (mOnGetFacebookFriendsListener != null) mOnGetFacebookFriendsListener.onFailed(e.getMessage());
                                mOnGetFacebookFriendsListener = null;
                            }
                        }

                        @Override
                        public void onFailed(String result) {
                            if (mOnGetFacebookFriendsListener != null) mOnGetFacebookFriendsListener.onFailed(result);
                            mOnGetFacebookFriendsListener = null;
                        }
                    });
                } catch (Exception e) {
                    if (mOnGetFacebookFriendsListener != null) mOnGetFacebookFriendsListener.onFailed(e.getMessage());
                    mOnGetFacebookFriendsListener = null;
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Posts the id array as a JSON string with tp_code "fb" from a new thread. On returncode 0 it
     * passes the response's data object, which may be null. Any other code passes the raw result
     * text to onFailed.
     */
    private static void getUidByTpUserId(final JSONArray tpuserIds, final XinydInterface.onGetUidByTpUserIdListener listener){
        Thread getUidByTpUserIdThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    HashMap<String,String> params = new HashMap<String,String>();
                    params.put("tp_code", "fb");
                    params.put("tp_user_id_array", tpuserIds.toString());

                    XinydNetwork.makeRequest(params, "apis/sdk/get_uid_by_tp_user_id", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(final int returncode, String result, JSONObject json) {
                            if (returncode == 0) {
                                listener.onSuccess(json.optJSONObject("data"));
                            }else{
                                listener.onFailed(result);
                            }
                        }
                    });
                }catch(Exception e) {
                    listener.onFailed(e.getMessage());
                }
            }
        });

        getUidByTpUserIdThread.start();
    }

    /**
     * Asks the backend for the Facebook token it stores for the current user. If one comes back,
     * it builds a local AccessToken, makes it current, and returns it. An empty token, a non-zero
     * return code, or any exception, including a null current user, ends in onFailed.
     */
    private static void getFacebookTokenFromPlatform(final XinydInterface.onGetFacebookTokenListener listener){
        Thread getFacebookTokenThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    HashMap<String,String> params = new HashMap<String,String>();
                    params.put("uid", Constant.currentUser.getUserID());
                    params.put("tp_app_id", Constant.fbAppID);
                    params.put("tp_code", "fb");

                    XinydNetwork.makeRequest(params, "apis/sdk/get_third_token", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int returncode, String result, JSONObject json) {
                            // 返回内容包含 access_token，不写入日志
                            XinydUtils.logE("get_third_token returncode: " + returncode);
                            try {
                                if (returncode == 0) {
                                    String accessTokenStr = json.optString("access_token", "");
                                    // If the server leaves tp_user_id out, the token is built with
                                    // the user id "1".
                                    String tpuid = json.optString("tp_user_id", "1");

                                    if(TextUtils.isEmpty(accessTokenStr)) {
                                        if (listener != null) listener.onFailed();
                                        return;
                                    }
                                    // The permission set is fixed locally and always includes
                                    // user_friends, so tokens from the backend pass the permission
                                    // check in refreshFBToken.
                                    Set<String> permissions = new HashSet<>(Arrays.asList("public_profile", "email", "user_friends"));
                                    Set<String> declinedPermissions = new HashSet<>();
                                    Set<String> expiredPermissions = new HashSet<>();

                                    // Long.MAX_VALUE means the SDK never treats this token as
                                    // expired locally. Actual validity is checked by the refresh
                                    // in refreshFBToken and by the Graph error code.
                                    Date expirationTime = new Date(Long.MAX_VALUE);
                                    AccessToken accessToken = new AccessToken(accessTokenStr, Constant.fbAppID, tpuid, permissions
                                            ,declinedPermissions, expiredPermissions, null, expirationTime
                                            , new Date(), null);
                                    AccessToken.setCurrentAccessToken(accessToken);
                                    if (listener != null) listener.onSuccess(accessToken);
                                }else{
                                    if (listener != null) listener.onFailed();
                                }
                            }catch(Exception e){
                                if (listener != null) listener.onFailed();
                            }
                        }
                    });
                }catch(Exception e) {
                    if (listener != null) listener.onFailed();
                }
            }
        });

        getFacebookTokenThread.start();
    }

    /**
     * Fire-and-forget: sends the Facebook user id, token, platform uid and app id to
     * update_third_token on its own thread. The reply is only logged, and exceptions, such as from
     * a null current user, are dropped.
     */
    private static void updateFacebookToken(final String fbPlayerId, final String fbAccessToken){
        Thread updateTokenThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("tp_user_id", fbPlayerId);
                    params.put("access_token", fbAccessToken);
                    params.put("uid", Constant.currentUser.getUserID());
                    params.put("tp_code", "fb");
                    params.put("tp_app_id", Constant.fbAppID);

                    XinydNetwork.makeRequest(params, "apis/sdk/update_third_token", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int returncode, String result, JSONObject json) {
                            XinydUtils.logE("update_third_token: " + (json != null ? json.toString() : result));
                        }
                    });
                } catch (Exception e) {

                }

            }
        });

        updateTokenThread.start();
    }

    /**
     * The host activity must call this from its own onActivityResult, or login and share dialogs
     * never deliver results. Before initFacebookSDK has run, it does nothing.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Internal callback between getProfileFromAccessToken and handleProfile. On success, email and
     * token_for_business may be empty strings, while the id is always non-empty.
     */
    private interface onGetFacebookProfileListener{
        void onSuccessed(String id, String name, String email, String token_for_business);
        void onFailed(String result);
    }
}

/*
 * Wires the Adjust attribution SDK into the app. init picks an app token from the package name,
 * sets listeners, starts the SDK and hooks activity resume and pause. Attribution changes and
 * deferred deep links go to the platform's "apis/sdk/update_device_info" endpoint on background
 * threads, each as a JSON string in the "aj_data" field. The Adjust device ID is kept in the
 * static adjustId and, once a forward has run, in shared preferences under "adjust_id", which
 * getAdjustId and updateAttribution read back. init must run before loginTracking, because
 * getAppToken is what sets loginEventToken.
 */
package com.bravalio.platform.android;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustDeeplink;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.adjust.sdk.OnAdidReadListener;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnAttributionReadListener;
import com.adjust.sdk.OnDeferredDeeplinkResponseListener;
import com.bravalio.platform.android.config.XinydConfig;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.login.XinydShareUtils;
import com.bravalio.platform.android.login.model.XinydUser;
import com.bravalio.platform.android.utils.XinydDeeplinkValueUtils;
import com.bravalio.platform.android.utils.XinydSharedPreferencesUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class XinydAdjust {

    /**
     * Set only as a side effect of getAppToken during init, and stays null for packages whose case
     * assigns nothing; loginTracking uses it as the event token.
     */
    public static String loginEventToken = null;
    /**
     * In-memory Adjust device ID, filled by the getAdid callbacks; it stays empty until one fires,
     * and getAdjustId then falls back to the stored value.
     */
    private static String adjustId = "";

    /**
     * Returns early outside the main process, so the SDK is configured and the lifecycle callbacks
     * are registered only in the main process.
     */
    public static void init(Application application){
        if(!XinydUtils.isMainProcess(application)) return;
        String packageName = application.getPackageName();
        String appToken = getAppToken(packageName);

        // Always the production environment, so every build reports as live traffic.
        AdjustConfig config = new AdjustConfig(application, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
        // Lets the SDK keep sending queued packages while the app is in the background.
        config.enableSendingInBackground();
        // Fires whenever Adjust reports new attribution, and the data is pushed to the platform.
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution adjustAttribution) {
                XinydUtils.logD("onAttributionChanged attribution");
                updateAdjustDataToPlatform(adjustAttribution);
            }
        });

        config.setOnDeferredDeeplinkResponseListener(new OnDeferredDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri deeplink) {
                XinydUtils.logD("launchReceivedDeeplink: "+deeplink.toString());
                // The link goes to the share tracker with the value 3 before any filtering, so
                // every deferred link is recorded even if nothing is sent.
                XinydShareUtils.recordShareOpenData(deeplink,3);
                // Only the deep_link_value query parameter is forwarded. For example
                // "...?deep_link_value=abc" sends aj_data {"deep_link_value":"abc"}, while a link
                // without the parameter sends nothing.
                String deeplinkValue = deeplink.getQueryParameter("deep_link_value");
                if(!TextUtils.isEmpty(deeplinkValue)){
                    // Storing and sending happen on a new thread so the listener returns without
                    // waiting on the network; the request's result is ignored.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            XinydDeeplinkValueUtils.setDeeplinkValue(deeplinkValue);
                            try{
                                HashMap<String, String> hashMap = new HashMap<>();
                                JSONObject object = new JSONObject();
                                object.put("deep_link_value",deeplinkValue);
                                hashMap.put("aj_data",object.toString());
                                XinydNetwork.makeRequest(hashMap, "apis/sdk/update_device_info", new XinydInterface.onRequestListener() {
                                    @Override
                                    public void onResult(int status, String msg, JSONObject data) {

                                    }
                                });
                            }catch (Exception e){
                                SDKLog.writeTOFileLog(e,"SDK_EXCEPTION_LOG");
                            }
                        }
                    }).start();
                }
                // Returning false tells Adjust not to open the deferred link itself; the app only
                // records and forwards it.
                return false;
            }
        });
        // facebook
        int resId = application.getResources()
                .getIdentifier("facebook_app_id", "string", application.getPackageName());
        // getIdentifier returns 0 when no "facebook_app_id" string resource exists, and
        // getString(0) then throws, so the host app must define that resource.
        String fbAppId = application.getString(resId);
        Log.d("XYDSDK", "fbAppId: " + fbAppId);
        config.setFbAppId(fbAppId);

        // The listeners and the Facebook ID must be set on config before this call hands it to the
        // SDK.
        Adjust.initSdk(config);

        // Reads the ID asynchronously after start-up; this callback only caches it in memory and
        // does not persist it.
        Adjust.getAdid(new OnAdidReadListener() {
            @Override
            public void onAdidRead(String s) {
                XinydUtils.logE("=====adjust init sdk get adid======= " + s);
                adjustId = s;
            }
        });

        // Registered after initSdk, so every activity's resume and pause drives Adjust session
        // tracking.
        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    /**
     * Only resume and pause do anything: they call Adjust.onResume and Adjust.onPause, which
     * bracket the SDK's foreground sessions.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    /**
     * Adds callback parameters that Adjust attaches to every later package. Class.forName first
     * checks that the SDK class is present and logs "no adjust sdk" if it is not. Call this after
     * Constant's device, player, game and package values are set, since their values at call time
     * are what get sent.
     */
    public static void initSessionParameter(){
        try{
            Class.forName("com.adjust.sdk.Adjust");
            Adjust.addGlobalCallbackParameter("device_id",Constant.deviceID);
            Adjust.addGlobalCallbackParameter("player_id",Constant.currentPlayerID);
            Adjust.addGlobalCallbackParameter("os_type","android");
            Adjust.addGlobalCallbackParameter("game_id",String.valueOf(Constant.gameID));
            // The SDK version is a fixed literal here, not read from build settings.
            Adjust.addGlobalCallbackParameter("sdk_version","2.261104.1");
            Adjust.addGlobalCallbackParameter("package_name",Constant.packageName);
        }catch (Exception e){
            XinydUtils.logE("no adjust sdk");
        }
    }

    /**
     * Sends the login event only for game IDs 133, 137, 138 and 143; other games send nothing. The
     * token comes from loginEventToken, and any exception is printed and swallowed.
     */
    public static void loginTracking(XinydUser user){
        try {
            switch (Constant.gameID){
                case 133:
                case 143:
                case 137:
                case 138:
                    AdjustEvent adjustEvent = new AdjustEvent(loginEventToken);
                    adjustEvent.addCallbackParameter("uid",user.getUserID());
                    Adjust.trackEvent(adjustEvent);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Turns the consent flags into "1"/"0" strings as "google_dma" granular options. When
     * gdprApplies is false, both consents are forced true, giving eea=0, ad_user_data=1,
     * ad_personalization=1. With (true, true, false) the result is eea=1, ad_user_data=1,
     * ad_personalization=0.
     */
    public static void setPrivacyStatus(boolean gdprApplies, boolean hasUserConsent, boolean hasPersonalizationConsent) {
        if(!gdprApplies){
            hasUserConsent = true;
            hasPersonalizationConsent = true;
        }
        // A null enable flag sends only the granular options, without switching third-party
        // sharing on or off.
        AdjustThirdPartySharing adjustThirdPartySharing = new AdjustThirdPartySharing(null);
        String isEeaApplicable = gdprApplies ? "1" : "0";
        String userConsent = hasUserConsent ? "1" : "0";
        String personalizationConsent = hasPersonalizationConsent ? "1" : "0";
        adjustThirdPartySharing.addGranularOption("google_dma", "eea",isEeaApplicable);
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data",userConsent);
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization",personalizationConsent);
        Adjust.trackThirdPartySharing(adjustThirdPartySharing);
    }

    /**
     * Asks the SDK for attribution only when nothing is stored under "adjust_id" yet, which is
     * written only once a forward has run; a null attribution is ignored.
     */
    public static void updateAttribution() {
        String adId = XinydSharedPreferencesUtils.getStringValue("adjust_id");
        if(TextUtils.isEmpty(adId)){
            Adjust.getAttribution(new OnAttributionReadListener() {
                @Override
                public void onAttributionRead(AdjustAttribution adjustAttribution) {
                    if(adjustAttribution != null){
                        updateAdjustDataToPlatform(adjustAttribution);
                    }
                }
            });
        }
    }

    /**
     * Prefers the in-memory ID and otherwise reads the stored one, so before any getAdid callback
     * in this run it returns whatever an earlier run saved.
     */
    public static String getAdjustId(){
        if(!TextUtils.isEmpty(adjustId)){
            return adjustId;
        }else{
            return XinydSharedPreferencesUtils.getStringValue("adjust_id");
        }
    }

    /**
     * Passes an opened deep link to Adjust for attribution; it does nothing when Constant.activity
     * is null, and any exception is dropped.
     */
    public static void handleDeeplink(Uri uri){
        try{
            if(Constant.activity != null)
                Adjust.processDeeplink(new AdjustDeeplink(uri),Constant.activity.getApplicationContext());
        }catch (Exception e){

        }
    }

    /**
     * Sends attribution only once the game package info is available. If that fetch has finished,
     * it reads the ID and posts on a new thread. If the fetch is still running, it waits on a
     * helper thread and then calls itself again. If neither flag is set, the data is dropped and
     * no retry is scheduled.
     */
    private static void updateAdjustDataToPlatform(AdjustAttribution attribution){
        XinydUtils.logD("updateAdjustDataToPlatform -> "+attribution.toString());
        if (XinydConfig.isGetGamePackageInfoFinished){
            Adjust.getAdid(new OnAdidReadListener() {
                @Override
                public void onAdidRead(String s) {
                    // Refreshes the cached ID before it is written into the payload and saved.
                    adjustId = s;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                HashMap<String, String> hashMap = new HashMap<>();
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("tracker_token",attribution.trackerToken);
                                jsonObject.put("tracker_name",attribution.trackerName);
                                jsonObject.put("network",attribution.network);
                                jsonObject.put("campaign",attribution.campaign);
                                jsonObject.put("adgroup",attribution.adgroup);
                                jsonObject.put("creative",attribution.creative);
                                jsonObject.put("click_label",attribution.clickLabel);
                                jsonObject.put("adjust_id",adjustId);
                                jsonObject.put("cost_type",attribution.costType);
                                jsonObject.put("cost_amount",String.valueOf(attribution.costAmount));
                                jsonObject.put("cost_currency",attribution.costCurrency);

                                hashMap.put("aj_data",jsonObject.toString());
                                XinydNetwork.makeRequest(hashMap, "apis/sdk/update_device_info", new XinydInterface.onRequestListener() {
                                    @Override
                                    public void onResult(int status, String msg, JSONObject data) {

                                    }
                                });

                                // Saved right after the request is issued, without waiting for its
                                // empty listener, so the stored ID means a send was attempted and
                                // it stops updateAttribution from resending.
                                XinydSharedPreferencesUtils.saveStringValue("adjust_id",adjustId);
                            }catch (Exception e){
                                SDKLog.writeTOFileLog(e,"SDK_EXCEPTION_LOG");
                            }
                        }
                    }).start();
                }
            });
        }else if(XinydConfig.isGetGamePackageInfoing){
            // Polls every 500 ms until the in-progress flag clears or waitTime exceeds 20, which
            // means 21 polls or about 10.5 s, then retries. If the flag is still set at that
            // point, the recursive call starts another wait.
            new Thread(){
                @Override
                public void run() {
                    int waitTime = 0;
                    while (true){
                        try {
                            sleep(500);
                            waitTime += 1;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(!XinydConfig.isGetGamePackageInfoing || waitTime > 20){
                            break;
                        }
                    }
                    updateAdjustDataToPlatform(attribution);
                }
            }.start();
        }
    }

    /**
     * Maps the package name to its Adjust app token and, for some packages, also sets
     * loginEventToken as a side effect. Several packages share one token. Any unknown package
     * takes the default branch, which uses the same app and login tokens as
     * "com.carolgames.everlegion".
     */
    private static String getAppToken(String packageName){
        switch (packageName){
            case "com.match.hollywood":
                loginEventToken = "YOUR_ADJUST_LOGIN_EVENT_TOKEN_1";
                return "YOUR_ADJUST_APP_TOKEN_1";
            case "com.hollywood.merge":
                return "YOUR_ADJUST_APP_TOKEN_2";
            case "com.slg.topmafia":
                return "YOUR_ADJUST_APP_TOKEN_3";
            case "com.rpg.warspell":
                loginEventToken = "YOUR_ADJUST_LOGIN_EVENT_TOKEN_2";
                return "YOUR_ADJUST_APP_TOKEN_4";
            case "com.carolgames.everlegion":
                loginEventToken = "YOUR_ADJUST_LOGIN_EVENT_TOKEN_3";
                return "YOUR_ADJUST_APP_TOKEN_5";
            case "com.matchrella.pirate":
                loginEventToken = "YOUR_ADJUST_LOGIN_EVENT_TOKEN_4";
                return "YOUR_ADJUST_APP_TOKEN_6";
            case "com.zentatec.gameofmafia":
            case "com.zentatec.tgmafia":
                return "YOUR_ADJUST_APP_TOKEN_7";
            case "com.zentatec.gameofmafiajp":
                return "YOUR_ADJUST_APP_TOKEN_8";
            case "com.zentatec.gameofmafiakr":
                return "YOUR_ADJUST_APP_TOKEN_9";
            case "com.slg.police":
                return "YOUR_ADJUST_APP_TOKEN_10";
            case "com.slg.policewar":
                return "YOUR_ADJUST_APP_TOKEN_11";
            case "com.zentatec.mafiawar":
            case "com.zentatec.hdfy":
                return "YOUR_ADJUST_APP_TOKEN_12";
            case "com.game168.gameofmafia":
            case "com.game168.hdfy":
                return "YOUR_ADJUST_APP_TOKEN_13";
            case "com.slg.sniper":
                return "YOUR_ADJUST_APP_TOKEN_14";
            case "com.mafia.mafiasniper":
                return "YOUR_ADJUST_APP_TOKEN_15";
            case "com.zentatec.stoneage":
            case "com.zentatec.stoneagethird":
                return "YOUR_ADJUST_APP_TOKEN_16";
            case "com.zentatec.stoneageru":
                return "YOUR_ADJUST_APP_TOKEN_17";
            case "com.slg.dino":
                return "YOUR_ADJUST_APP_TOKEN_18";
            case "com.slg.dinocataclysm":
                return "YOUR_ADJUST_APP_TOKEN_19";
            case "com.slg.dinoisle":
                return "YOUR_ADJUST_APP_TOKEN_20";
            case "com.slg.jurassicwar":
                return "YOUR_ADJUST_APP_TOKEN_21";
            case "com.slg.novasurvival":
                return "YOUR_ADJUST_APP_TOKEN_22";
            case "com.nirvanagames.nexuswar":
            case "com.nirvanagames.nexuswarthird":
                return "YOUR_ADJUST_APP_TOKEN_23";
            case "com.merge.foodtruck":
                return "YOUR_ADJUST_APP_TOKEN_24";
            case "com.rpg.acealliance":
                return "YOUR_ADJUST_APP_TOKEN_25";
            case "com.slg.savagesurvival":
                return "YOUR_ADJUST_APP_TOKEN_26";
            default:
                loginEventToken = "YOUR_ADJUST_LOGIN_EVENT_TOKEN_3";
                return "YOUR_ADJUST_APP_TOKEN_5";
        }
    }
}

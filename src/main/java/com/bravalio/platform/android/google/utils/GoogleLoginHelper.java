/*
 * Turns the query parameters of an incoming intent's data URI into a third-party login result for
 * the stored listener, and checks whether Play services are usable.
 */
package com.bravalio.platform.android.google.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.login.XinydThirdPartyUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;

public class GoogleLoginHelper {

    /**
     * Receives the outcome of onNewIntent; while it is null, results are dropped.
     */
    private static XinydInterface.onThirdPartyLoginListener mListener;
    /**
     * Cleared on every onNewIntent call, whatever the URI holds.
     */
    public static boolean isBrowerLogin = false;

    public static void initGoogleSignIn(Activity activity){
    }

    public static void googleSignInOnStart(Activity activity){
    }

    /**
     * Succeeds only when both id and name are present and non-empty; email may be missing and is
     * passed on as read, possibly null. For example ?id=7&name=Ann succeeds, while ?id=7 alone or
     * an intent with no URI cancels.
     */
    public static void onNewIntent(Intent intent){
        XinydUtils.logE("get google login information from browser");
        Uri uri = intent.getData();
        isBrowerLogin = false;
        if(uri != null) {
            String userId = uri.getQueryParameter("id");
            String name = uri.getQueryParameter("name");
            String email = uri.getQueryParameter("email");
            if(!(TextUtils.isEmpty(userId) || TextUtils.isEmpty(name))) {
                HashMap<String, String> callback_map = XinydThirdPartyUtils.getParams(userId, name, "", email);
                if(mListener != null) {
                    mListener.onSuccessed(callback_map);
                }
            }
            else {
                if(mListener != null) {
                    mListener.onCanceled();
                }
            }
        }else {
            if(mListener != null) {
                mListener.onCanceled();
            }
        }
    }

    public static void login(XinydInterface.onThirdPartyLoginListener listener){
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        XinydUtils.logE("google sign in requestCode: " + requestCode + ", resultCode: " + resultCode);
    }

    /**
     * Also returns true when a Play services update is required, so an outdated version counts as
     * usable.
     */
    public static boolean checkGoogleService(){
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(Constant.activity);
        return result == ConnectionResult.SUCCESS || result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
    }
}

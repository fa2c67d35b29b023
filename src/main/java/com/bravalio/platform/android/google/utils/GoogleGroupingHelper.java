/*
 * Requests a grouping API token for the current user from the Play grouping service, bound to the
 * activity's window token, and only logs the returned token or the exception; nothing is passed
 * back to the caller.
 */
package com.bravalio.platform.android.google.utils;

import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.grouping.service.GroupingApiManagerFactory;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydUtils;

public class GoogleGroupingHelper {

    public static void uploadGoogleGroupingToken(){
        // Throws if Constant.currentUser is null, before any request is made.
        String uid = Constant.currentUser.getUserID();
        IBinder appWindowToken = Constant.activity.getWindow().getDecorView().getWindowToken();
        GroupingApiManagerFactory.create(Constant.activity.getApplicationContext()).requestGroupingApiToken(uid, appWindowToken)
                .addOnCompleteListener(new OnCompleteListener<Bundle>() {
                    @Override
                    public void onComplete(Task<Bundle> task) {
                        if (task.isSuccessful()) {
                            // The token is read from the result Bundle under the key token.
                            String token = task.getResult().getString("token");
                            XinydUtils.logE("token -> " + token);
                        } else {
                            Exception e = task.getException();
                            XinydUtils.logE("exception -> " + e);

                        }
                    }
                });
    }
}

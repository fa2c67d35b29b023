/*
 * Starts the Play in-app review flow for an activity. It first checks that the review library
 * classes can be loaded and stops with a test-only error toast if they cannot. Otherwise it
 * requests review info and launches the flow when that succeeds. Failures are logged, not thrown.
 */
package com.bravalio.platform.android.google.utils;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

public class GooglePlayReview {

    public static void launchGoogleReview(Activity activity) {
        try {
            // Probing by name lets a build without the review library return quietly here instead
            // of failing inside the review calls below.
            Class.forName("com.google.android.play.core.review.ReviewManager");
        } catch (Exception e) {
            try {
                XinydToastUtil.showErrorInTest("no play review sdk!");
            } catch (Exception e1) {
                SDKLog.writeTOFileLog(e1, "SDK_EXCEPTION_LOG");
            }
            return;
        }

        try {
            ReviewManager manager = ReviewManagerFactory.create(activity);
            com.google.android.gms.tasks.Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    // The launch result only confirms the flow ended; the review API gives no
                    // indication of whether a review was shown or left.
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(task1 -> {
                        XinydUtils.logD("google play review complete");
                    });
                } else {
                    try {
                        Exception exception = task.getException();
                        if (exception != null) {
                            SDKLog.writeTOFile(exception.getMessage(), "SDK_EXCEPTION_LOG", SDKLog.Level.ERROR);
                        }
                    } catch (Exception e) {
                        SDKLog.writeExceptionLog(e);
                    }
                }
            });
        } catch (Exception e) {
            SDKLog.writeTOFileLog(e, "SDK_EXCEPTION_LOG");
        }
    }

}

/*
 * Static wrappers over the Play Games achievements client for one activity. Each method first
 * checks GooglePlayGamesHelperNew.isInitSuccess() and returns silently when it is false, then gets
 * a client from the given activity and issues one request. Exceptions thrown while issuing a
 * request are logged and written through SDKLog.writeExceptionLog instead of being rethrown.
 * unlock, increment and setSteps do not wait for their tasks, so their success logs mean only that
 * the request was issued.
 */
package com.bravalio.platform.android.google.utils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.utils.XinydUtils;

public class GooglePlayGamesAchievementHelper {
    
    public static void unlockAchievement(final Activity activity, String achievementId) {
        if (!GooglePlayGamesHelperNew.isInitSuccess()) {
            XinydUtils.logD("GooglePlayGamesAchievementHelper unlockAchievement initSuccess false");
            return;
        }
        try {
            PlayGames.getAchievementsClient(activity)
                    .unlock(achievementId);
            // Logged as soon as unlock returns its task, before the server has answered.
            XinydUtils.logD("GooglePlayGamesAchievementHelper unlockAchievement success, id: " + achievementId);
        } catch (Exception e) {
            XinydUtils.logD("GooglePlayGamesAchievementHelper unlockAchievement failed: " + e.getMessage());
			 SDKLog.writeExceptionLog(e);
        }
    }
    
    public static void incrementAchievement(final Activity activity, String achievementId, int steps) {
        if (!GooglePlayGamesHelperNew.isInitSuccess()) {
            XinydUtils.logD("GooglePlayGamesAchievementHelper incrementAchievement initSuccess false");
            return;
        }
        try {
            PlayGames.getAchievementsClient(activity)
                    .increment(achievementId, steps);
            XinydUtils.logD("GooglePlayGamesAchievementHelper incrementAchievement success, id: " + achievementId + ", steps: " + steps);
        } catch (Exception e) {
            XinydUtils.logD("GooglePlayGamesAchievementHelper incrementAchievement failed: " + e.getMessage());
			 SDKLog.writeExceptionLog(e);
        }
    }
    
    public static void showAchievements(final Activity activity) {
        if (!GooglePlayGamesHelperNew.isInitSuccess()) {
            XinydUtils.logD("GooglePlayGamesAchievementHelper showAchievements initSuccess false");
            return;
        }
        try {
            PlayGames.getAchievementsClient(activity)
                    .getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            // The achievements screen's result goes back to the activity under
                            // request code 9003 and is not handled in this class.
                            activity.startActivityForResult(intent, 9003);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            XinydUtils.logD("GooglePlayGamesAchievementHelper showAchievements failed: " + e.getMessage());
							 SDKLog.writeExceptionLog(e);
                        }
                    });
        } catch (Exception e) {
            XinydUtils.logD("GooglePlayGamesAchievementHelper showAchievements exception: " + e.getMessage());
			 SDKLog.writeExceptionLog(e);
        }
    }
    
    public static void setSteps(Activity activity, String achievementId, int steps) {
        if (!GooglePlayGamesHelperNew.isInitSuccess()) {
            XinydUtils.logD("GooglePlayGamesAchievementHelper setSteps initSuccess false");
            return;
        }
        try {
            // Play Games treats steps as a minimum: it raises progress to this value but does not
            // lower progress that is already higher.
            PlayGames.getAchievementsClient(activity).setSteps(achievementId, steps);
            XinydUtils.logD("GooglePlayGamesAchievementHelper setSteps success, id: " + achievementId + ", steps: " + steps);
        } catch (Exception e) {
            XinydUtils.logD("GooglePlayGamesAchievementHelper setSteps failed: " + e.getMessage());
			 SDKLog.writeExceptionLog(e);
        }
    }

	public static void loadAchievements(Activity activity, boolean forceReload, OnCompleteListener<AnnotatedData<AchievementBuffer>> listener) {
		// When not initialized the listener is never called, so a caller waiting on it must not
		// rely on a reply.
		if (!GooglePlayGamesHelperNew.isInitSuccess()) {
			XinydUtils.logD("GooglePlayGamesAchievementHelper loadAchievements initSuccess false");
			return;
		}
		try {
			// forceReload true asks for fresh data instead of the cache; the listener receives the
			// AchievementBuffer, which the caller must release after use.
			PlayGames.getAchievementsClient(activity).load(forceReload).addOnCompleteListener(listener);
			XinydUtils.logD("GooglePlayGamesAchievementHelper loadAchievements called, forceReload: " + forceReload);
		} catch (Exception e) {
			XinydUtils.logD("GooglePlayGamesAchievementHelper loadAchievements failed: " + e.getMessage());
			 SDKLog.writeExceptionLog(e);
		}
	}


}

/*
 * Stand-in for Google Play Games Services v2 (not served by any registry here; a sign-in service
 * that cannot run here). No Play Games account is signed in on this device: sign-in is refused,
 * and what needs a player fails; recording calls are accepted and dropped.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {

    public void unlock(String achievementId) {
    }

    public void increment(String achievementId, int steps) {
    }

    public void setSteps(String achievementId, int steps) {
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forException(new IllegalStateException("no Play Games player signed in"));
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        return Tasks.forException(new IllegalStateException("no Play Games player signed in"));
    }
}

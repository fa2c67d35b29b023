/*
 * Stand-in for Google Play Games Services v2 (not served by any registry here; a sign-in service
 * that cannot run here). No Play Games account is signed in on this device: sign-in is refused,
 * and what needs a player fails; recording calls are accepted and dropped.
 */
package com.google.android.gms.games.achievement;

import java.util.List;

public class AchievementBuffer {

    private final List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = achievements;
    }

    public int getCount() {
        return achievements.size();
    }

    public Achievement get(int index) {
        return achievements.get(index);
    }

    public void release() {
    }
}

/*
 * Stand-in for Google Play Games Services v2 (not served by any registry here; a sign-in service
 * that cannot run here). No Play Games account is signed in on this device: sign-in is refused,
 * and what needs a player fails; recording calls are accepted and dropped.
 */
package com.google.android.gms.games.achievement;

public interface Achievement {

    String getAchievementId();

    String getName();

    String getDescription();

    int getType();

    int getState();

    long getLastUpdatedTimestamp();

    long getXpValue();

    int getCurrentSteps();

    int getTotalSteps();
}

/*
 * Stand-in for Google Play Games Services v2 (not served by any registry here; a sign-in service
 * that cannot run here). No Play Games account is signed in on this device: sign-in is refused,
 * and what needs a player fails; recording calls are accepted and dropped.
 */
package com.google.android.gms.games;

public interface Player {

    String getPlayerId();

    String getDisplayName();
}

/*
 * Stand-in for Google Play Games Services v2 (not served by any registry here; a sign-in service
 * that cannot run here). No Play Games account is signed in on this device: sign-in is refused,
 * and what needs a player fails; recording calls are accepted and dropped.
 */
package com.google.android.gms.games;

import com.google.android.gms.games.playergameevent.PlayerGameEvent;

import java.util.List;

public class GameStatsClient {

    public void recordEvents(List<PlayerGameEvent> events) {
    }

    public void recordEvent(PlayerGameEvent event) {
    }

    public void requestEventsUpload() {
    }
}

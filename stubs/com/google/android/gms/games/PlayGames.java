/*
 * Stand-in for Google Play Games Services v2 (not served by any registry here; a sign-in service
 * that cannot run here). No Play Games account is signed in on this device: sign-in is refused,
 * and what needs a player fails; recording calls are accepted and dropped.
 */
package com.google.android.gms.games;

import android.app.Activity;

public class PlayGames {

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    public static GameStatsClient getGameStatsClient(Activity activity) {
        return new GameStatsClient();
    }
}

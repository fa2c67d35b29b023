/*
 * Stand-in for Google Play Games Services v2 (not served by any registry here; a sign-in service
 * that cannot run here). No Play Games account is signed in on this device: sign-in is refused,
 * and what needs a player fails; recording calls are accepted and dropped.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(false));
    }

    public Task<AuthenticationResult> signIn() {
        return Tasks.forResult(new AuthenticationResult(false));
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        return Tasks.forException(new IllegalStateException("no Play Games player signed in"));
    }
}

package com.bravalio.platform.android.line;

import android.content.Intent;

import com.bravalio.platform.android.XinydInterface;

/**
 * Stand-in for the LINE login module (LINE's SDK is not served by any registry here, and LINE's
 * sign-in service can't be reached): the login fails, so the game hears it at once.
 */
public class LineLoginHelper {

    public static void login(XinydInterface.onThirdPartyLoginListener listener) {
        listener.onFailed(-1, "LINE login is not available");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

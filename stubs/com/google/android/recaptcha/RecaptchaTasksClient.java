package com.google.android.recaptcha;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for reCAPTCHA's client (see {@link Recaptcha}): a token names the app, the site key,
 * the action and the time, for the game's server to assess.
 */
public class RecaptchaTasksClient {

    private final String packageName;
    private final String siteKey;

    RecaptchaTasksClient(String packageName, String siteKey) {
        this.packageName = packageName;
        this.siteKey = siteKey;
    }

    public Task<String> executeTask(RecaptchaAction action) {
        String token = packageName + "|" + siteKey + "|" + action.getAction() + "|" + System.currentTimeMillis();
        return Tasks.forResult(Base64.encodeToString(token.getBytes(), Base64.NO_WRAP));
    }
}

package com.google.android.recaptcha;

import android.app.Application;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google's reCAPTCHA client (not served by any registry here; the scoring service
 * can't be reached): the client starts at once for any site key.
 */
public class Recaptcha {

    public static Task<RecaptchaTasksClient> getTasksClient(Application application, String siteKey) {
        return Tasks.forResult(new RecaptchaTasksClient(application.getPackageName(), siteKey));
    }
}

package com.google.android.recaptcha;

/**
 * Stand-in for reCAPTCHA's action name (see {@link Recaptcha}).
 */
public class RecaptchaAction {

    private final String action;

    private RecaptchaAction(String action) {
        this.action = action;
    }

    public static RecaptchaAction custom(String action) {
        return new RecaptchaAction(action);
    }

    public String getAction() {
        return action;
    }
}

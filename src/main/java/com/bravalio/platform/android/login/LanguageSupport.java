/*
 * Keeps a static table of login-screen texts for each language code and looks texts up by number
 * for Constant.language. Only an en_EN table is registered, so every language currently receives
 * the English texts.
 */
package com.bravalio.platform.android.login;

import com.bravalio.platform.android.Constant;

import java.util.HashMap;

/**
 * The numbered texts of the SDK's login screens, per language; a language without a table shows
 * the en_EN texts.
 */
public class LanguageSupport {

    private static final HashMap<String, HashMap<Integer, String>> texts = new HashMap<>();

    static {
        HashMap<Integer, String> en = new HashMap<>();
        en.put(100, "Log in");
        en.put(101, "Account or e-mail");
        en.put(102, "Password");
        en.put(103, "Register");
        en.put(104, "Play as guest");
        en.put(105, "Forgot password?");
        en.put(106, "Google");
        en.put(107, "Facebook");
        en.put(108, "Close");
        // Texts 109 and 122 contain a %s placeholder, which getString returns unfilled.
        en.put(109, "Welcome, %s");
        en.put(110, "You are playing as a guest. Bind an account to keep your progress.");
        en.put(111, "Choose an account");
        en.put(112, "Delete");
        en.put(113, "Other account");
        en.put(114, "Send code");
        en.put(115, "Verification code");
        en.put(116, "New password");
        en.put(117, "Reset password");
        en.put(118, "Bind e-mail");
        en.put(119, "Cancel");
        en.put(120, "Bind");
        en.put(121, "Change the bound e-mail");
        en.put(122, "A code was sent to %s");
        en.put(123, "New e-mail");
        en.put(124, "Next");
        en.put(125, "Guest");
        en.put(136, "Please enter a valid e-mail address.");
        en.put(137, "Please enter a valid account.");
        en.put(164, "Please enter a valid e-mail address to bind.");
        en.put(185, "Please enter a valid new e-mail address.");
        texts.put("en_EN", en);
    }

    /**
     * A missing table, or an id missing from it, falls back to en_EN. An id absent there too, such
     * as 126, returns null. A null Constant.language finds no table and falls back the same way.
     */
    public static String getString(int id) {
        HashMap<Integer, String> table = texts.get(Constant.language);
        String text = table != null ? table.get(id) : null;
        return text != null ? text : texts.get("en_EN").get(id);
    }
}

package com.bravalio.platform.android.gmchatnew.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.GMChatSystem;
import com.bravalio.platform.android.utils.XinydPictureUtils;

import java.util.HashMap;

/**
 * Helpers of the customer-service chat's screens.
 */
public class ChatSystemUtils {

    /** The chat's own texts per language; en_EN stands in for a language without a table. */
    private static final HashMap<String, HashMap<String, String>> messages = new HashMap<>();

    static {
        HashMap<String, String> en = new HashMap<>();
        en.put("placeholder", "Type your question here");
        en.put("send_length_limit", "The message is too long");
        en.put("send_empty_limit", "Please enter a message");
        en.put("send_ai_limit", "Please wait for the answer to your last question");
        en.put("send_time_limit", "You are sending too fast, please wait a moment");
        en.put("send_muted", "You cannot send messages right now");
        en.put("copy", "Copy");
        en.put("copy_success", "Copied");
        en.put("reply", "Reply");
        en.put("gm_solved", "Solved");
        en.put("gm_unsolved", "Unsolved");
        en.put("gm_subtitle", "Customer Service");
        en.put("ai_tips", "Answered by the assistant");
        en.put("mafia_dialog_title", "Tip");
        en.put("download_img_dialog_content", "Save this picture to the album?");
        en.put("download_success", "Saved to the album");
        en.put("sdk_image_upload_failed", "The picture could not be uploaded");
        en.put("gm_warning", "Warning: please keep the conversation respectful");
        en.put("", "");
        messages.put("en_EN", en);
    }

    /** The text of a key in the current language. */
    public static String getMessage(String key) {
        HashMap<String, String> table = messages.get(Constant.language);
        String msg = table != null ? table.get(key) : null;
        return msg != null ? msg : messages.get("en_EN").get(key);
    }

    /**
     * Scales a size from a 1080-wide design to the chat window's width (the width Unity gave, else
     * the screen's).
     */
    public static int ui2px(int ui) {
        int width = GMChatSystem.windowWidth;
        if (width <= 0) {
            width = Constant.activity.getResources().getDisplayMetrics().widthPixels;
        }
        return (int) (ui * (width / 1080f));
    }

    /** A drawable of the SDK's resources by name, from the game's activity. */
    public static Drawable getLocalDrawable(String name) {
        return XinydPictureUtils.getDrawableFromResource(Constant.activity, name);
    }

    /** The bitmap of a drawable by name; null when there is none. */
    public static Bitmap getLocalBitmap(String name) {
        Drawable drawable = getLocalDrawable(name);
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** True when the text holds an Arabic letter (then laid out right to left). */
    public static boolean containsArabic(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(text.charAt(i));
            if (block == Character.UnicodeBlock.ARABIC || block == Character.UnicodeBlock.ARABIC_SUPPLEMENT
                    || block == Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_A
                    || block == Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_B) {
                return true;
            }
        }
        return false;
    }
}

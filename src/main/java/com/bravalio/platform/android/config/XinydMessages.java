/*
 * Holds the SDK's built-in user-facing texts as a two-level map: a language code first, then a
 * message key. A static initializer fills in the English table when the class is loaded, so the
 * table exists before any code can read the map. Only the "en_EN" entry is added here.
 */
package com.bravalio.platform.android.config;

import java.util.HashMap;

/**
 * The SDK's own texts, per language. A language without a table shows the en_EN texts.
 */
public class XinydMessages {

    /**
     * Outer key is a language code such as "en_EN", inner key a message id such as
     * "unknown_error". The map is public and mutable, so other tables can be put in beside the
     * English one.
     */
    public static HashMap<String, HashMap<String, String>> messages = new HashMap<>();

    static {
        // Filled completely before it is registered under its language code at the end of the
        // block.
        HashMap<String, String> en = new HashMap<>();
        en.put("unknown_error", "Unknown error, please try again later.");
        en.put("login_pw_not_empty", "The password can't be empty.");
        en.put("login_account_not_empty", "The account can't be empty.");
        en.put("accept", "Accept");
        // The 6-to-15 rule here, and the letters-and-digits rule below it, are only stated in
        // text. Nothing in this class checks a length or a character set.
        en.put("login_pw_size_invalid", "The password must be 6 to 15 characters long.");
        en.put("login_pw_invalid", "The password may hold only letters and digits.");
        en.put("login_account_size_invalid", "The account must be 6 to 15 characters long.");
        en.put("login_account_invalid", "The account may hold only letters and digits.");
        en.put("current_user_is_null", "Please log in first.");
        // Paired by name with the package-info request in XinydConfig, which reports a failure
        // through onFailed.
        en.put("get_game_package_info_fail", "Failed to load the game's settings. Please try again.");
        en.put("sdk_server_data_error", "The server sent data that can't be read.");
        en.put("sdk_no_network_connection", "No network connection. Please check your network.");
        en.put("cut_save", "Save");
        en.put("cut_rotate", "Rotate");
        en.put("cut_cancel", "Cancel");
        en.put("upload_video_limit", "The video is too large to upload.");
        en.put("upload_msg", "Uploading...");
        en.put("upload_image_size_limit", "The picture is too large to upload.");
        en.put("upload_image_max_limit", "The picture exceeds the largest size allowed.");
        en.put("upload_image", "Upload picture");
        en.put("send_image", "Send");
        en.put("sdk_unknown_error", "Unknown error.");
        en.put("sdk_save_failed", "Saving failed.");
        en.put("sdk_request_timeout", "The request timed out. Please try again.");
        en.put("sdk_network_security_verification_failed", "The network's security check failed.");
        en.put("sdk_network_connection_failed", "Network connection failed. Please try again.");
        en.put("sdk_login_page_open_failed", "The login page could not be opened.");
        en.put("sdk_login_failed_retry", "Login failed. Please try again.");
        en.put("sdk_facebook_friends_fetch_failed", "Failed to get your Facebook friends.");
        en.put("sdk_copy_failed", "Copying failed.");
        en.put("sdk_account_info_not_found", "No account information was found.");
        en.put("original_image", "Original picture");
        en.put("no_login_mode", "No login mode is set for this game.");
        en.put("grand_upload_msg_to_photo_wall", "Please allow access to your photos to upload to the photo wall.");
        en.put("grand_upload_msg", "Please allow access to your photos to upload pictures.");
        en.put("google_play_connect_failed", "Could not connect to Google Play.");
        en.put("fb_user_id_is_null", "The Facebook user id is empty.");
        en.put("confirm", "OK");
        en.put("loading", "Loading...");
        en.put("help_back", "Back");
        en.put("help_share", "Share");
        en.put("help_search", "Search");
        en.put("help_search_title", "What do you need help with?");
        en.put("help_search_hint", "Type a question");
        en.put("help_no_result", "No results found.");
        // Registered last, under the same "en_EN" key format the outer map uses for lookups.
        messages.put("en_EN", en);
    }
}

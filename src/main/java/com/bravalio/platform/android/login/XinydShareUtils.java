/*
 * Sends share requests from the SDK to social platforms, Instagram Stories and the Android share
 * sheet, and reports share and deep-link-open events to the backend. Each share entry point stores
 * the caller's listener in the static mListener. It then either opens a web share URL with request
 * code 1015, shows a chooser, or hands an image to Instagram. onActivityResult turns request 1015
 * into success and clears the listener, so only the most recent listener is notified. Event
 * reporting runs on new background threads through XinydNetwork.makeRequest, and the responses are
 * ignored. Every path uses Constant.activity, so it must be set before any call.
 */
package com.bravalio.platform.android.login;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.database.UserDBManager;
import com.bravalio.platform.android.facebook.FacebookHelper;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.login.model.XinydUser;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class XinydShareUtils {

    /**
     * Listener of the latest share request, shared by all entry points. Each new share overwrites
     * it, and it is set back to null once success or failure has been reported.
     */
    private static XinydInterface.onThirdPartyShareListener mListener;

    /**
     * Share image to Instagram Stories
     * @param type Share type
     * @param subType Sub type
     * @param imagePath Local file path of the image to share
     * @param listener Share result listener
     */
    public static void shareImageToIns(String type, String subType, String imagePath, XinydInterface.onThirdPartyShareListener listener) {
        mListener = listener;
        // The share is recorded before Instagram is launched, so it is logged even if the launch
        // later fails.
        recordShareData("ins", type, subType);
        Constant.activity.runOnUiThread(() -> {
            instagramShare(imagePath);
        });
    }


    /**
     * Share link with thirdPartyCode
     * @param tpCode third party code
     * @param type share type
     * @param subType sub type
     * @param deeplinkValue deep link value
     * @param imgSrc image source url
     * @param title share title
     * @param desc share description
     * @param linkParams link parameters
     * @param listener share result listener
     */
    public static void shareLink(String tpCode, String type, String subType, String deeplinkValue,
                                           String imgSrc, String title, String desc, String linkParams,
                                           XinydInterface.onThirdPartyShareListener listener) {
        mListener = listener;
        // The short-link request runs off the calling thread. On success the result is passed to
        // the private shareLink overload, which switches to the UI thread to launch the share.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("share_type", type);
                params.put("sub_type", subType);
                params.put("img_src", imgSrc);
                params.put("title", title);
                params.put("desc", desc);
                params.put("deep_link_value", deeplinkValue); 
                params.put("link_params", linkParams);

                XinydNetwork.makeRequest(params, "apis/sdk_new/share/get_short_link", new XinydInterface.onRequestListener() {
                    @Override
                    public void onResult(int code, String msg, JSONObject response) {
                        // A code of 0 means success. Any other code, a missing "data" object or an
                        // empty "url" ends in onFailed, which is called on the listener argument.
                        if (code == 0) {
                            try {
                                JSONObject dataJson = response.optJSONObject("data");
                                String url = dataJson != null ? dataJson.optString("url", "") : "";
                                if (!TextUtils.isEmpty(url)) {
                                    // The returned short link, not deeplinkValue, becomes the url
                                    // that is shared. The arguments line up with the private
                                    // overload's (url, title, desc, imgUrl) order.
                                    shareLink(tpCode, type, subType, url, title, desc, imgSrc, listener);
                                }else {
                                    listener.onFailed();
                                    mListener = null;
                                }
                            } catch (Exception e) {
                                listener.onFailed();
                                mListener = null;
                            }
                        } else {
                            listener.onFailed();
                            mListener = null;
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Routes a ready share URL by platform code on the UI thread. "fb" hands both the share and
     * the result to FacebookHelper. "twitter", "vk" and "line" go through sdkShare. "wa" builds a
     * wa.me link. "mobile" opens the text chooser and reports success at once. Any other code
     * fails.
     */
    private static void shareLink(String tpCode, String type, String subType,
                                 String url, String title, String desc, String imgUrl,
                                 XinydInterface.onThirdPartyShareListener listener) {
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Stays null for twitter, vk and line, so only the "wa" case reaches the
                    // intent launch below.
                    String shareURL = null;
                    switch (tpCode) {
                        case "fb":
                            FacebookHelper.share(type,subType, url, listener);
                            return;
                        case "twitter":
                        case "vk":
                        case "line":
                            sdkShare(tpCode, url, type, subType, listener);
                            break;
                        case "wa":
                            shareURL = "https://wa.me/?text=" + URLEncoder.encode(url, "UTF-8");
                            break;
                        case "mobile":
                            shareTextToOtherApp(url);
                            // "mobile" records the share here itself, because it does not go
                            // through sdkShare, which records it on the other paths.
                            recordShareData(tpCode, type, subType);
                            listener.onSuccessed();
                            mListener = null;
                            return;
                        default:
                            listener.onFailed();
                            mListener = null;
                            return;
                    }
                    XinydUtils.logD(tpCode + " shareLink url: " + shareURL);
                    // twitter, vk and line were already opened by sdkShare
                    if (!TextUtils.isEmpty(shareURL)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareURL));
                        // Request code 1015 makes the return from this activity reach
                        // onActivityResult, which reports success.
                        Constant.activity.startActivityForResult(intent, 1015);
                    }
                } catch (Exception e) {
                    // Any exception in the switch or the launch, such as a missing browser,
                    // reports failure and clears the listener.
                    listener.onFailed();mListener = null;
                }
            }
        });
    }


    /**
     * Same as the full overload, with an empty subType.
     */
    public static void sdkShare(String thirdPartyCode, String url, String type, XinydInterface.onThirdPartyShareListener listener) {
        sdkShare(thirdPartyCode, url, type, "", listener);
    }

    /**
     * Opens the platform's web share page for url. An empty url opens nothing but is still
     * recorded, and the listener stays set.
     */
    public static void sdkShare(String thirdPartyCode, String url, String type, String subType, XinydInterface.onThirdPartyShareListener listener) {
        mListener = listener;
        if (!TextUtils.isEmpty(url)) {
            // "mobile" is handled before the switch, so the chooser opens without building a web
            // URL.
            if (thirdPartyCode.equals("mobile")) {
                shareTextToOtherApp(url);
            } else {
                try {
                    String sitURL = "";
                    switch (thirdPartyCode) {
                        case "twitter":
                            sitURL = "https://twitter.com/intent/tweet?url=" + URLEncoder.encode(url, "UTF-8");
                            break;
                        case "vk":
                            sitURL = "https://vk.com/share.php?url=" + URLEncoder.encode(url, "UTF-8");
                            break;
                        case "line":
                            // LINE uses Uri.encode, which turns a space into "%20" rather than the
                            // "+" that URLEncoder produces.
                            sitURL = "https://social-plugins.line.me/lineit/share?url=" + Uri.encode(url);
                            break;
                        case "mobile":
                            shareTextToOtherApp(url);
                            break;
                        default:
                            // An unknown code clears the listener without calling onFailed, and
                            // returns before recording.
                            mListener = null;
                            return;
                    }
                    XinydUtils.logE(thirdPartyCode + " share url:" + sitURL);
                    if(!TextUtils.isEmpty(sitURL)){
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sitURL));
                        Constant.activity.startActivityForResult(intent, 1015);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        recordShareData(thirdPartyCode, type, subType);
    }

    /**
     *
     * @param thirdPartyCode third party code
     * @param type share type
     * @param title shareTitle
     * @param desc shareDesc
     * @param imgSrc imgUrl
     * @param redirect_url url
     * @param hashtags hashtags
     * @param listener share result listener
     */
    public static void share(String thirdPartyCode, String type, String title, String desc, String imgSrc,  String redirect_url,
                             String hashtags, XinydInterface.onThirdPartyShareListener listener) {
        mListener = listener;
        // For Instagram, imgSrc must be a local file path, not a remote image URL.
        if(thirdPartyCode.equals("instagram")){
           instagramShare(imgSrc);
        }else {
            try {
                String sitURL = "";
                switch (thirdPartyCode) {
                    case "twitter":
                        String tags = "";
                        if(!TextUtils.isEmpty(hashtags)){
                            // Removes every '#', so "#a,#b" becomes "a,b". The result is appended
                            // to the URL without encoding.
                            tags = hashtags.replaceAll("#", "");
                        }
                        // Each inner value is encoded once into the platform page URL, and that
                        // whole URL is then encoded again as the tweet's url parameter. A title "a
                        // b" therefore becomes "a+b" inside and "a%2Bb" in the final link.
                        sitURL = "https://twitter.com/intent/tweet?text="+URLEncoder.encode(desc,"UTF-8")+"&hashtags="+tags+"&url="
                                + URLEncoder.encode(
                                   Constant.platformURL + "home/twitter_share?" +
                                       "&title=" + URLEncoder.encode(title,"UTF-8") +
                                       "&image=" + URLEncoder.encode(imgSrc,"UTF-8") +
                                       "&redirect_url=" + URLEncoder.encode(redirect_url,"UTF-8")
                                   ,"UTF-8");
                        break;
                    case "vk":
                        sitURL = "https://vk.com/share.php?url=" + URLEncoder.encode(Constant.platformURL + "home/vk_share?" +
                                "&image=" + URLEncoder.encode(imgSrc,"UTF-8") +
                                "&redirect_url=" + URLEncoder.encode(redirect_url,"UTF-8") +
                                "&title=" + URLEncoder.encode(title,"UTF-8")
                                , "UTF-8");
                        break;
                    case "line":
                        sitURL = "https://social-plugins.line.me/lineit/share?url=" + Uri.encode(
                                Constant.platformURL + "home/line_share?" +
                                        "&title=" + URLEncoder.encode(title,"UTF-8") +
                                        "&description=" + URLEncoder.encode(desc,"UTF-8") +
                                        "&image=" + URLEncoder.encode(imgSrc,"UTF-8") +
                                        "&redirect_url=" + URLEncoder.encode(redirect_url,"UTF-8")
                        );
                        break;
                    case "mobile":
                        // Shares only desc as plain text. sitURL stays empty, so no web intent
                        // follows.
                        shareTextToOtherApp(desc);
                        break;
                    default:
                        // An unknown code returns silently without recording or calling the
                        // listener.
                        mListener = null;
                        return;
                }
                XinydUtils.logD(thirdPartyCode + " share url:" + sitURL);
                if (!TextUtils.isEmpty(sitURL)) {
                    Uri uri = Uri.parse(sitURL);
                    XinydUtils.logE("share parse: "+uri.toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    Constant.activity.startActivityForResult(intent, 1015);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Reached for Instagram too, so the share is recorded right after the launch is queued,
        // whatever its outcome.
        recordShareData(thirdPartyCode,type);
    }

    public static void recordShareData(String thirdPartyCode, String type) {
        recordShareData(thirdPartyCode, type, "");
    }

    public static void recordShareData(String thirdPartyCode, String type, String subType) {
        // An empty type skips reporting entirely, whatever the platform.
        if (TextUtils.isEmpty(type)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("timestamp", String.valueOf(System.currentTimeMillis()));
                    params.put("event_name", "share:send");
                    params.put("device_id", Constant.deviceID);
                    // Constant.currentUser must be non-null. Any exception here is caught inside
                    // the thread and only printed.
                    params.put("uid", Constant.currentUser.getUserID());
                    params.put("player_id", Constant.currentPlayerID);
                    params.put("value_1", type);
                    params.put("value_2", "android");
                    params.put("value_3", thirdPartyCode);
                    params.put("value_4", subType);
                    // The response is ignored, so failures of this event never reach the share
                    // listener.
                    XinydNetwork.makeRequest(params, "apis/sdk/record_share_data", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int code, String msg, JSONObject response) {}
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reports a "deep_link:open" event for a link the app was opened with, where type is the
     * caller's numeric source tag. A null uri does nothing.
     */
    public static void recordShareOpenData(Uri uri, int type) {
        if (uri != null) {
            try {
                // Each attribution value falls back to a shorter key, adj_t to t and adj_campaign
                // to campaign. "?t=abc&campaign=c1" gives value_1 {"adj_t":"abc","af_prt":""} and
                // value_3 "c1".
                String adjT = uri.getQueryParameter("adj_t");
                if (TextUtils.isEmpty(adjT)) {
                    adjT = uri.getQueryParameter("t");
                }
                String afPtr = uri.getQueryParameter("af_prt");

                adjT = TextUtils.isEmpty(adjT) ? "" : adjT;
                afPtr = TextUtils.isEmpty(afPtr) ? "" : afPtr;
                JSONObject share = new JSONObject();
                share.put("adj_t", adjT);
                share.put("af_prt", afPtr);

                String campaign = uri.getQueryParameter("adj_campaign");
                if (TextUtils.isEmpty(campaign)) {
                    campaign = uri.getQueryParameter("campaign");
                }
                campaign = TextUtils.isEmpty(campaign) ? "" : campaign;

                String deepLinkValue = uri.getQueryParameter("deep_link_value");

                String type_1 = String.valueOf(type);

                String sub_type = "";
                String target_uid = "";
                // Only a JSON deep_link_value yields sub_type and its player_id as target_uid. A
                // non-JSON value is still sent unchanged in value_6.
                if (!TextUtils.isEmpty(deepLinkValue)) {
                    if (XinydNetwork.isJson(deepLinkValue)) {
                        try {
                            JSONObject valueJson = new JSONObject(deepLinkValue);
                            sub_type = valueJson.optString("sub_type", "");
                            target_uid = valueJson.optString("player_id", "");
                        } catch (JSONException e) {
                        }
                    }
                } else {
                    deepLinkValue = "";
                    // Without deep_link_value, the whole link is appended to the type, so type 2
                    // becomes "2_" followed by the full URI text.
                    type_1 += "_" + uri.toString();
                }

                String playerID = Constant.currentPlayerID;
                // The player ID falls back to the one stored in a file, then to "-1".
                if (TextUtils.isEmpty(playerID)) {
                    playerID = XinydFileUtils.getPlayerIDFromFile();
                    playerID = TextUtils.isEmpty(playerID) ? "-1" : playerID;
                }
                String uid = Constant.currentUser.getUserID();
                if (TextUtils.isEmpty(uid)) {
                    // This database read runs on the calling thread. If any users are stored, it
                    // also sets Constant.currentUser to the first one as a side effect.
                    ArrayList<XinydUser> allUsers = UserDBManager.getAllUser(Constant.activity);
                    if (allUsers.size() != 0) {
                        Constant.currentUser = allUsers.get(0);
                    }
                    uid = Constant.currentUser.getUserID();
                    uid = TextUtils.isEmpty(uid) ? "-1" : uid;
                }

                HashMap<String, String> params = new HashMap<>();
                params.put("player_id", playerID);
                params.put("uid", uid);
                params.put("value_1", share.toString());
                params.put("value_2", "android");
                params.put("value_3", campaign);
                params.put("value_4", sub_type);
                params.put("value_5", target_uid);
                params.put("value_6", deepLinkValue);
                params.put("value_7", type_1);
                params.put("timestamp", String.valueOf(System.currentTimeMillis()));
                params.put("event_name", "deep_link:open");

                // Only the network call moves off the calling thread. The parameters are gathered
                // first, on the caller's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            XinydNetwork.makeRequest(params, "apis/sdk/record_share_data", new XinydInterface.onRequestListener() {
                                @Override
                                public void onResult(int code, String msg, JSONObject response) {
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Uses startActivity rather than request code 1015, so returning from the chooser never
     * reaches onActivityResult. The chooser title is empty.
     */
    public static void shareTextToOtherApp(String content_text) {
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        share_intent.putExtra(Intent.EXTRA_TEXT, content_text);
        share_intent.setType("text/plain");
        Constant.activity.startActivity(Intent.createChooser(share_intent, ""));
    }

    /**
     * Share image to Instagram's "Add to Story" page using the
     * com.instagram.share.ADD_TO_STORY intent.
     * This opens Instagram directly to share the image, allowing users to add it to their story.
     */
    private static void instagramShare(String imagePath) {
        // An empty path fails at once, without scanning.
        if (TextUtils.isEmpty(imagePath)) {
            if (mListener != null) {
                mListener.onFailed();
                mListener = null;
            }
            return;
        }
        File imageFile = new File(imagePath);
        String[] paths = new String[]{imagePath};
        String[] mimeTypes = new String[]{"image/jpeg"};
        // Registers the file with the media store, so Instagram can receive a content URI. The
        // MIME type is always image/jpeg, whatever the file is. The callback may run off the main
        // thread, so the launch is posted to the UI thread.
        MediaScannerConnection.scanFile(Constant.activity, paths, mimeTypes, (path, uri) -> {
            XinydUtils.logD("instagramShare scanned uri: " + uri);
            Constant.activity.runOnUiThread(() -> {
                try {
                    Intent instagramIntent = new Intent("com.instagram.share.ADD_TO_STORY");
                    instagramIntent.setPackage("com.instagram.android");
                    if (uri != null) {
                        instagramIntent.setDataAndType(uri, "image/jpeg");
                    } else {
                        // Fallback: use FileProvider URI if MediaScannerConnection didn't return a URI
                        Uri fileUri = FileProvider.getUriForFile(Constant.activity, Constant.packageName + ".fileprovider", imageFile);
                        XinydUtils.logD("instagramShare scan failed, use FileProvider uri: " + fileUri);
                        instagramIntent.setDataAndType(fileUri, "image/jpeg");
                        instagramIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The read grant, ClipData and grantUriPermission let Instagram open the
                        // FileProvider URI. getUriForFile needs an authority of packageName +
                        // ".fileprovider" that covers this file, otherwise it throws and the
                        // generic catch reports failure.
                        instagramIntent.setClipData(ClipData.newRawUri("", fileUri));
                        Constant.activity.grantUriPermission("com.instagram.android", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    // Success is reported as soon as Instagram opens, not when a story is posted.
                    Constant.activity.startActivity(instagramIntent);
                    if (mListener != null) {
                        mListener.onSuccessed();
                        mListener = null;
                    }
                } catch (ActivityNotFoundException e) {
                    // Instagram is not installed
                    XinydUtils.logD("instagramShare ActivityNotFoundException: Instagram not installed");
                    if (mListener != null) {
                        mListener.onFailed();
                        mListener = null;
                    }
                } catch (Exception e) {
                    // Any other exception
                    XinydUtils.logD("instagramShare Exception: " + e.getMessage());
                    SDKLog.writeExceptionLog(e);
                    if (mListener != null) {
                        mListener.onFailed();
                        mListener = null;
                    }
                }
            });
        });
    }

    /**
     * Does not touch mListener, but its result code 1015 will still notify whatever listener is
     * currently stored.
     */
    public static void shareImageToOtherApp(String imagePath) {
        try {
            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);
            share_intent.setType("image/*");
            // imagePath is an absolute file path
            File imageFile = new File(imagePath);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Use FileProvider for Android 7.0+
                uri = FileProvider.getUriForFile(Constant.activity, Constant.packageName + ".fileprovider", imageFile);
                share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share_intent.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                uri = Uri.fromFile(imageFile);
                share_intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            Constant.activity.startActivityForResult(Intent.createChooser(share_intent, "Share to"), 1015);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Any result code for request 1015 counts as success, including the user backing out without
     * sharing.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1015){
            if(mListener != null){
                mListener.onSuccessed();
                mListener = null;
            }
        }
    }
}

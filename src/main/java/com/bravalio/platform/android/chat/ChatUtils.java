/*
 * Bridges a chat web page, the Unity game and the Android view tree. Calls toward the page are
 * wrapped as JSON with a method name and URL-encoded params, then run on the UI thread as
 * onAppCallback('...') in chatWebView. Calls toward Unity are JSON with the params nested as an
 * object, sent to the XYDSDK object's ChatCallFunc. openChatView lays the page behind the game
 * view, and showOrHideChatView swaps which of the two is in front, tracked by isChatWebViewFront.
 * constantJson is shared by getConstant, which starts it and asks Unity, and setConstant, which
 * adds Unity's player info and hands the result to the page.
 */
package com.bravalio.platform.android.chat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatUtils {

    /**
     * Target of every page call; nativeCallJS drops calls silently while this is null, and
     * openChatView replaces it.
     */
    public static ChatWebView chatWebView;

    /**
     * The content view's first child, read by openChatView before the web view is inserted at
     * index 0.
     */
    public static FrameLayout gameView;

    /**
     * Built by getConstant or setConstant and sent to the page by setConstant; the playerInfo key
     * is overwritten on each valid answer.
     */
    private static JSONObject constantJson;

    /**
     * False right after openChatView, because the page starts beneath the game view; each
     * showOrHideChatView flips it.
     */
    public static boolean isChatWebViewFront;


    /**
     * 调用聊天系统JS方法
     *
     * @param method
     * @param params
     */
    public static void nativeCallJS(String method, String params) {
        try {
            JSONObject json = new JSONObject();
            json.put("method", method);
            // Uri.encode leaves apostrophes as they are, so they become %27 to keep them from
            // ending the single-quoted string built in nativeCallJS; for example it's becomes
            // it%27s.
            json.put("params", Uri.encode(params, "UTF-8").replaceAll("'", "%27"));
            XinydUtils.logD("call js: " + json.toString());
            nativeCallJS(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the JSON inside single quotes as the argument of the page's onAppCallback, so the text
     * must hold no raw apostrophe; the public overload ensures that for params.
     */
    private static void nativeCallJS(String str) {
        final String jsMethod = "javascript:onAppCallback('" + str + "')"; //方法名和参数
        if (chatWebView != null) {
            // evaluateJavascript has to run on the UI thread, so the call is posted there and this
            // method returns before the script runs.
            Constant.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The script's result is ignored; nothing reports back to the caller.
                    chatWebView.evaluateJavascript(jsMethod, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
                }
            });
        }
    }

    /**
     * 调用unity回调方法
     *
     * @param str
     */
    public static void JSCallUnity(String str) {
        // Passes the page's string to Unity unchanged, unlike nativeCallUnity, which builds the
        // method and params wrapper itself.
        XinydUtils.logD("call unity: " + str);
        UnityPlayer.UnitySendMessage("XYDSDK", "ChatCallFunc", str);
    }

    /**
     * 调用unity回调方法
     *
     * @param method
     * @param param
     */
    private static void nativeCallUnity(String method, JSONObject param) {
        try {
            JSONObject json = new JSONObject();
            json.put("method", method);
            // The params are nested as a JSON object, not encoded as a string as on the page side.
            json.put("params", param);
            XinydUtils.logD("call unity: " + json.toString());
            UnityPlayer.UnitySendMessage("XYDSDK", "ChatCallFunc", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the chat page into a web view laid behind the game's view, which showOrHideChatView
     * then brings forward or back.
     */
    public static void openChatView(final String url) {
        // Views may only be added or removed on the UI thread, so all work is posted there.
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup content = Constant.activity.findViewById(android.R.id.content);
                // Removing and destroying any earlier web view keeps only one in the content view
                // and puts the game view back at index 0 before it is read.
                if (chatWebView != null) {
                    content.removeView(chatWebView);
                    chatWebView.destroy();
                }
                // Assumes the content view's first child is the game's FrameLayout; this must be
                // read before the web view takes index 0.
                gameView = (FrameLayout) content.getChildAt(0);
                chatWebView = new ChatWebView(Constant.activity);
                // Index 0 draws beneath the other children, so the page loads hidden behind the
                // game.
                content.addView(chatWebView, 0, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                isChatWebViewFront = false;
                chatWebView.loadUrl(url);
            }
        });
    }

    /**
     * Swaps the web view and the game view in front; it touches views without posting to the UI
     * thread, so callers must already be on it, as closeChatView is.
     */
    public static void showOrHideChatView(String animType) {
        if (chatWebView != null) {
            // Clears any animation left on the web view before it is moved.
            chatWebView.setAnimation(null);
            if (isChatWebViewFront) {
                isChatWebViewFront = false;
                if (gameView != null) {
                    gameView.bringToFront();
                }
                hideKeyboard();
                try {
                    // animType must be a JSON object; an empty or invalid string fails here, so
                    // the page is not told, yet the views have already been swapped.
                    JSONObject jsonObject = new JSONObject(animType);
                    nativeCallJS("hideChatView", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                isChatWebViewFront = true;
                chatWebView.bringToFront();
                try {
                    JSONObject jsonObject = new JSONObject(animType);
                    nativeCallJS("showChatView", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * unity设置constOption 回调
     *
     * @param str
     */
    public static void setConstant(String str) {
        // the page's constants stay when Unity answers before getConstant or with bad JSON
        if (constantJson == null) {
            // Falls back to the base values so the page still gets gameId, sid, language and
            // homeApi.
            constantJson = baseConstant();
        }
        try {
            // A bad player-info string leaves any earlier playerInfo in place, and the constants
            // are still sent below.
            JSONObject playerInfo = new JSONObject(str);
            constantJson.put("playerInfo", playerInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        nativeCallJS("getConst", constantJson.toString());
    }

    /**
     * sdk设置DefaultEmojiList 介入
     *
     * @param json
     */
    public static void setDefaultEmojiList(String json) {
        try {
            // Each of these wrappers only names the page method; encoding, error handling and the
            // null web view case are all in nativeCallJS.
            nativeCallJS("setDefaultEmojiList", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sdk发送getMessages 介入
     *
     * @param json
     */
    public static void sendBeforeMessages(String json) {
        try {
            // The page method name getMessages differs from this method's name.
            nativeCallJS("getMessages", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sdk发送message 介入
     *
     * @param json
     */
    public static void sendMessagesToChatView(String json) {
        try {
            // Sent to the page as sendMessagesToView.
            nativeCallJS("sendMessagesToView", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sdk设置聊天室 介入
     *
     * @param json
     */
    public static void setChatRoom(String json) {
        try {
            nativeCallJS("setChatRoom", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sdk显示提示 介入
     *
     * @param json
     */
    public static void showTip(String json) {
        try {
            nativeCallJS("showTip", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sdk清空频道 介入
     *
     * @param json
     */
    public static void clearChannel(String json) {
        try {
            nativeCallJS("clearChannel", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * sdk重启聊天界面 介入
     *
     */
    public static void restartChatView() {
        try {
            // An empty params string is sent, since the page call takes no data.
            nativeCallJS("restartChatView", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sdk发送已保存消息 介入
     *
     * @param json
     */
    public static void hadSavedMessages(String json) {
        try {
            // Sent to the page as sendMessagesToWeb, the same name Unity receives from
            // sendMessagesToWeb below.
            nativeCallJS("sendMessagesToWeb", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sdk打开频道 介入
     *
     * @param json
     */
    public static void openChannel(String json) {
        try {
            nativeCallJS("openChannel", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addTextToChatInput(String data) {
        try {
            nativeCallJS("addTextToChatInput", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sdk切换语言 setlanguage
     *
     * @param data
     */
    public static void setLanguage(String data) {
        try {
            nativeCallJS("setLanguage", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sdk 切换置顶频道
     *
     * @param data
     */
    public static void setTopChannels(String data) {
        try {
            nativeCallJS("setTopChannels", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sdk @某人
     *
     * @param data
     */
    public static void atPlayer(String data) {
        try {
            nativeCallJS("atPlayer", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sdk显示输入状态
     *
     * @param data
     */
    public static void onTyping(String data) {
        try {
            nativeCallJS("onTyping", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sdk设置资源内容
     *
     * @param data
     */
    public static void setResources(String data) {
        try {
            nativeCallJS("setResources", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sdk 邮件已读
     *
     * @param data
     */
    public static void mailsBeRead(String data) {
        try {
            nativeCallJS("mailsBeRead", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * unity 调用复制聊天信息
     *
     * @param data
     */
    public static void copyMessage(String data) {
        try {
            nativeCallJS("copyMessage", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用方法来获取截图
     *
     * @param scale 缩放比例
     * @return 截图的PNG数据
     */
    public static byte[] getBitmapOfWebview(float scale) {
        // Captures the whole window's decor view, game and chat together, not only the web view.
        View view = Constant.activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws when the view has zero width or height, for example before
        // the first layout.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap)); // 用来截图
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // The scale applies to both axes: a 1080 by 1920 capture at 0.5 becomes 540 by 960.
        matrix.postScale(scale, scale);
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        bs.toString();
        // 设置图片的质量和格式
        resizeBmp.compress(Bitmap.CompressFormat.PNG, 100, bs);
        return bs.toByteArray();

    }

    /**
     * 键盘状态
     *
     * @param isShow
     * @param keyboardHeight
     */
    public static void setKeyboardStatus(int isShow, int keyboardHeight) {
        try {
            JSONObject data = new JSONObject();
            // isShow is passed on as an int, not a boolean, so the page reads it as a number.
            data.put("isShow", isShow);
            data.put("keyboardHeight", keyboardHeight);
            nativeCallJS("getKeyboardStatus", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /********************************************************************************************************************/
    /*****************************************                         **************************************************/
    /*****************************************聊天网页js调用unity接口区域**************************************************/
    /*****************************************                         **************************************************/
    /********************************************************************************************************************/
    /**
     * 获取web 端系统参数
     */
    public static void getConstant() {
        // Starts a fresh constants object, which drops any earlier playerInfo, then asks Unity
        // with empty params; the page gets nothing until setConstant runs.
        constantJson = baseConstant();
        nativeCallUnity("setConst", new JSONObject());
    }

    /**
     * Fields are put in order, so a failure stops the rest: if currentUser is null, the json holds
     * only gameId, and curLang and homeApi are skipped.
     */
    private static JSONObject baseConstant() {
        JSONObject json = new JSONObject();
        try {
            json.put("gameId", Constant.gameID);
            json.put("sid", Constant.currentUser.getUserSession().getSID());
            json.put("curLang", Constant.language);
            json.put("homeApi", Constant.platformURL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 获取web 端系手机屏幕信息
     */
    public static void getScreenInfo() {
        try {
            JSONObject data = new JSONObject();
            // Throws if no web view has been opened; the exception is caught and nothing is sent.
            data.put("screenWidth", chatWebView.screenWidth);
            nativeCallJS("getScreenInfo", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取之前的消息
     *
     * @param json
     */
    public static void getMessages(String json) {
        try {
            // Each page-to-Unity method below parses the page's string as a JSON object; invalid
            // JSON drops the call after a stack trace.
            nativeCallUnity("sendBeforeMessages", new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送指定消息内容给游戏层面
     *
     * @param json
     */
    public static void sendMessagesToWeb(String json) {
        try {
            // Only JSONException is caught here, so any other exception reaches the caller.
            nativeCallUnity("sendMessagesToWeb", new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新默认表情列表内容
     *
     * @param json
     */
    public static void updateDefaultEmoji(String json) {
        try {
            nativeCallUnity("updateDefaultEmoji", new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新未读状态
     *
     * @param json
     */
    public static void updateUnreadStatus(String json) {
        try {
            nativeCallUnity("updateUnreadStatus", new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换频道信息给游戏
     *
     * @param json
     */
    public static void changeChannel(String json) {
        try {
            nativeCallUnity("changeChannel", new JSONObject(json));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击聊天信息
     *
     * @param json
     */
    public static void onMsgClick(String json) {
        try {
            nativeCallUnity("onMsgClick", new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击聊天头像
     *
     * @param json
     */
    public static void onAvatarClick(String json) {
        try {
            nativeCallUnity("onAvatarClick", new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 频道视图变化通知游戏
     *
     * @param json
     */
    public static void onChannelViewChange(String json) {
        try {
            nativeCallUnity("onChannelViewChange", new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置指定频道为置顶频道
     *
     * @param json
     */
    public static void setTopChannelsCallUnity(String json) {
        try {
            // Unity receives the same method name that setTopChannels sends to the page.
            nativeCallUnity("setTopChannels", new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消指定频道为置顶频道
     *
     * @param json
     */
    public static void cancelTopChannel(String json) {
        try {
            nativeCallUnity("cancelTopChannel", new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 删除频道
     *
     * @param json
     */
    public static void deleteChannel(String json) {
        try {
            nativeCallUnity("deleteChannel", new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * atPlayer
     *
     * @param json
     */
    public static void atPlayerCallUnity(String json) {
        try {
            nativeCallUnity("atPlayer", new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onTyping
     *
     * @param json
     */
    public static void onTypingCallUnity(String json) {
        try {
            nativeCallUnity("onTyping", new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * copyMessage
     *
     * @param json
     */
    public static void copyMessageCallUnity(String json) {
        try {
            nativeCallUnity("copyMessage", new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * reportMessage
     *
     * @param json
     */
    public static void reportMessageCallUnity(String json) {
        try {
            nativeCallUnity("reportMessage", new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void gotoPositionCallUnity(String json) {
        try {
            nativeCallUnity("gotoPosition", new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void closeChatView() {
        // Posts to the UI thread because showOrHideChatView changes views. As that method toggles,
        // this only hides the page when it is in front, and the empty animType means the page is
        // not told.
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showOrHideChatView("");
            }
        });

    }

    /**
     * input_method is the service name of the InputMethodManager; the decor view's token addresses
     * the whole window.
     */
    public static void hideKeyboard() {
        ((InputMethodManager) Constant.activity.getSystemService("input_method"))
                .hideSoftInputFromWindow(Constant.activity.getWindow().getDecorView().getWindowToken(), 0);
    }

}

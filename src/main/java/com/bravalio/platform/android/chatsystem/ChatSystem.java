/*
 * Bridges a Unity game and a native Android chat overlay. Unity sends URI-encoded JSON commands of
 * the form {"method", "params"} to callNative, which decodes them and dispatches by method name to
 * handlers. The handlers update the channel, message, input and status stores, or post EventBus
 * codes for the views to redraw. In the other direction, the *CallUnity helpers pass a method name
 * and a params object to nativeCallUnity, which delivers them to Unity's XYDSDK object and, in dev
 * mode, also to MockEnv. All state is static, and initChatSystem must run first to build and
 * attach mChatMainView, which the show/hide, resize, settings and screenshot calls use directly.
 */
package com.bravalio.platform.android.chatsystem;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystem.model.ChatChannel;
import com.bravalio.platform.android.chatsystem.model.ChatConst;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.model.ChatResources;
import com.bravalio.platform.android.chatsystem.model.channel.CityAnnouncement;
import com.bravalio.platform.android.chatsystem.model.message.ImageMessage;
import com.bravalio.platform.android.chatsystem.model.message.RefMessage;
import com.bravalio.platform.android.chatsystem.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystem.utils.ChatMessageUtils;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.EmojiConfig;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventCode;
import com.bravalio.platform.android.chatsystem.utils.KeyboardHeightProvider;
import com.bravalio.platform.android.chatsystem.utils.MockEnv.MockEnv;
import com.bravalio.platform.android.chatsystem.viewmodel.ListViewViewModel;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.utils.KeyboardHeightUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the class acts as one process-wide facade rather than something
 * callers instantiate.
 */
public class ChatSystem {
    /**
     * Created and attached by initChatSystem and null until then; showOrHideChatView does nothing
     * and isShown() reports false while it is null.
     */
    public static ChatMainView mChatMainView;
    public static byte[] screenShotArr;

    /**
     * Written only on a hide, where it is true when the hide came from a close; showing the view
     * resets it to false.
     */
    private static boolean closed;
    /**
     * Toggled on every show/hide on the UI thread; initChatSystem resets it to false whenever it
     * builds a new view.
     */
    public static boolean isShown;
    /**
     * When true, every message sent to Unity is also passed to MockEnv, and clearAndInit re-runs
     * initView.
     */
    private static boolean devMode;
    /**
     * Built at most once by initKeyboardListener, on the older keyboard path.
     */
    private static KeyboardHeightProvider keyboardHeightProvider;
    public static String VERSION_CODE = "1.250912.1";
    /**
     * A single shared cache, so read receipts from every channel go through the same batch.
     */
    private static ReadStatusCache readStatusCache = new ReadStatusCache();
    /**
     * Batches chat ids marked read in one channel and sends them to Unity as one updateReadStatus
     * call. Example: addChatId(5, 100) then addChatId(5, 101) leave channel 5 with [100, 101]
     * pending; a later addChatId(7, 200) first sends {"channel_id":5,"chat_ids":[100,101]}, then
     * holds [200] for channel 7.
     */
    private static class ReadStatusCache {
        /**
         * -1 marks an empty cache; clear() returns to it, and the first add after that only
         * records its channel without flushing.
         */
        private int channelId = -1;
        private ArrayList<Long> chatIds = new ArrayList<>();
        /**
         * Each add hands this a flush task; pending ids stay cached until that task runs or the
         * channel changes.
         */
        private ChatSystemUtils.Debounce debounce = new ChatSystemUtils.Debounce(300);

        public void setChannelId(int channelId) {
            // A switch to a different channel flushes at once, so ids from two channels never
            // share one payload; the debounced task is cleared before the immediate send.
            if(this.channelId != -1 && this.channelId != channelId) {
                // 获取新的chanelId,发送缓存的chatIds
                debounce.clear();
                nativeCallUnity("updateReadStatus", getParams());
                clear();
            }
            this.channelId = channelId;
        }

        /**
         * Appends one id after settling the channel, then reschedules the flush, which sends
         * whatever has gathered by then and empties the cache. Duplicate ids are kept as they are.
         */
        public void addChatId(int channelId, long chatId) {
            setChannelId(channelId);
            chatIds.add(chatId);
            debounce.attempt(new Runnable() {
                @Override
                public void run() {
                    nativeCallUnity("updateReadStatus", getParams());
                    clear();
                }
            });
        }

        /**
         * Same flow as addChatId but appends a whole list; an empty list still schedules a flush.
         */
        public void addChatIds(int channelId, ArrayList<Long> chatIds) {
            setChannelId(channelId);
            this.chatIds.addAll(chatIds);
            debounce.attempt(new Runnable() {
                @Override
                public void run() {
                    nativeCallUnity("updateReadStatus", getParams());
                    clear();
                }
            });
        }

        /**
         * Resets both the channel and the ids, so the next add starts a fresh batch.
         */
        public void clear() {
            this.channelId = -1;
            this.chatIds.clear();
        }

        /**
         * Builds {"channel_id": id, "chat_ids": [...]} from the current cache; if a put fails, the
         * object is returned with whatever was already set.
         */
        public JSONObject getParams() {
            JSONObject params = new JSONObject();
            try {
                params.put("channel_id", channelId);
                JSONArray chatIds = new JSONArray(this.chatIds);
                params.put("chat_ids", chatIds);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return params;
        }
    }
    // 初始化聊天系统
    public static void initChatSystem(Activity activity, int width, int height, int top) {
        ChatSystemUtils.log("ChatSystem Version: " + VERSION_CODE);
        XinydUtils.logD("initChatSystem height: " + height + ", marginsTop: " + top);
        // 初始化对象
        EventBus.getDefault().clear();
        ListViewViewModel.clear();
        // The width is stored for other chat code; the height and top go to ChatViewManager below.
        ChatSystemUtils.viewWidth = width;
        // The first call (or one from a new game activity) attaches the chat over the game's
        // content, hidden until shown.
        ChatSystemUtils.setSystemActivity(activity);
        // The context check means a repeat call from the same activity reuses the view and keeps
        // isShown as it was.
        if(mChatMainView == null || mChatMainView.getContext() != activity) {
            isShown = false;
            mChatMainView = new ChatMainView(activity);
            mChatMainView.setVisibility(View.INVISIBLE);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(mChatMainView);
        }
        if(mChatMainView != null) {
            // initView runs on every call, including on a reused view.
            mChatMainView.initView();
        }
        ChatViewManager.setHeight(height);
        ChatViewManager.setTop(top);
        // 设置聊天主view的样式
        FrameLayout.LayoutParams config = new FrameLayout.LayoutParams(width, height);
        config.setMargins(0, top, 0, 0);
        config.gravity = Gravity.CENTER_HORIZONTAL;
        mChatMainView.setLayoutParams(config);
        // The panel gets a dark gray background.
        mChatMainView.setBackgroundColor(Color.rgb(32, 32, 32));

        // 初始化图片预览器
        ChatImagePreviewer.init(activity);
        // 初始化相册获取
        ChatContentSelector.init(activity);
    }

    /**
     * Same as showOrHideChatView(false), so a hide keeps unread tags and a show does not jump to
     * the bottom.
     */
    public static void showOrHideChatView() {
        showOrHideChatView(false);
    }

    /**
     * Toggles rather than setting a state, so two calls in a row undo each other. The work runs on
     * the game activity's UI thread, and with no view yet nothing changes. The closed argument
     * shadows the static field, which is why the field is written through ChatSystem.closed.
     */
    public static void showOrHideChatView(boolean closed) {
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChatSystemUtils.log("show or hide " + isShown);
                if(mChatMainView != null) {
                    if (!isShown) { // 显示聊天界面
                        ChatSystem.closed = false;
                        mChatMainView.setVisibility(View.VISIBLE);
                        // The list is refreshed each time the panel appears, and when closed is
                        // passed it is also scrolled to the latest message.
                        EventBus.getDefault().postMessage(EventCode.UPDATE_MESSAGE_LIST, null);
                        if(closed) {
                            EventBus.getDefault().postMessage(EventCode.SCROLL_TO_BOTTOM, null);
                        }
                    } else {        // 隐藏聊天界面
                        mChatMainView.setVisibility(View.INVISIBLE);
                        // The draft is saved on every hide, before the input is hidden below.
                        EventBus.getDefault().postMessage(EventCode.SAVE_EDIT_DRAFT, null);
                        if(closed) {
                            // 关闭聊天 --> 清除所有未读标志
                            ChatSystemStatus.clearCurrentUnreadTag();
                        }
                        ChatSystem.closed = closed;
                        ChatViewManager.hideInput();
                    }
                    isShown = !isShown;
                }
            }
        });
    }

    /**
     * True only when the view exists and the last toggle showed it. Because the toggle runs via
     * runOnUiThread, a call from another thread right after showOrHideChatView may still see the
     * old value.
     */
    public static boolean isShown() {
        return mChatMainView != null && isShown;
    }

    /**
     * Reports whether the last hide was a close; any later show resets it.
     */
    public static boolean isClosed() {
        return closed;
    }

    // 统一调用Native方法的入口
    public static void callNative(String params) {
        String method;
        // The payload arrives URI-encoded, so decoding turns sequences such as %22 back into JSON
        // characters before parsing.
        params = Uri.decode(params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            // A missing method becomes the empty string, which matches no case and is ignored, as
            // is any unknown name.
            method = jsonObject.optString("method", "");
            // optJSONObject yields null when params is absent or not an object; a handler that
            // then reads it throws, and the catch below reports that.
            JSONObject extra = jsonObject.optJSONObject("params");
            XinydUtils.logD("callNative method: " + method + ", params: " + extra);
            // Each case hands the params object to the handler of the same name; clearAndInit,
            // showChatSettingView and hideChatSettingView take none.
            switch (method) {
                case "setChatConst":
                    setChatConst(extra);
                    break;
                case "setChatResources":
                    setChatResources(extra);
                    break;
                case "setChannels":
                    setChannels(extra);
                    break;
                case "pushMessages":
                    pushMessages(extra);
                    break;
                case "pushAllMessages":
                    pushAllMessages(extra);
                    break;
                case "sendMessage":
                    sendMessage(extra);
                    break;
                case "pullMessages":
                    pullMessages(extra);
                    break;
                case "clearMessages":
                    clearMessages(extra);
                    break;
                case "changeChannel":
                    changeChannel(extra);
                    break;
                case "setChatInput":
                    setChatInput(extra);
                    break;
                case "addInputText":
                    addInputText(extra);
                    break;
                case "messageReach":
                    messageReach(extra);
                    break;
                case "atPlayer":
                    atPlayer(extra);
                    break;
                case "showChannelView":
                    showChannelView(extra);
                    break;
                case "hideChannelView":
                    hideChannelView(extra);
                    break;
                case "getTranslation":
                    getTranslation(extra);
                    break;
                case "onTyping":
                    onTyping(extra);
                    break;
                case "deleteChannel":
                    deleteChannel(extra);
                    break;
                case "setDefaultEmojis":
                    setDefaultEmojis(extra);
                    break;
                case "openRedPacket":
                    openRedPacket(extra);
                    break;
                case "showTipView":
                    showTipView(extra);
                    break;
                case "updateAllUnreadInfos":
                    updateAllUnreadInfos(extra);
                    break;
                case "updateUnreadInfo":
                    updateUnreadInfo(extra);
                    break;
                case "showOrHideTranslation":
                    showOrHideTranslation(extra);
                    break;
                case "clearAndInit":
                    clearAndInit();
                    break;
                case "watchShareSend":
                    watchShareSend(extra);
                    break;
                case "setResponseTip":
                    setResponseTip(extra);
                    break;
                case "setChatTabs":
                    setChatTabs(extra);
                    break;
                case "checkIfSend":
                    checkIfSend(extra);
                    break;
                case "onScreenResize":
                    onScreenResize(extra);
                    break;
                case "setRedPacketTip":
                    setRedPacketTip(extra);
                    break;
                case "setMutedChannels":
                    setMutedChannels(extra);
                    break;
                case "setChannelTag":
                    setChannelTag(extra);
                    break;
                case "showChatSettingView":
                    showChatSettingView();
                    break;
                case "hideChatSettingView":
                    hideChatSettingView();
                    break;
                case "setFontSizeLevel":
                    setFontSizeLevel(extra);
                    break;
                case "showChannelLoadingView":
                    showChannelLoadingView(extra);
                    break;
                case "setCityAnnouncement":
                    setCityAnnouncement(extra);
                    break;
                case "setCityAnnouncementTranslation":
                    setCityAnnouncementTranslation(extra);
                    break;
                case "updateMsgLikeNum":
                    updateMsgLikeNum(extra);
                    break;
            }
        } catch (Exception e) {
            // Bad JSON, or an exception escaping a handler, is written to the file log and sent
            // back to Unity as an errorLog call with the stack trace. Handlers that catch their
            // own exceptions never reach here.
            ChatSystemUtils.log("Invalid Chat Method！---> " + params);
            SDKLog.writeTOFileLog(e, "SDK_CRASH_LOG");
            errorLogCallUnity(Log.getStackTraceString(e));
        }
    }

    /**
     * A missing font_size_level reads as 0 and is still stored; the whole params object is then
     * posted with CHANGE_FONT_SIZE.
     */
    public static void setFontSizeLevel(JSONObject args) {
        try {
            int fontSizeLevel = args.optInt("font_size_level");
            ChatConst.setFontSizeLevel(fontSizeLevel);
            EventBus.getDefault().postMessage(EventCode.CHANGE_FONT_SIZE, args);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    public static void showChannelLoadingView(JSONObject args) {
        try {
            // The params are forwarded unchanged, and what they mean is left to the event's
            // subscribers.
            EventBus.getDefault().postMessage(EventCode.SHOW_CHANNEL_LOADING_VIEW, args);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Stores a parsed announcement on the named channel and redraws only when that channel is
     * current. A missing channel_id, an unknown channel or a failed parse ends the call with no
     * change.
     */
    public static void setCityAnnouncement(JSONObject args) {
        try {
            int channelId = args.optInt("channel_id", -1);
            if(channelId == -1) {
                return;
            }
            ChatChannel chatChannel = ChatChannelUtils.getChatChannel(channelId);
            if (chatChannel == null) {
                return;
            }
            // parseFromJSON reads from the same top-level params that carry channel_id.
            CityAnnouncement cityAnnouncement = CityAnnouncement.parseFromJSON(args);
            if(cityAnnouncement == null) {
                return;
            }
            // The announcement is kept even for a channel that is not current, so it is in place
            // if that channel later becomes current.
            chatChannel.setCityAnnouncement(cityAnnouncement);
            // 如果是当前频道，需要更新城市公告
            if(channelId == ChatChannelUtils.getCurChannel().getChannelId()) {
                EventBus.getDefault().postMessage(EventCode.SHOW_CITY_ANNOUNCEMENT, args);
            }
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Attaches a translation to an announcement already stored by setCityAnnouncement; an empty
     * translation or no stored announcement leaves things unchanged. Any exception ends the call
     * with nothing logged.
     */
    public static void setCityAnnouncementTranslation(JSONObject args) {
        try {
            int channelId = args.optInt("channel_id", -1);
            if(channelId == -1) {
                return;
            }
            String translation = args.optString("translation", "");
            if(TextUtils.isEmpty(translation)) {
                return;
            }
            ChatChannel chatChannel = ChatChannelUtils.getChatChannel(channelId);
            CityAnnouncement cityAnnouncement = chatChannel.getCityAnnouncement();
            if(cityAnnouncement == null) {
                return;
            }
            cityAnnouncement.setTranslation(translation);
            // 如果是当前频道，需要更新城市公告翻译
            if(channelId == ChatChannelUtils.getCurChannel().getChannelId()) {
                EventBus.getDefault().postMessage(EventCode.SHOW_CITY_ANNOUNCEMENT_TRANSLATION, null);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Applies like data to stored messages one msg_list entry at a time. An entry without a
     * channel, chat_id or matching stored message is skipped, and the remaining entries still run.
     */
    public static void updateMsgLikeNum(JSONObject args) {
        try {
            JSONArray arr = args.optJSONArray("msg_list");
            if(arr == null || arr.length() == 0) {
                return;
            }
            for(int i = 0; i < arr.length(); i++) {
                // An entry that is not an object makes getJSONObject throw, so the empty catch
                // stops the loop there and leaves earlier entries applied.
                JSONObject json = arr.getJSONObject(i);
                if(json == null || json.length() == 0) {
                    continue;
                }
                int channelId = json.optInt("channel_id", -1);
                if(channelId == -1) {
                    continue;
                }
                ChatChannel chatChannel = ChatChannelUtils.getChatChannel(channelId);
                if (chatChannel == null) {
                    continue;
                }
                // -1 marks a missing chat_id.
                long chatId = json.optLong("chat_id", -1);
                if (chatId == -1) {
                    continue;
                }
                ChatMessage chatMessage = chatChannel.getChatMessageFromId(chatId);
                if (chatMessage == null) {
                    continue;
                }
                int likeNum = json.optInt("like_num", 0);
                int dislikeNum = json.optInt("dislike_num", 0);
                // is_like is always overwritten and defaults to 0. A missing like_num or
                // dislike_num leaves the stored count unchanged; a sent 0 is stored.
                int isLike = json.optInt("is_like", 0);
                chatMessage.setIsLike(isLike);
                if(json.has("like_num")) {
                    chatMessage.setLikeNum(likeNum);
                }
                if(json.has("dislike_num")) {
                    chatMessage.setDislikeNum(dislikeNum);
                }
                
                // 消息刷新
                ChatChannel curChannel = ChatChannelUtils.getCurChannel();
                // Only messages in the channel on screen are redrawn; the current channel is read
                // again for each entry.
                if(curChannel != null && channelId == curChannel.getChannelId()) {
                    ChatMessageUtils.updateSingleMessage(chatMessage);
                }
            }
        } catch (Exception e) {

        }
    }

    // 调用Unity方法，将参数封装
    public static void nativeCallUnity(String method, JSONObject extra) {
        try {
            // Every call to Unity uses the envelope {"method": method, "params": extra}. A null
            // extra makes org.json drop the params key.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("method", method);
            jsonObject.put("params", extra);
            XinydUtils.logD("call unity: " + jsonObject.toString());
            // UnitySendMessage delivers the string to the ChatCallFunc method of the XYDSDK object
            // on the Unity side; no reply comes back through this call.
            UnityPlayer.UnitySendMessage("XYDSDK", "ChatCallFunc", jsonObject.toString());
            if (devMode) {
                MockEnv.getDefault().callServer(jsonObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns on mirroring of each Unity call to MockEnv, and makes clearAndInit rebuild the view
     * contents.
     */
    public static void setDevMode(boolean dev) {
        devMode = dev;
    }

    /**
     * Once initKeyboardListener(1) sets it, it stays true; a later call with another value does
     * not turn it off.
     */
    private static  boolean useNewKeyboardApi = false;

    /**
     * Kept so the API 30 listener is registered only once across repeated init calls.
     */
    private static KeyboardHeightUtils.OnKeyboardChangedListener onKeyboardChangedListener;
    /**
     * Chooses between two keyboard trackers. The listener path needs val 1 (now or earlier) and
     * Android 11 (API 30) or later. Otherwise a KeyboardHeightProvider is built over whatever
     * mChatMainView holds at that moment.
     */
    public static void initKeyboardListener(int val) {
        // 根据参数，控制是否用android30api监听软键盘
        if(val == 1) {
            useNewKeyboardApi = true;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && useNewKeyboardApi) {
            ChatSystemUtils.log("use new keyboard api");
            if(onKeyboardChangedListener == null) {
                onKeyboardChangedListener = new KeyboardHeightUtils.OnKeyboardChangedListener() {
                    @Override
                    public void onKeyboardHeightChanged(int keyboardHeight, int screenHeight, boolean isOpen) {
                        // A height of 0 means the keyboard is closed, so the stored height is
                        // reset and the chat layout restored.
                        if(keyboardHeight == 0) {
                            ChatSystemStatus.setKeyboardHeight(0);
                            ChatViewManager.onKeyboardHide();
                            EventBus.getDefault().postMessage(EventCode.CHANGE_KEYBOARD, null);
                        } else {
                            XinydUtils.logE("chat system onKeyboardOpen -> " + keyboardHeight);
                            // An open keyboard hides the emoji panel first, then the layout is
                            // resized. Both branches store the height before posting
                            // CHANGE_KEYBOARD, so subscribers read the new value.
                            ChatSystemStatus.hideEmojiView();
                            ChatSystemStatus.setKeyboardHeight(keyboardHeight);
                            ChatViewManager.setVisibleHeightApi30(keyboardHeight);
                            EventBus.getDefault().postMessage(EventCode.CHANGE_KEYBOARD, null);
                        }
                    }
                };
                KeyboardHeightUtils.addKeyboardListener(onKeyboardChangedListener);
            }
        } else {
            ChatSystemUtils.log("use old keyboard api");
            // Built once, and later calls reuse this first provider even from a new activity.
            if(keyboardHeightProvider == null) {
                keyboardHeightProvider = new KeyboardHeightProvider(Constant.activity, Constant.activity.getWindowManager(), mChatMainView, null);
            }
        }
    }

    /**
     * These pass-throughs, down to getTranslation, each hand the params to the class that owns
     * that data.
     */
    public static void setChatConst(JSONObject extra) {
        ChatConst.setChatConst(extra);
    }

    public static void setChatResources(JSONObject extra) {
        ChatResources.setChatResources(extra);
    }

    public static void setChatTabs(JSONObject extra) {
        ChatTabManager.setChatTabs(extra);
    }

    public static void setChannels(JSONObject extra) {
        ChatChannelUtils.setChannels(extra);
    }

    public static void pushAllMessages(JSONObject extra) {
        ChatMessageUtils.pushAllMessages(extra);
    }

    public static void pushMessages(JSONObject extra) {
        ChatMessageUtils.pushMessages(extra);
    }

    public static void sendMessage(JSONObject extra) {
        XinydUtils.logD("sendMessage: " + extra);
        ChatMessageUtils.sendMessage(extra);
    }

    public static void pullMessages(JSONObject extra) {
        ChatMessageUtils.pullMessages(extra);
    }

    public static void clearMessages(JSONObject extra) {
        ChatMessageUtils.clearMessages(extra);
    }

    public static void messageReach(JSONObject extra) {
        ChatMessageUtils.messageReach(extra);
    }

    public static void getTranslation(JSONObject extra) {
        ChatMessageUtils.getTranslation(extra);
    }

    /**
     * Applies each object in status_list in order; a missing list, or entries that are not
     * objects, are skipped without error.
     */
    public static void setChatInput(JSONObject extra) {
        JSONArray objArray = extra.optJSONArray("status_list");
        if(objArray != null) {
            for(int i = 0; i < objArray.length(); i++) {
                JSONObject object = objArray.optJSONObject(i);
                if(object != null) {
                    ChatInputManager.setChatInput(object);
                }
            }
        }
    }

    public static void addInputText(JSONObject extra) {
        // The params go unchanged to the input view; atPlayer below uses the same event with is_at
        // set.
        EventBus.getDefault().postMessage(EventCode.ADD_INPUT_TEXT, extra);
    }

    /**
     * active 1, also the default, switches the current channel; any other value goes to
     * changePrivateChannel instead. A missing channel_id arrives as -2.
     */
    public static void changeChannel(JSONObject extra) {
        int channelId = extra.optInt("channel_id", -2);
        int active = extra.optInt("active", 1);
        if(active == 1) {
            ChatSystemStatus.changeCurChannel(channelId);
        } else {
            ChatSystemStatus.changePrivateChannel(channelId);
        }
    }

    /**
     * Records the name with ChatSystemStatus, then inserts it into the input with is_at true; a
     * missing name inserts an empty string.
     */
    public static void atPlayer(JSONObject extra) {
        String name = extra.optString("name", "");
        ChatSystemStatus.atPlayer(name);
        try {
            JSONObject params = new JSONObject();
            params.put("text", name);
            params.put("is_at", true);
            EventBus.getDefault().postMessage(EventCode.ADD_INPUT_TEXT, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void showChannelView(JSONObject extra) {
        ChatSystemStatus.showChannelView();
    }

    public static void hideChannelView(JSONObject extra) {
        ChatSystemStatus.hideChannelView();
    }

    public static void onTyping(JSONObject extra) {
        // A missing channel_id is passed on as -2.
        int channelId = extra.optInt("channel_id", -2);
        ChatSystemStatus.setTypingChannelId(channelId);
    }

    public static void deleteChannel(JSONObject extra) {
        int channelId = extra.optInt("channel_id", -2);
        ChatChannelUtils.removeChannel(channelId);
    }

    /**
     * Marks a red packet as clicked only when the message exists, is of type RED_PACKET and
     * carries packet data. The refresh depends only on the ids, so it is posted whenever
     * channel_id is current, even if nothing was marked.
     */
    public static void openRedPacket(JSONObject extra) {
        int channelId = extra.optInt("channel_id", -2);
        long chatId = extra.optLong("chat_id", -1);
        ChatChannel channel = ChatChannelUtils.getChatChannel(channelId);
        if(channel != null) {
            ChatMessage chatMessage = channel.getChatMessageFromId(chatId);
            if(chatMessage != null && chatMessage.getChatType() == ChatMessage.RED_PACKET && chatMessage.getRedPacket() != null) {
                chatMessage.getRedPacket().setIsClicked(1);
            }
        }
        // 刷新消息列表
        if(ChatSystemStatus.getCurChannelId() == channelId) {
            EventBus.getDefault().postMessage(EventCode.UPDATE_MESSAGE_LIST, null);
        }
    }

    public static void setDefaultEmojis(JSONObject extra) {
        EmojiConfig.setDefaultEmojis(extra);
    }

    public static void updateUnreadInfo(JSONObject extra) {
        ChatChannelUtils.updateUnreadInfo(extra);
    }

    public static void updateAllUnreadInfos(JSONObject extra) {
        ChatChannelUtils.updateAllUnreadInfos(extra);
    }

    public static void showOrHideTranslation(JSONObject extra) {
        // if_show defaults to 1, so an absent field shows translations.
        boolean showTranslation = extra.optInt("if_show", 1) == 1;
        ChatSystemStatus.showOrHideTranslation(showTranslation);
    }

    /**
     * Resets every chat store, then clears the event bus. Only dev mode re-runs initView;
     * otherwise the view is left as it is.
     */
    public static void clearAndInit() {
        ChatSystemStatus.clear();
        ChatChannelUtils.clear();
        EmojiConfig.clear();
        ChatMessageUtils.clear();
        ChatInputManager.clear();
        ChatTabManager.clear();
        EventBus.getDefault().clear();
        if(devMode) {
            mChatMainView.initView();
        }
    }

    public static void watchShareSend(JSONObject extra) {
        int channelId = extra.optInt("channel_id", -1);
        String text = extra.optString("text", "");
        // can_input 1 sets the controller flag; an absent field or any other value clears it.
        boolean showController = extra.optInt("can_input", 0) == 1;
        ChatSystemStatus.setWatchShareSend(channelId, text, showController);
    }

    /**
     * Both fields default to empty strings, so a missing icon or tip clears the stored one.
     * UPDATE_RESPONSE_TIP is posted even when the channel is unknown.
     */
    public static void setResponseTip(JSONObject extra) {
        int channelId = extra.optInt("channel_id", -1);
        ChatChannel channel = ChatChannelUtils.getChatChannel(channelId);
        if(channel != null) {
            String responseIcon = extra.optString("icon", "");
            String responseTip = extra.optString("tip", "");
            channel.setResponseIcon(responseIcon);
            channel.setResponseTip(responseTip);
        }
        EventBus.getDefault().postMessage(EventCode.UPDATE_RESPONSE_TIP, null);
    }

    /**
     * Only if_send 1 sends the channel's waiting paid message and clears the input; 0, a missing
     * value or an unknown channel does nothing.
     */
    public static void checkIfSend(JSONObject extra) {
        int channelId = extra.optInt("channel_id", -1);
        ChatChannel channel = ChatChannelUtils.getChatChannel(channelId);
        if(channel != null) {
            int ifSend = extra.optInt("if_send", 0);
            if(ifSend == 1) {
                channel.sendWaitPayMessage();
                ChatInputManager.clearInput();
            }
        }
    }

    /**
     * Zero, negative or missing heights are ignored. The panel's layout changes only when
     * ChatViewManager then reports the same height that was requested.
     */
    public static void onScreenResize(JSONObject extra) {
        int height = extra.optInt("height", 0);
        ChatSystemUtils.log("On Screen Resize: " + height);
        if(height > 0) {
            ChatViewManager.setHeight(height);
            if(ChatViewManager.getHeight() == height) {
                mChatMainView.getLayoutParams().height = height;
                mChatMainView.requestLayout();
            }
        }
    }

    /**
     * if_show 1 stores the icon and any other value stores null; an unknown channel gets no update
     * and no event.
     */
    public static void setRedPacketTip(JSONObject extra) {
        int channelId = extra.optInt("channel_id", -1);
        int ifShow = extra.optInt("if_show", 0);
        String icon = extra.optString("icon", "");
        ChatChannel channel = ChatChannelUtils.getChatChannel(channelId);
        if(channel != null) {
            channel.setRedPacketTipIcon(ifShow == 1? icon: null);
            // 刷新列表
            EventBus.getDefault().postMessage(EventCode.UPDATE_RED_PACKET_TIP, null);
        }
    }

    /**
     * Applies muted per entry, defaulting to 0. Unknown channels and non-object entries are
     * skipped, and no refresh event is posted.
     */
    public static void setMutedChannels(JSONObject extra) {
        JSONArray channels = extra.optJSONArray("channels");
        if(channels == null || channels.length() <= 0) {
            return;
        }
        for(int i = 0; i < channels.length(); i++) {
            JSONObject ChannelInfo = channels.optJSONObject(i);
            if(ChannelInfo != null) {
                int channelId = ChannelInfo.optInt("channel_id", -1);
                int muted = ChannelInfo.optInt("muted", 0);
                ChatChannel channel = ChatChannelUtils.getChatChannel(channelId);
                if(channel != null) {
                    channel.setMuted(muted);
                }
            }
        }
    }

    /**
     * optInt is used without defaults, so a missing channel_id targets channel 0 and a missing
     * flag hides the tag; missing content is stored as an empty string. The whole params object is
     * posted only when the channel is current.
     */
    private static void setChannelTag(JSONObject extra) {
        int channelId = extra.optInt("channel_id");
        int intData = extra.optInt("show_channel_tag");
        String strData = extra.optString("channel_tag_content");
        ChatChannel channel = ChatChannelUtils.getChatChannel(channelId);
        if(channel != null) {
            channel.setShowChannelTag(intData == 1);
            channel.setChannelTagContent(strData);
            // 如果是当前频道,刷新ui
            ChatChannel curChannel = ChatChannelUtils.getCurChannel();
            if(curChannel != null && curChannel.getChannelId() == channelId) {
                EventBus.getDefault().postMessage(EventCode.SET_CHANNEL_TAG, extra);
            }
        }
    }

    public static void showChatSettingView() {
        // Requires initChatSystem to have run, because mChatMainView is used without a null check.
        mChatMainView.showChatSettingView();
    }

    public static void hideChatSettingView() {
        mChatMainView.hideChatSettingView();
    }


    //  Call Unity Methods
    public static void sendMessageCallUnity(ChatMessage message, String key) {
        // The key is passed in rather than read from the message; ref_chat_id is added only when
        // the message carries a RefMessage.
        JSONObject extra = new JSONObject();
        try {
            extra.put("channel_id", message.getChannelId());
            extra.put("key", key);
            extra.put("content", message.getCommonContent());
            RefMessage refMessage = message.getRefMessage();
            if(refMessage != null) {
                extra.put("ref_chat_id", refMessage.getRefChatId());
            }
            nativeCallUnity("sendMessage", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the is_like value already stored on the message.
     */
    public static void likeMessageCallUnity(ChatMessage message) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("channel_id", message.getChannelId());
            extra.put("chat_id", message.getChatId());
            extra.put("is_like", message.getIsLike());
            nativeCallUnity("likeMessage", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without image data; otherwise it sends the image's local url with its stored
     * width and height.
     */
    public static void sendImageCallUnity(ChatMessage message) {
        if(message == null || message.getImageMessage() == null) {
            return;
        }
        try {
            JSONObject extra = new JSONObject();
            ImageMessage imageMessage = message.getImageMessage();
            extra.put("channel_id", message.getChannelId());
            extra.put("key", message.getKey());
            extra.put("image_uri", imageMessage.getLocalUrl());
            extra.put("width", imageMessage.getWidth());
            extra.put("height", imageMessage.getHeight());
            nativeCallUnity("sendImage", extra);
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Takes plain values instead of a message, so the caller supplies the key and content.
     */
    public static void resendMessageCallUnity(int channelId, String key, String content) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("channel_id", channelId);
            extra.put("key", key);
            extra.put("content", content);
            nativeCallUnity("resendMessage", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload as sendImageCallUnity; only the Unity method name differs.
     */
    public static void resendImageCallUnity(ChatMessage message) {
        if(message == null || message.getImageMessage() == null) {
            return;
        }
        try {
            JSONObject extra = new JSONObject();
            ImageMessage imageMessage = message.getImageMessage();
            extra.put("channel_id", message.getChannelId());
            extra.put("key", message.getKey());
            extra.put("image_uri", imageMessage.getLocalUrl());
            extra.put("width", imageMessage.getWidth());
            extra.put("height", imageMessage.getHeight());
            nativeCallUnity("resendImage", extra);
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    public static void pullMessagesCallUnity(int channelId) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("channel_id", channelId);
            nativeCallUnity("pullMessages", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void changeChannelCallUnity(int channelId) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("channel_id", channelId);
            nativeCallUnity("changeChannel", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * text is used as the Unity method name, so one helper serves whichever action the caller
     * names.
     */
    public static void reportOrGoToMessageCallUnity(String text, int channelId, long chatId) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("channel_id", channelId);
            extra.put("chat_id", chatId);
            nativeCallUnity(text, extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Messages that fail testValidMessage send nothing; long_press tells Unity which gesture
     * fired.
     */
    public static void onAvatarClickCallUnity(ChatMessage message, boolean isLongPress) {
        if(!ChatMessageUtils.testValidMessage(message)) {
            return;
        }
        JSONObject extra = new JSONObject();
        try {
            extra.put("channel_id", message.getChannelId());
            extra.put("chat_id", message.getChatId());
            extra.put("long_press", isLongPress);
            nativeCallUnity("onAvatarClick", extra);
            ChatSystemUtils.log("Call Unity onAvatarClick" + extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a null message is filtered here, while the avatar and translation helpers gate on
     * testValidMessage.
     */
    public static void onMsgClickCallUnity(ChatMessage message) {
        if(message == null) {
            return;
        }
        JSONObject extra = new JSONObject();
        try {
            extra.put("channel_id", message.getChannelId());
            extra.put("chat_id", message.getChatId());
            extra.put("key", message.getKey());
            nativeCallUnity("onMsgClick", extra);
            ChatSystemUtils.log("Call Unity onMsgClick" + extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onUrlClickCallUnity(String url, String des, int channelId, long chatId, boolean isNormal) {
        try {
            JSONObject extra = new JSONObject();
            // A url starting with @ is sent as a mention, with the rest trimmed as at_name, so "@
            // Alice " gives "Alice". Anything else goes as form_url with des and is_normal set to
            // 1 or 0.
            if (url.startsWith("@")) {
                // 处理@
                extra.put("at_name", url.substring(1).trim());
                extra.put("channel_id", channelId);
                extra.put("chat_id", chatId);
                nativeCallUnity("onMsgClickWithAt", extra);
            } else {
                // 处理url
                extra.put("form_url", url);
                extra.put("des", des);
                extra.put("channel_id", channelId);
                extra.put("chat_id", chatId);
                extra.put("is_normal", isNormal? 1: 0);
                nativeCallUnity("onMsgClickWithURL", extra);
            }
            ChatSystemUtils.log("Call Unity onMsgClickWithURL" + extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void atPlayerCallUnity() {
        JSONObject extra = new JSONObject();
        try {
            // Only the current channel id is sent; the name to insert comes back later through the
            // atPlayer command.
            extra.put("channel_id", ChatSystemStatus.getCurChannelId());
            nativeCallUnity("atPlayer", extra);
            ChatSystemUtils.log("Call Unity atPlayer" + extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * is_open is sent as a JSON boolean.
     */
    public static void onChannelViewChangeCallUnity(boolean isOpen) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("is_open", isOpen);
            nativeCallUnity("onChannelViewChange", extra);
            ChatSystemUtils.log("Call Unity onChannelViewChange" + extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * is_open is sent as a JSON boolean, as in onChannelViewChangeCallUnity.
     */
    public static void onSettingViewChangeCallUnity(boolean isOpen) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("is_open", isOpen);
            nativeCallUnity("onSettingViewChange", extra);
            ChatSystemUtils.log("Call Unity onSettingViewChange" + extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void getTranslationCallUnity(ChatMessage message) {
        // Uses the same validity gate as onAvatarClickCallUnity.
        if(!ChatMessageUtils.testValidMessage(message)) {
            return;
        }
        JSONObject extra = new JSONObject();
        try {
            extra.put("channel_id", message.getChannelId());
            extra.put("chat_id", message.getChatId());
            nativeCallUnity("getTranslation", extra);
            ChatSystemUtils.log("Call Unity getTranslation" + extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The drawing cache is enabled and left enabled after capture. PNG is lossless, so the quality
     * value 100 has no effect on the output. A scale other than 1 (and above 0) resizes the
     * picture.
     */
    public static byte[] getScreenShot(float scale) {
        // 允许view对象绘制cache
        mChatMainView.setDrawingCacheEnabled(true);

        // 获取视图的缓存图像，即视图的像素信息
        Bitmap bitmap = mChatMainView.getDrawingCache();
        // For example, scale 0.5 on a 720x1280 cache gives 360x640. Rounding a tiny result can
        // reach 0, so each side is kept at least 1, and a scale of 0 or below keeps the original
        // size.
        if (scale > 0 && scale != 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }

        // 用于存储图像数据
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.toString();
        // 图像按照指定格式压缩
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

        // The PNG bytes go straight back to the caller; screenShotArr is not written here.
        byte[] bytes = outputStream.toByteArray();
        return bytes;
    }

    public static void onTypingCallUnity(boolean hasReset) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("channel_id", ChatSystemStatus.getCurChannelId());
            // empty carries hasReset, and keyboard is true while the stored keyboard height is
            // above 0.
            extra.put("empty", hasReset);
            extra.put("keyboard", ChatSystemStatus.getkeyboardHeight() > 0);
            nativeCallUnity("onTyping", extra);
            ChatSystemUtils.log("Call Unity onTyping" + extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setTopChannelCallUnity(ChatChannel channel) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("channel_id", channel.getChannelId());
            // Sends the channel's stored is_top flag.
            extra.put("is_top", channel.getIsTop());
            nativeCallUnity("setTopChannel", extra);
            ChatSystemUtils.log("Call Unity setTopChannel" + extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void deleteChannelCallUnity(ChatChannel channel) {
        JSONObject extra = new JSONObject();
        // A null channel sends nothing.
        if(channel != null) {
            try {
                extra.put("channel_id", channel.getChannelId());
                nativeCallUnity("deleteChannel", extra);
                ChatSystemUtils.log("Call Unity deleteChannel" + extra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void updateDefaultEmojiCallUnity(int emojiId) {
        JSONObject extra = new JSONObject();
        try {
            // Only the chosen emoji id is sent; the local default list is not changed here.
            extra.put("emoji_id", emojiId);
            nativeCallUnity("updateDefaultEmoji", extra);
            ChatSystemUtils.log("Call Unity updateDefaultEmoji" + extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a current channel holding an announcement; otherwise, or on any exception, nothing is
     * sent and nothing is logged.
     */
    public static void translateCityAnnouncementCallUnity() {
        try {
            ChatChannel chatChannel = ChatChannelUtils.getCurChannel();
            CityAnnouncement cityAnnouncement = chatChannel.getCityAnnouncement();
            if(cityAnnouncement == null) {
                return;
            }
            JSONObject extra = new JSONObject();
            extra.put("channel_id", chatChannel.getChannelId());
            extra.put("city_id", cityAnnouncement.getCityId());
            nativeCallUnity("translateCityAnnouncement", extra);
        } catch (Exception e) {

        }
    }

    /**
     * Unity is told first and the announcement is then dropped locally, so a failure while
     * building the message leaves it stored.
     */
    public static void closeCityAnnouncementCallUnity() {
        try {
            ChatChannel chatChannel = ChatChannelUtils.getCurChannel();
            CityAnnouncement cityAnnouncement = chatChannel.getCityAnnouncement();
            if(cityAnnouncement == null) {
                return;
            }
            JSONObject extra = new JSONObject();
            extra.put("channel_id", chatChannel.getChannelId());
            extra.put("city_id", cityAnnouncement.getCityId());
            nativeCallUnity("closeCityAnnouncement", extra);
            chatChannel.setCityAnnouncement(null);
        } catch (Exception e) {

        }
    }

    /**
     * Sends the same payload as the translate and close helpers, and the announcement stays
     * stored.
     */
    public static void showCityAnnouncementCallUnity() {
        try {
            ChatChannel chatChannel = ChatChannelUtils.getCurChannel();
            CityAnnouncement cityAnnouncement = chatChannel.getCityAnnouncement();
            if(cityAnnouncement == null) {
                return;
            }
            JSONObject extra = new JSONObject();
            extra.put("channel_id", chatChannel.getChannelId());
            extra.put("city_id", cityAnnouncement.getCityId());
            nativeCallUnity("showCityAnnouncement", extra);
        } catch (Exception e) {

        }
    }

    public static void updateReadStatusCallUnity(int channelId, long chatId) {
        // Read receipts are not sent directly; they join ReadStatusCache's batch for that channel.
        readStatusCache.addChatId(channelId, chatId);
    }

    public static void updateReadStatusCallUnity(int channelId, ArrayList<Long> chatIds) {
        readStatusCache.addChatIds(channelId, chatIds);
    }

    /**
     * Posts the params as given; the String overload below builds the same shape under alert_msg.
     */
    public static void showTipView(JSONObject jsonObject) {
        EventBus.getDefault().postMessage(EventCode.SHOW_TOAST_VIEW, jsonObject);
    }

    public static void showTipView(String alertMsg) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("alert_msg", alertMsg);
            EventBus.getDefault().postMessage(EventCode.SHOW_TOAST_VIEW, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of these single-id helpers sends only channel_id, under its own method name.
     */
    public static void sendShareCallUnity(int channelId) {
        try {
            JSONObject extra = new JSONObject();
            extra.put("channel_id", channelId);
            nativeCallUnity("sendShare", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void respondChannelCallUnity(int channelId) {
        try {
            JSONObject extra = new JSONObject();
            extra.put("channel_id", channelId);
            nativeCallUnity("respondChannel", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * callNative's catch sends stack traces through this as the log field.
     */
    public static void errorLogCallUnity(String content) {
        try {
            JSONObject extra = new JSONObject();
            extra.put("log", content);
            nativeCallUnity("errorLog", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void checkIfSendCallUnity(int channelId) {
        try {
            JSONObject extra = new JSONObject();
            extra.put("channel_id", channelId);
            nativeCallUnity("checkIfSend", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onRedPacketClickCallUnity() {
        try {
            JSONObject extra = new JSONObject();
            // Unity receives onRedPacketTipClick with the current channel id.
            extra.put("channel_id", ChatSystemStatus.getCurChannelId());
            nativeCallUnity("onRedPacketTipClick", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onButtonClickCallUnity(String type) {
        try {
            JSONObject extra = new JSONObject();
            // type is passed through exactly as given.
            extra.put("type", type);
            nativeCallUnity("onButtonClick", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

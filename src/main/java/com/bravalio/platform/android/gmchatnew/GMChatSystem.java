/*
 * Shows an in-game support chat overlay on Android and connects it to a Unity game. Unity sends
 * URL-encoded JSON commands to callGMNative, and callNative decodes them and dispatches on the
 * "method" field. showChatView(JSONObject) turns the parameters into static state (channel, mute
 * flag, message source). The instance showChatView then builds or reuses a ChatMainView inside the
 * activity's content, sets its margins for display cutouts, loads message history and starts a
 * two-second polling timer. hideChatView stops the timer, tells Unity through nativeCallUnity,
 * hides the view and clears the message list. One shared instance from getInstance holds the
 * views, timer and keyboard provider, and initGMChatSystem should run first so that marginTop is
 * set when margins are applied.
 */
package com.bravalio.platform.android.gmchatnew;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.unity3d.player.UnityPlayer;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.headicon.LocalPictureHelper;
import com.bravalio.platform.android.database.model.QARepository;
import com.bravalio.platform.android.gmchatnew.model.NoticeModel;
import com.bravalio.platform.android.gmchatnew.ui.ChatMainView;
import com.bravalio.platform.android.gmchatnew.ui.MsgRecyclerView;
import com.bravalio.platform.android.gmchatnew.ui.TitleLayout;
import com.bravalio.platform.android.gmchatnew.ui.everlegion.EverSendImageView;
import com.bravalio.platform.android.gmchatnew.ui.input.InputEditText;
import com.bravalio.platform.android.gmchatnew.ui.input.SendButton;
import com.bravalio.platform.android.gmchatnew.ui.input.SendImageButton;
import com.bravalio.platform.android.gmchatnew.utils.ChatConst;
import com.bravalio.platform.android.gmchatnew.utils.ChatMessageUtils;
import com.bravalio.platform.android.gmchatnew.utils.ChatResources;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.EventBus.EventBus;
import com.bravalio.platform.android.gmchatnew.utils.KeyboardHeightProvider;
import com.bravalio.platform.android.chatsystem.utils.KeyboardUtils;
import com.bravalio.platform.android.gmchatnew.utils.NetWorkRequestUtils;
import com.bravalio.platform.android.gmchatnew.utils.QARepositoryUtils;
import com.bravalio.platform.android.gmchatnew.utils.image.ChatImagePreviewer;
import com.bravalio.platform.android.chatsystem.viewmodel.livedata.Observer;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.utils.KeyboardHeightUtils;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUIUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class GMChatSystem {

    private Context mContext;
    /**
     * Root chat view. It is built on the first showChatView and afterwards only hidden and shown
     * again, so it stays null until the first posted setup has run on the UI thread.
     */
    public ChatMainView gmWindow;
    /**
     * Refreshed from Constant.activity on every showChatView. hideChatView and the soft-input
     * helpers use it, so they depend on a show having happened first.
     */
    private Activity activity;
    private FrameLayout mView;
    /**
     * Called on the next hideChatView and then cleared, so a caller that wants another close
     * callback must register again.
     */
    private OnOpenGMChatViewListener openGMChatViewListener;
    /**
     * Replaced by each startTimer and cancelled by hideChatView.
     */
    private Timer timer;
    private int oldInputMode;
    public static String VERSION_CODE = "1.261103.1";

    /**
     * Delay before the first poll and period between polls, in milliseconds.
     */
    private static long TICKER_TIME = 2000;
    private static GMChatSystem gmChatSystem;

    /**
     * Created again on every show. showKeyboard and hideKeyboard do nothing while it is null.
     */
    private KeyboardHeightProvider keyboardHeightProvider;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static GMChatSystem getInstance() {
        if (gmChatSystem == null) {
            gmChatSystem = new GMChatSystem();
        }
        return gmChatSystem;
    }

    /**
     * Child views copied from gmWindow by bindView on every show, so the click handlers and checks
     * below use the view's current children.
     */
    private ConstraintLayout rootLayout;
    private MsgRecyclerView msgRecyclerView;
    private InputEditText inputEditText;
    private SendButton sendButton;
    private SendImageButton sendImageButton;
    private EverSendImageView sendImageView;

    private TitleLayout titleLayout;

    /**
     * Set once the view is built and attached, and never reset. It also limits the view-model
     * observers in initListener to a single registration.
     */
    public boolean isInit = false;
    /**
     * Chat channel from the show parameters. It becomes "common" when Unity omits it or passes no
     * parameters, and isCommon tests for that value.
     */
    public static String channel = "";
    /**
     * Updated only by a show that has parameters. While it is true, checkIfCanSend rejects every
     * send and sendTextMessage discards the typed text.
     */
    public static boolean isMuted = false;

    /**
     * Left and right cutout insets. They stay -1 until measured in the first cutout branch of
     * showChatView, and the game 138 keyboard observer reuses them as side margins.
     */
    private int safeLeft = -1;
    private int safeRight = -1;

    /**
     * Stored by initGMChatSystem; nothing in this class reads them.
     */
    public static int windowWidth;
    public static int windowHeight;

    /**
     * Status bar height passed to initGMChatSystem. Every layout branch in showChatView uses it as
     * the overlay's top margin.
     */
    public static int marginTop;
    /**
     * Copied from KeyboardHeightUtils.marginTop on the first show only.
     */
    public static int safeTop;
    public static String status = "pre-process";

    /**
     * True only when channel is exactly "common". Both writers in this class store non-null
     * strings, so equals is never called on null here.
     */
    public boolean isCommon() {
        if (channel.equals("common")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only records the sizes and the status bar height; data is ignored. It must run before
     * showChatView so that marginTop is ready when margins are set.
     */
    public void initGMChatSystem(int width, int height, int statusBarH, String data) {
        XinydUtils.logD("initGMChatSystem: " + statusBarH);
        marginTop = statusBarH;
        windowWidth = width;
        windowHeight = height;
    }

    /**
     * Work happens in two threads of control. View setup is posted to the UI thread, while
     * initData, startTimer and the game 138 observer start at once on the calling thread, so the
     * history request can begin before gmWindow exists. The login failure text reaches initData
     * only when isInLogin and isLoginFailed are both true; otherwise null is passed.
     */
    public void showChatView(boolean isInLogin, boolean isLoginFailed, String msg, String type) {
        activity = Constant.activity;
        XinydUtils.logD("showGMChatSystemInGame: " + VERSION_CODE + ", isInit: " + isInit);
        XinydUtils.logD("isInLogin: " + (isInLogin ? 1 : 0));
        XinydUtils.logD("isLoginFailed: " + (isLoginFailed ? 1 : 0));
        XinydUtils.logD("loginFailedType: " + type);

        //添加窗口到activity
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 全屏沉浸式
                if (Constant.gameID == 138 || Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 173) {
                    XinydUIUtils.exitImmersive();
                }

                // First show: build the view, bind its children, register listeners and attach the
                // view. isInit is set only after the view is attached, so an exception earlier in
                // this branch leaves the next show on this path.
                if (!isInit) {
                    // 初始化界面
                    safeTop = KeyboardHeightUtils.marginTop;
                    mContext = Constant.activity;
                    gmWindow = new ChatMainView(activity);
                    ChatImagePreviewer.init(activity);
                    gmWindow.initView();
                    gmWindow.setAnimation(null);
                    bindView();
                    initListener();
                    ViewGroup layout = activity.findViewById(android.R.id.content);
                    // The overlay is added to the first child of the content frame, not to the
                    // frame itself. That child must be a ViewGroup or the cast throws.
                    ViewGroup view = (ViewGroup) layout.getChildAt(0);
                    view.addView(gmWindow);
                    isInit = true;
                } else { // 已经初始化完成了
                    if (gmWindow == null) {
                        return;
                    }
                    gmWindow.inputLayout.refreshView();
                    gmWindow.bindView();
                    bindView();
                    initListener();
                    gmWindow.setVisibility(View.VISIBLE);
                }

                // The window must neither resize nor pan for the keyboard, because keyboard height
                // is tracked through KeyboardHeightProvider and keyboardHeight. hideChatView
                // switches back to resize mode.
                setSoftInputAdjustNothing();

                // Margins depend on the game. The first group uses the left and right cutout
                // insets plus marginTop, the second adds the top cutout inset to marginTop, and
                // all others use marginTop alone. The cutout branches post to the decor view so
                // that root insets are read after attachment; below API 28, or with no cutout,
                // they leave the layout params as they are. Example: marginTop 60 and a top inset
                // of 80 give a top margin of 140 in the second group.
                if (Constant.gameID == 138 || Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 173) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        View rootView = activity.getWindow().getDecorView();
                        rootView.post(new Runnable() {
                            @RequiresApi(api = Build.VERSION_CODES.P)
                            @Override
                            public void run() {
                                WindowInsets insets = rootView.getRootWindowInsets();
                                if (insets != null) {
                                    DisplayCutout cutout = insets.getDisplayCutout();
                                    if (cutout != null) {
                                        // 全面屏 刘海屏
                                        safeLeft = cutout.getSafeInsetLeft();
                                        safeRight = cutout.getSafeInsetRight();
                                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.MATCH_PARENT);
                                        layoutParams.setMargins(safeLeft, marginTop, safeRight, 0);
                                        gmWindow.setLayoutParams(layoutParams);
                                    }
                                }
                            }
                        });
                    }
                } else if (Constant.gameID == 170 || Constant.gameID == 175) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        View rootView = activity.getWindow().getDecorView();
                        rootView.post(new Runnable() {
                            @RequiresApi(api = Build.VERSION_CODES.P)
                            @Override
                            public void run() {
                                WindowInsets insets = rootView.getRootWindowInsets();
                                if (insets != null) {
                                    DisplayCutout cutout = insets.getDisplayCutout();
                                    if (cutout != null) {
                                        // 全面屏 刘海屏
                                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.MATCH_PARENT);
                                        layoutParams.setMargins(0, marginTop + cutout.getSafeInsetTop(), 0, 0);
                                        gmWindow.setLayoutParams(layoutParams);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.setMargins(0, marginTop, 0, 0);
                    gmWindow.setLayoutParams(layoutParams);
                }

                // Raises the overlay above its siblings in the game's root layout, then makes the
                // input field focusable and clickable again.
                gmWindow.bringToFront();
                gmWindow.inputEditText.setFocusable(true);
                gmWindow.inputEditText.setClickable(true);

                // Games 93, 97 and 169 keep the hint already on the field; all other games get the
                // localized placeholder.
                if (Constant.gameID == 93 || Constant.gameID == 97 || Constant.gameID == 169) {
                } else {
                    inputEditText.setHint(ChatSystemUtils.getMessage("placeholder"));
                }

                // A new provider is created on each show, bound to the activity window's decor
                // view.
                keyboardHeightProvider = new KeyboardHeightProvider(activity, activity.getWindowManager(), activity.getWindow().getDecorView());

                // Notices fetched on each show replace the view-model value. A failed fetch leaves
                // the previous value in place.
                NetWorkRequestUtils.getNotice(new NetWorkRequestUtils.onGetNoticeListener() {
                    @Override
                    public void onSuccess(ArrayList<NoticeModel> list) {
                        MsgListViewModel.noticeModel.setValue(list);
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
        });

        initData(isInLogin && isLoginFailed ? msg : null, type, new NetWorkRequestUtils.InitListener() {
            @Override
            public void onSuccess() {
                // The visibility change is posted to the UI thread. The null checks cover a
                // callback that arrives before the posted setup has created gmWindow.
                Constant.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (gmWindow != null && gmWindow.inputLayout != null) {
                            gmWindow.inputLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
                XinydToastUtil.showMessage(Constant.activity, XinydUtils.getMessage("unknown_error"));
            }
        });

        // Polling starts on every show; startTimer cancels any previous timer first.
        startTimer();

        // For game 138 the whole view moves up with the keyboard without changing size. A height
        // above 300 sets the top margin to marginTop minus the height and the bottom margin to the
        // height. Example: marginTop 60 and keyboard height 800 give a top margin of -740 and a
        // bottom margin of 800; heights of 300 or less restore the normal margins.
        if (Constant.gameID == 138) {
            MsgListViewModel.keyboardHeight.observe(new Observer<Integer>() {
                @Override
                public void onChanged(Integer height) {
                    if (height > (300)) {
                        // 键盘弹出时视图随键盘高度上移
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)gmWindow.getLayoutParams();
                        layoutParams.setMargins(safeLeft, marginTop - height, safeRight, height);
                        gmWindow.setLayoutParams(layoutParams);
                        gmWindow.requestLayout();
                    } else {
                        // 视图随键盘抬起后要置为原来大小
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)gmWindow.getLayoutParams();
                        layoutParams.setMargins(safeLeft, marginTop, safeRight, 0);
                        gmWindow.setLayoutParams(layoutParams);
                        gmWindow.requestLayout();
                    }
                }
            });
        }
    }

    /**
     * The timer is cancelled and Unity is notified on the calling thread, and the view is torn
     * down later on the UI thread. The close listener fires immediately, before that teardown has
     * run.
     */
    public void hideChatView() {
        if (timer != null) {
            timer.cancel();
        }
        nativeCallUnity("quitGMChatSystem", new JSONObject());

        // Game 141 also hides the warning view when the chat closes.
        if (Constant.gameID == 141) {
            hideWarnningView();
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 全屏沉浸式
                if (Constant.gameID == 138 || Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 173) {
                    XinydUIUtils.immersiveMode(activity.getWindow().getDecorView());
                }

                // A stored height above 100 means the keyboard is open. The code resets the
                // height, hides the keyboard, and dismisses the provider 100 ms later, after the
                // hide has been requested.
                if (MsgListViewModel.keyboardHeight.getValue() > 100) {
                    MsgListViewModel.keyboardHeight.setValue(0);
                    KeyboardUtils.hideKeyboard(gmChatSystem.inputEditText);
                    gmWindow.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (keyboardHeightProvider != null) {
                                keyboardHeightProvider.dismiss();
                            }
                        }
                    }, 100);
                }

                if (gmWindow == null) {
                    return;
                }
                // The view stays attached and is only hidden, so the next show takes the reuse
                // path.
                gmWindow.setVisibility(View.GONE);
                gmWindow.noticeView.clearNotice();
                // Game 133 keeps ADJUST_NOTHING after the chat closes; other games go back to
                // resize mode.
                if (Constant.gameID != 133) {
                    setSoftInputAdjustResize();
                }

                // Clears the message list. The next show reloads history through initData.
                MsgListViewModel.addAllMsgList(null);
            }
        });

        // 关闭了
        if (openGMChatViewListener != null) {
            openGMChatViewListener.onClosed();
            openGMChatViewListener = null;
        }
    }

    public void setOpenGMChatViewListener(OnOpenGMChatViewListener listener) {
        this.openGMChatViewListener = listener;
    }

    /**
     * View.isShown is true only when the view and all its ancestors are visible and the view is
     * attached. The polling task and the keyboard observer both depend on this check.
     */
    public boolean isShown() {
        if (gmWindow != null) {
            return gmWindow.isShown();
        } else {
            return false;
        }
    }

    // 绑定view
    private void bindView() {
        // Caches gmWindow's children for the handlers and checks in this class.
        rootLayout = gmWindow.rootLayout;
        msgRecyclerView = gmWindow.msgRecyclerView;
        inputEditText = gmWindow.inputEditText;
        sendButton = gmWindow.sendButton;
        sendImageButton = gmWindow.sendImageButton;
        sendImageView = gmWindow.sendImageView;
    }

    // 监听
    private void initListener() {
        // Click handlers are set again on every show. The three view-model observers are added
        // only while isInit is false, so this instance registers them once.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTextMessage();
            }
        });

        sendImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Game 133 picks an album image, scales it to a width of 1000 and previews it in
                // sendImageView instead of sending it. Other games use chooseImageAndSend.
                if (Constant.gameID == 133) {
                    LocalPictureHelper.getBitmapFromAlbum(new XinydInterface.OnGetBitmapFromAlbumListener() {
                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            Bitmap resultBitmap = LocalPictureHelper.compressBitmapToFixedWidth(bitmap, 1000);
                            sendImageView.show(resultBitmap);
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                } else {
                    ChatMessageUtils.chooseImageAndSend();
                }
            }
        });

        if (!isInit) {
            MsgListViewModel.keyboardHeight.observe(new Observer<Integer>() {
                @Override
                public void onChanged(Integer height) {
                    // Scrolls to the newest message when the keyboard opens while the chat is
                    // visible.
                    if (isShown() && height > 100) {
                        MsgListViewModel.scrollToBottom();
                    }
                }
            });

            // Tapped questions go through the same checks as typed text. The input field is passed
            // only so its line count can be checked.
            MsgListViewModel.sendQa.observe(new Observer<QARepository>() {
                @Override
                public void onChanged(QARepository repo) {
                    if (checkIfCanSend(inputEditText, repo.getQuestion())) {
                        ChatMessageUtils.sendQAMessage(repo);
                    }
                }
            });

            MsgListViewModel.sendStoryline.observe(new Observer<QARepository>() {
                @Override
                public void onChanged(QARepository storyLine) {
                    if (checkIfCanSend(inputEditText, storyLine.getQuestion())) {
                        ChatMessageUtils.sendStorylineMessage(storyLine);
                    }
                }
            });
        }
    }

    /**
     * Loads message history, seeded with the login failure text when there is one, then
     * initializes the QA repository. The listener goes only to the message-list load.
     */
    private void initData(String msg, String type, NetWorkRequestUtils.InitListener listener) {
        ChatMessageUtils.initMsgList(msg, type, listener);
        QARepositoryUtils.initQARepository();
    }


    /**
     * Runs on the UI thread and cancels any earlier timer, so repeated shows do not stack pollers.
     * The task first runs after 2 s and then every 2 s on the timer's own thread, and it pulls
     * messages only while the overlay is shown.
     */
    private void startTimer() {
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (timer != null) {
                    timer.cancel();
                }

                timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (isShown()) {
                            ChatMessageUtils.tickPullMessage();
                        }
                    }
                };
                timer.schedule(timerTask, TICKER_TIME, TICKER_TIME);
            }
        });
    }

    // 发送文字消息
    private void sendTextMessage() {
        String text = inputEditText.getText().toString();
        if (checkIfCanSend(inputEditText, text)) {
            ChatMessageUtils.sendTextMessage(text);

            inputEditText.setText("");
        } else if (isMuted) {
            inputEditText.setText("");
        }
    }

    /**
     * Keeps the window from resizing or panning when the soft keyboard opens.
     */
    private void setSoftInputAdjustNothing() {
        Log.e("xydSDK", "setSoftInputAdjustNothing");
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    /**
     * On API 30 and above this returns at once, so the ADJUST_NOTHING mode set on show stays after
     * hiding.
     */
    private void setSoftInputAdjustResize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return;
        }
        Log.e("xydSDK", "setSoftInputAdjustResize");
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Checks run in a fixed order, and the first one that fails posts its localized alert and
     * returns false, so only one alert appears. The order is: more than five lines, blank text, an
     * AI reply in progress, a send cooldown, then mute. Example: a muted user who sends an empty
     * string sees the empty-text alert, not the mute alert.
     */
    private boolean checkIfCanSend(EditText editText, String content) {

        if (editText.getLineCount() > 5) {
            MsgListViewModel.alertString.setValue(ChatSystemUtils.getMessage("send_length_limit"));
            return false;
        }

        // Matches an empty string or one made only of whitespace.
        if (content.matches("^\\s*$")) {
            MsgListViewModel.alertString.setValue(ChatSystemUtils.getMessage("send_empty_limit"));

            return false;
        }

        if (ChatMessageUtils.isAIReplying()) {
            MsgListViewModel.alertString.setValue(ChatSystemUtils.getMessage("send_ai_limit"));

            return false;
        }

        if (ChatMessageUtils.isMsgCd()) {
            MsgListViewModel.alertString.setValue(ChatSystemUtils.getMessage("send_time_limit"));

            return false;
        }

        if (isMuted) {
            MsgListViewModel.alertString.setValue(ChatSystemUtils.getMessage("send_muted"));
            return false;
        }

        return true;
    }

    //call unity
    public static void nativeCallUnity(String method, JSONObject params) {
        try {
            JSONObject data = new JSONObject();
            data.put("method", method);
            data.put("params", params);
            XinydUtils.logD("call unity: " + data.toString());
            if (Constant.gameID == 93 || Constant.gameID == 97 || Constant.gameID == 107 || Constant.gameID == 141 || Constant.gameID == 169) {
                UnityPlayer.UnitySendMessage("SdkInterface", "BeCallFunc", data.toString());
            } else if (Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 173 || Constant.gameID == 174) {
                data.put("opCode", 2000);
                UnityPlayer.UnitySendMessage("XYDSDK", "BeCallFunc", data.toString());
            } else {
                UnityPlayer.UnitySendMessage("XYDSDK", "ChatCallFunc", data.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知游戏跳转
     */
    public static void jumpToGame(String jumpType, long id, String type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("jump_type", jumpType);
            JSONObject jumpParams = new JSONObject();
            jumpParams.put("id", id);
            jumpParams.put("type", type);
            jsonObject.put("jump_params", jumpParams);
            nativeCallUnity("jumpToGame", jsonObject);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }


    /**
     * Parses Unity's parameters into static state, then shows the chat. When message_source is
     * "-1" (the default), in_login decides the login flag and the source constant; any other value
     * is stored as is and counts as login only when it is "0". Example:
     * {"in_login":1,"message_source":"2"} shows the chat with inLogin false. With null params the
     * channel becomes "common" and isMuted keeps its previous value.
     */
    public static void showChatView(JSONObject params) {

        try {
            if (params != null) {
                XinydUtils.logD("showChatView -> " + params);
                boolean isInLogin = params.optInt("in_login", 0) == 1;
                boolean isLoginFailed = params.optInt("is_login_failed", 0) == 1;
                String messageSourceStr = params.optString("message_source", "-1");
                String loginFailedMsg = params.optString("login_failed_msg", "");
                String loginFailedType = params.optString("login_failed_type", "login_restriction");
                String chatChannel = params.optString("channel", "common");
                isMuted = params.optInt("is_muted", 0) == 1;

                boolean inLogin;
                if (messageSourceStr.equals("-1")) {
                    inLogin = isInLogin;
                    if (inLogin) {
                        ChatConst.msgSourcd = ChatConst.MSG_SOURCE_LOGIN;
                    } else {
                        ChatConst.msgSourcd = ChatConst.MSG_SOURCE_GAME;
                    }
                } else {
                    ChatConst.msgSourcd = messageSourceStr;
                    inLogin = messageSourceStr.equals("0");
                }

                channel = chatChannel;

                getInstance().showChatView(inLogin, isLoginFailed, loginFailedMsg, loginFailedType);
            } else {
                channel = "common";
                getInstance().showChatView(false, false, "", "");

                // 玩法入口过来
                ChatConst.msgSourcd = ChatConst.MSG_SOURCE_GAME;
            }
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }



    /**
     * rootViewJson is ignored, and exceptions from hiding are logged instead of thrown.
     */
    public static void hideChatView(String rootViewJson) {
        try {
            getInstance().hideChatView();
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Entry point Unity calls with an encoded JSON command string.
     */
    public static void callGMNative(String params) {
        XinydUtils.logD("callGMNative -> " + params);
        getInstance().callNative(params);
    }

    /**
     * Forwards to the provider and does nothing before the first show.
     */
    public void showKeyboard() {
        if (keyboardHeightProvider != null) {
            keyboardHeightProvider.showKeyboard();
        }
    }

    public void hideKeyboard() {
        if (keyboardHeightProvider != null) {
            keyboardHeightProvider.hideKeyboard();
        }
    }

    /**
     * The alert text defaults to empty. A null params object throws inside the try and is logged.
     */
    private void showTipView(JSONObject jsonObject) {
        try {
            String tip = jsonObject.optString("alert_msg", "");
            MsgListViewModel.alertString.setValue(tip);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Posts event 4 with no payload to the default EventBus; hideWarnningView posts event 5.
     */
    private void showWarnningView() {
        EventBus.getDefault().postMessage(4, null);
    }

    private void hideWarnningView() {
        EventBus.getDefault().postMessage(5, null);
    }

    /**
     * URL-decodes the string before parsing, so Unity may percent-encode the JSON. "showChatView"
     * goes to the static JSONObject overload, which accepts null params. Unknown methods are
     * ignored, and parse errors or handler exceptions go to the SDK crash log file.
     */
    public void callNative(String params) {
        params = Uri.decode(params);
        try {
            JSONObject json = new JSONObject(params);
            String method = json.optString("method", "");
            JSONObject p = json.optJSONObject("params");
            XinydUtils.logD("callGMNative method: " + method + ", params: " + p);

            switch (method) {
                case "showChatView":
                    showChatView(p);
                    break;
                case "hideChatView":
                    hideChatView();
                    break;
                case "setChatConst":
                    ChatConst.setChatConst(p);
                    break;
                case "setChatResources":
                    ChatResources.setChatResources(p);
                    break;
                case "setGMChatParams":
                    ChatConst.setGMChatNecessaryParams(p);
                    break;
                case "setGMTipView":
                    showTipView(p);
                    break;
                case "showWarnningView":
                    showWarnningView();
                    break;
                case "hideWarnningView":
                    hideWarnningView();
                    break;
            }
        } catch (Exception e) {
            SDKLog.writeTOFileLog(e, "SDK_CRASH_LOG");
        }
    }
    /**
     * Returns the overlay's x screen coordinate, loc[0]. It reads gmWindow, so it may only be
     * called after a show has built the view.
     */
    public int getOutSafeAreaHeight(){
        int[] loc = new int[2];
        gmWindow.getLocationOnScreen(loc);

        XinydUtils.logE("gmWindow x: "+loc[0]+", y: "+loc[1]);

        return loc[0];
    }
    /**
     * Returns the overlay's y screen coordinate, loc[1]. Like the method above, it needs gmWindow
     * to exist.
     */
    public int getOutSafeAreaWidth(){
        int[] loc = new int[2];
        gmWindow.getLocationOnScreen(loc);

        XinydUtils.logE("gmWindow x: "+loc[0]+", y: "+loc[1]);

        return loc[1];
    }
    /**
     * 打开gm界面回调
     */
    public interface OnOpenGMChatViewListener {

        void onClosed();
    }

}

/*
 * Sizes the chat content view as the soft keyboard and the emoji panel open and close, keeping all
 * state in static fields. height is the full view height, top is an offset, and visibleHeight is
 * the space above the keyboard, counting top. setVisibleHeight turns visibleHeight into a view
 * height capped at height, while the emoji panel instead takes a fixed amount off height. Each
 * computation reads the last top set. curHeight records the height last applied, so hideInput and
 * isFullView can compare it with the full height.
 */
package com.bravalio.platform.android.chatsystem;

import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.KeyboardUtils;
import com.bravalio.platform.android.chatsystem.widget.ChatContentView;
import com.bravalio.platform.android.chatsystem.widget.chatInput.emojiView.CSEmojiLayout;
import com.bravalio.platform.android.utils.XinydUtils;

public class ChatViewManager {
    private static int height;
    private static int visibleHeight;
    private static int top;
    private static int curHeight;

    private static ChatContentView mView;

    public static int getHeight() {
        return height;
    }

    public static void setHeight(int height) {
        ChatViewManager.height = height;

        ChatSystemUtils.log("ChatView SetHeight 000 " + ChatViewManager.height + " " + ChatViewManager.visibleHeight);

        // When chat is hidden, visibleHeight is reset to the full height. When chat is shown, it
        // is reset only if it is unset or within 10 px of full; otherwise the keyboard-reduced
        // value is kept and the emoji layout is applied again.
        if (!ChatSystem.isShown()) {
            ChatSystemUtils.log("ChatView SetHeight 333");
            setVisibleHeight(ChatViewManager.height + ChatViewManager.top);
        } else {
            // Example: with height 800, top 100 and visibleHeight 895, |895 - 900| = 5 < 10, so
            // visibleHeight is reset to 900.
            if (visibleHeight == 0 || Math.abs(visibleHeight - ChatViewManager.height - ChatViewManager.top) < 10) {
                ChatSystemUtils.log("ChatView SetHeight 111");
                setVisibleHeight(ChatViewManager.height + ChatViewManager.top);
            } else {
                ChatSystemUtils.log("ChatView SetHeight 222");
                if (ChatSystemStatus.isEmojiView()) {
                    showEmoji();
                }
            }
        }
    }

    public static void setTop(int top) {ChatViewManager.top = top;}

    public static void setVisibleHeight(int height) {
        ChatSystemUtils.log("setVisibleHeight: " + height);
        visibleHeight = height;

        // visibleHeight is stored even without a view, so that bindView can size the view later.
        if (mView == null)
            return;
        if (ChatSystemStatus.isEmojiView()) {
            showEmoji();
        } else {
            ChatSystemUtils.log("vvv " + visibleHeight);

            // Example: with height 800, top 100 and visibleHeight 600 (a 300 px keyboard), diff is
            // -300 and the view becomes 500. With visibleHeight 950, diff is 50, which is clamped
            // to 0, so the view stays at 800.
            int diff = visibleHeight - top - ChatViewManager.height;

            XinydUtils.logD("visibleHeight: " + visibleHeight + ", top: " + top + ", height: " + ChatViewManager.height);

            if (diff >= 0)
                diff = 0;

            XinydUtils.logD("height:" + ChatViewManager.height + ", diff: " + diff);

            setViewHeight(ChatViewManager.height + diff);
        }
    }

    /**
     * Shrinks the view by the emoji panel's default height, converted through ui2px. Unlike
     * setViewHeight, this updates curHeight even when no view is bound.
     */
    public static void showEmoji() {
        if (mView != null)
            mView.setHeight(ChatViewManager.height - ChatSystemUtils.ui2px(CSEmojiLayout.DEFAULT_HEIGHT));
        ChatViewManager.curHeight = ChatViewManager.height - ChatSystemUtils.ui2px(CSEmojiLayout.DEFAULT_HEIGHT);
    }

    public static void bindView(ChatContentView view) {
        mView = view;
        // Uses visibleHeight - top directly, with no cap at height and no emoji check, unlike
        // setVisibleHeight.
        setViewHeight(ChatViewManager.visibleHeight - top);
    }

    public static void setViewHeight(int height) {
        if (mView != null) {
            mView.setHeight(height);
            curHeight = height;
        }
    }

    public static void hideInput() {
        ChatSystemStatus.hideEmojiView();
        KeyboardUtils.hideKeyboard();
        // Skips resizing when the last applied height is already the full height.
        if (curHeight == ChatViewManager.height) {
            ChatSystemUtils.log("vvv " + curHeight + " === " + ChatViewManager.height);
            return;
        }
        if (mView != null) {
            mView.setHeight(ChatViewManager.height);
            curHeight = ChatViewManager.height;
        }
    }

    public static boolean isFullView() {
        // A 10 px tolerance counts near-full heights as full, and the open emoji panel also counts
        // as full.
        return ChatSystemStatus.isEmojiView() || Math.abs(ChatViewManager.curHeight - ChatViewManager.height) < 10;
    }

    public static int getTop() {return top;}

    /**
     * Example: with height 800, top 100 and a 300 px keyboard, visibleHeight becomes 600, which
     * gives a view height of 500.
     */
    public static void setVisibleHeightApi30(int keyboardHeightFix30) {
        XinydUtils.logD("keyboardHeight: " + keyboardHeightFix30);
        XinydUtils.logD("height: " + height);
        XinydUtils.logD("height+top-keyboardHeight: " + (height + top - keyboardHeightFix30));
        setVisibleHeight(height + top - keyboardHeightFix30);
    }

    /**
     * Restores visibleHeight to the full height plus top, so setVisibleHeight computes a diff of
     * 0.
     */
    public static void onKeyboardHide() {
        setVisibleHeight(height + top);
    }

}

/*
 * Measures the soft keyboard with an invisible popup. A zero-width, full-height PopupWindow that
 * resizes for the input method is shown over the parent view. On each layout pass its visible
 * frame is compared with the display height, and the gap is taken as the keyboard height. Each
 * changed height goes to fireKeyboardEvent, which stores it in chat status and posts a
 * CHANGE_KEYBOARD event, and then to the optional listener.
 */
package com.bravalio.platform.android.chatsystem.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bravalio.platform.android.chatsystem.ChatSystem;
import com.bravalio.platform.android.chatsystem.ChatSystemStatus;
import com.bravalio.platform.android.chatsystem.ChatViewManager;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventCode;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyboardHeightProvider extends PopupWindow {

    /**
     * Resets the shared maxHeight to 0; the layout listener only reads it for logging.
     */
    public static void clear() {
        maxHeight = 0;
    }

    private static int maxHeight = 0;

    private Context mContext;

    /**
     * Starts at -1, so the first layout is always forwarded, even one that measures 0.
     */
    private int oldKeyboardHeight = -1;


    public interface OnKeyboardChangedListener {
        //Callback invoked when a keyboard has been opened
        void onKeyboardOpen(int keyboardHeight);

        //Callback invoked when a keyboard has been closed
        void onKeyboardClosed();
    }

    public KeyboardHeightProvider(final Context context,
                                  final WindowManager windowManager,
                                  final View parentView, final OnKeyboardChangedListener listener) {
        super(context);
        mContext = context;
        //Monitor global Layout changes
        LinearLayout containerView = new LinearLayout(context);
        containerView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));


        containerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        DisplayMetrics metrics = new DisplayMetrics();
                        windowManager.getDefaultDisplay().getMetrics(metrics);
                        Rect rect = new Rect();
                        containerView.getWindowVisibleDisplayFrame(rect);
                        int viewHeight = rect.bottom - rect.top;
                        // Example: a display height of 2000 and a visible frame from top 0 to
                        // bottom 1200 give viewHeight 1200 and keyboardHeight 800.
                        int keyboardHeight = metrics.heightPixels - viewHeight;
                        ChatSystemUtils.log("keyboard, maxHeight:" + maxHeight + ",keyboardHeight: " + keyboardHeight + ",viewHeight:" + viewHeight);
                        //防止重复调用
                        if (keyboardHeight == oldKeyboardHeight) {
                            ChatSystemUtils.log("keyboardHeight = oldKeyboardHeight,return ");
                            return;
                        }
                        oldKeyboardHeight = keyboardHeight;

                        fireKeyboardEvent(keyboardHeight, viewHeight);
                        if (null != listener) {
                            // Called for every changed height, including the smaller value
                            // measured once the keyboard closes; onKeyboardClosed is not called
                            // here.
                            listener.onKeyboardOpen(keyboardHeight);
                        }

                    }
                });

        //Set keyboard view
        setContentView(containerView);

        //Configure the keyboard
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Combined with ADJUST_RESIZE, this lets the keyboard shrink the popup's visible frame,
        // which is what the layout listener measures.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        // Width 0 keeps the popup, and its red background, off screen, while the MATCH_PARENT
        // height lets its frame follow the keyboard edge.
        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        setBackgroundDrawable(new ColorDrawable(Color.RED));

        //Show the popup once the parent view is attached
        parentView.post(new Runnable() {
            public void run() {
                try {
                    // Deferred with post because showing a popup needs the parent's window token.
                    // If showing fails, the error is printed and no heights are reported.
                    showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Does nothing unless the chat UI is shown. The posted payload is {"height": keyboardHeight}.
     */
    public static void fireKeyboardEvent(int keyboardHeight, int viewHeight) {
        if (ChatSystem.isShown()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("height", keyboardHeight);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            XinydUtils.logD("fireKeyboardEvent keyboardHeight: " + keyboardHeight + ", viewHeight: " + viewHeight);
            // Heights of 40 or less, such as 0, leave the emoji panel as it is; larger heights
            // hide it.
            if (keyboardHeight > 40) {
                ChatSystemStatus.hideEmojiView();
            }
            // Status and visible height are stored before the event is posted, so CHANGE_KEYBOARD
            // handlers read the new values.
            ChatSystemStatus.setKeyboardHeight(keyboardHeight);
            ChatViewManager.setVisibleHeight(viewHeight);
            EventBus.getDefault().postMessage(EventCode.CHANGE_KEYBOARD, jsonObject);
        }
    }
}

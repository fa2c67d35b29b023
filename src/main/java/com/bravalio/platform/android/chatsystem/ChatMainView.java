/*
 * Root chat layout that stacks the channel, content and toast views, and adds a settings view on
 * top only while it is shown. While the channel view is open, touches go to the gesture detector
 * first, except while settings are showing.
 */
package com.bravalio.platform.android.chatsystem;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bravalio.platform.android.chatsystem.widget.ChatChannelView;
import com.bravalio.platform.android.chatsystem.widget.ChatContentView;
import com.bravalio.platform.android.chatsystem.widget.ChatToastView;
import com.bravalio.platform.android.chatsystem.widget.chatSetting.ChatSettingView;
import com.bravalio.platform.android.utils.XinydUtils;

public class ChatMainView extends FrameLayout {

    private Context mContext;
    public boolean isSettingViewShow = false;
    ChatSettingView chatSettingView;

    public ChatMainView(Context context) {
        super(context);
        mContext = context;
        // Layout is forced left-to-right whatever the device locale.
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        ChatGestureDetector.init(context);
    }

    public void initView() {
        // Clearing the children first lets initView run again to rebuild them, which creates a new
        // settings view each time.
        removeAllViews();
        addView(new ChatChannelView(mContext));
        addView(new ChatContentView(mContext));
        addView(new ChatToastView(mContext));
        // The settings view is created here but not attached; show and hide add and remove it, so
        // initView must run before either.
        chatSettingView = new ChatSettingView(mContext);
    }

    public void showChatSettingView() {
        // Adding a view that already has a parent throws, so a second show call returns early.
        if (indexOfChild(chatSettingView) >= 0)
            return;
        addView(chatSettingView);
        chatSettingView.showChatSettingView();
        isSettingViewShow = true;
        ChatSystem.onSettingViewChangeCallUnity(true);
        chatSettingView.backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeView(chatSettingView);
                isSettingViewShow = false;
                ChatSystem.onSettingViewChangeCallUnity(false);
            }
        });
    }

    public void hideChatSettingView() {
        if (indexOfChild(chatSettingView) >= 0) {
            removeView(chatSettingView);
            isSettingViewShow = false;
            ChatSystem.onSettingViewChangeCallUnity(false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isSettingViewShow) {
            XinydUtils.logD("isSettingViewShow: " + isSettingViewShow);
            return super.dispatchTouchEvent(ev);
        }

        // A gesture the detector consumes is not passed on to the child views.
        if (ChatSystemStatus.isChannelView() && ChatGestureDetector.onTouchEvent(ev)) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }
}

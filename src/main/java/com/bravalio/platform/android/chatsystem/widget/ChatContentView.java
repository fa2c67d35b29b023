/*
 * Builds the main chat screen and slides it sideways to reveal or hide the channel panel. A
 * full-screen FrameLayout holds, from bottom to top, the emoji layout, a RelativeLayout with the
 * channel tabs, message content and input bar, and a transparent cover view. On SHOW_CHANNEL_VIEW
 * and HIDE_CHANNEL_VIEW from EventBus it animates its own translationX over 300 ms and toggles the
 * cover, which catches taps while the panel is open and calls ChatSystemStatus.hideChannelView.
 * The view also registers itself with ChatViewManager when it is constructed.
 */
package com.bravalio.platform.android.chatsystem.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystem.ChatSystemStatus;
import com.bravalio.platform.android.chatsystem.ChatViewManager;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventCode;
import com.bravalio.platform.android.chatsystem.widget.channelTab.CSChannelTabLayout;
import com.bravalio.platform.android.chatsystem.widget.chatInput.CSChatInputLayout;
import com.bravalio.platform.android.chatsystem.widget.chatInput.emojiView.CSEmojiLayout;
import com.bravalio.platform.android.chatsystem.widget.chatListView.CSChatContentLayout;

import org.json.JSONObject;

public class ChatContentView extends FrameLayout {

    private Activity mActivity;
    private Context mContext;
    private RelativeLayout mLayout;
    private CSEmojiLayout mEmojiLayout; //表情 Layout
    private View coverView;
    private FrameLayout.LayoutParams mLp;
    /**
     * Slide distance: ui2px(850) to the right, or its negative for ar_SA so the view moves left
     * instead.
     */
    private int translateWidth = 0;

    public ChatContentView(Context context) {
        super(context);
        mActivity = (Activity) context;
        mContext = context;
        if (Constant.language.equals("ar_SA")) {
            translateWidth = -ChatSystemUtils.ui2px(850);
        } else {
            translateWidth = ChatSystemUtils.ui2px(850);
        }
        // Order matters: initView creates mLayout and mEmojiLayout before initChildView adds
        // children to mLayout, and coverView exists before the listeners from initEvents can
        // toggle it.
        initView();
        initChildView();
        initEvents();
        ChatViewManager.bindView(this);
    }

    private void initView() {
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        this.setBackgroundColor(Color.rgb(32,32,32));
        this.setClickable(true);
        // Added first so it sits beneath mLayout; it stays full size when setHeight shrinks
        // mLayout.
        mEmojiLayout = new CSEmojiLayout(mContext);
        addView(mEmojiLayout);
        mLp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mLayout = new RelativeLayout(mContext);
        mLayout.setLayoutParams(mLp);
        mLayout.setClickable(true);
        this.addView(mLayout);
    }

    private void initChildView() {
        CSChannelTabLayout tabLayout = new CSChannelTabLayout(mContext);
        mLayout.addView(tabLayout);

        CSChatContentLayout contentLayout = new CSChatContentLayout(mContext);
        mLayout.addView(contentLayout);

        CSChatInputLayout inputLayout = new CSChatInputLayout(mContext);
        mLayout.addView(inputLayout);

        coverView = new View(mContext);
        // Added last, after mLayout, so when visible it lies on top and intercepts every tap on
        // the shifted content.
        this.addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        coverView.setBackgroundColor(Color.TRANSPARENT);
        coverView.setClickable(true);
        coverView.setVisibility(GONE);
        coverView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatSystemStatus.hideChannelView();
            }
        });
    }

    private void initEvents() {
        EventBus.getDefault().registerListener(EventCode.SHOW_CHANNEL_VIEW, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject json) {
                showChannelView();
            }
        });
        EventBus.getDefault().registerListener(EventCode.HIDE_CHANNEL_VIEW, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject json) {
                hideChannelView();
            }
        });
    }

    private void showChannelView() {
        coverView.setVisibility(VISIBLE);
        // The animation always starts at 0, so showing the panel while it is already open jumps
        // the view back before it slides again.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationX", 0f, translateWidth);
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    private void hideChannelView() {
        coverView.setVisibility(GONE);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationX", translateWidth, 0f);
        objectAnimator.setDuration(300);
        objectAnimator.start();


    }

    /**
     * Only the RelativeLayout's height changes, and reapplying the params makes it lay out again.
     * For example, setHeight(600) leaves the emoji layout full-screen while the tabs, content and
     * input are confined to the top 600 px.
     */
    public void setHeight(int height) {
        ChatSystemUtils.log("setChatContentView Height: " + height);
        mLp.height = height;
        mLayout.setLayoutParams(mLp);
    }
}

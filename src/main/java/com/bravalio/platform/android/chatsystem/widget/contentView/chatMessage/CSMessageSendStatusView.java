/*
 * Shows a message's delivery state as a small image: a background only when sent, a background
 * with an icon when reached, a spinning loader while sending, and a failure icon that resends the
 * message when tapped. setStatus swaps the drawables and the visibility, then updateView stops any
 * running animation, resizes the view and starts the rotation for LOADING.
 */
package com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.utils.ChatMessageUtils;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;

public class CSMessageSendStatusView extends AppCompatImageView implements View.OnClickListener{

    /**
     * NONE, and any value not listed below, hides the view.
     */
    public static final int NONE = -1;
    public static final int SEND = 0;
    public static final int REACH = 1;
    public static final int LOADING = 2;
    public static final int FAILED = 3;

    private Context mContext;
    /**
     * Starts as SEND so that the constructor's setStatus(NONE, null) differs from it and runs,
     * which leaves a new view hidden.
     */
    private int status = SEND;
    /**
     * Message to resend when a FAILED status is tapped.
     */
    private ChatMessage mMessage;

    private RelativeLayout.LayoutParams mLp;

    /**
     * This view's own rotation, built on first use.
     */
    private RotateAnimation animation;

    public CSMessageSendStatusView(Context context) {
        super(context);
        mContext = context;

        initView();
        setStatus(NONE, null);
        setOnClickListener(this);
    }

    private void initView() {
        if(Constant.gameID==127) {
            mLp = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(40), ChatSystemUtils.ui2px(40));
            mLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mLp.setMargins(0, 0, ChatSystemUtils.ui2px(10), 0);
            setLayoutParams(mLp);
        }
    }

    /**
     * Resizes only when mLp exists, which initView creates only when gameID is 127. Sizes are 40
     * units for SEND and REACH, 80 for LOADING and 66 for FAILED; other values keep the current
     * size.
     */
    private void updateView() {
        // Cleared first so that leaving LOADING stops the spin.
        clearAnimation();

        if (mLp == null) {
            if (status == LOADING) {
                startLoading();
            }
            return;
        }

        switch (status) {
            case SEND:
            case REACH:
                mLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mLp.width = ChatSystemUtils.ui2px(40);
                mLp.height = ChatSystemUtils.ui2px(40);
                break;
            // LOADING keeps the bottom rule added in initView, since nothing here removes it.
            case LOADING:
                mLp.width = ChatSystemUtils.ui2px(80);
                mLp.height = ChatSystemUtils.ui2px(80);
                startLoading();
                break;
            case FAILED:
                mLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mLp.width = ChatSystemUtils.ui2px(66);
                mLp.height = ChatSystemUtils.ui2px(66);
                break;
        }

        setLayoutParams(mLp);
    }

    public void setStatus(int status, ChatMessage message) {
        // Stored before the equality check, so a repeated status still updates which message a tap
        // resends.
        mMessage = message;
        // A repeated status returns here, which skips reloading the drawables and restarting the
        // loader.
        if (this.status == status) {
            return;
        }
        setVisibility(VISIBLE);
        this.status = status;
        switch (status) {
            case SEND:
                setBackground(ChatSystemUtils.getLocalDrawable("grand_chat_message_read_bg"));
                setImageDrawable(null);
                break;
            case REACH:
                setBackground(ChatSystemUtils.getLocalDrawable("grand_chat_message_read_bg"));
                setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_message_read_icon"));
                break;
            case LOADING:
                setBackground(null);
                setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_message_loading"));
                break;
            case FAILED:
                setBackground(null);
                setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_message_send_failed"));
                break;
            default:
                setVisibility(GONE);
        }
        updateView();
    }

    @Override
    public void onClick(View view) {
            // 点击重发
            if (status == FAILED && mMessage != null) {
                ChatMessageUtils.resendMessage(mMessage);
            }
    }

    private void startLoading() {
        if (animation == null) {
            // One full turn around the view's centre per second, repeated forever; linear
            // interpolation keeps the speed even. The animation is built once and reused for every
            // LOADING state.
            animation = new RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(1000L);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setInterpolator(new LinearInterpolator());
        }
        startAnimation(animation);
    }
}

/*
 * Shows the delivery state of an outgoing chat message as a small icon pinned to the bottom of its
 * RelativeLayout parent. setStatus swaps the background and image for none, sent, reached, loading
 * or failed, then updateView resizes the shared layout params. changeLayout replaces those params
 * according to the message's chat bubble. Only in the failed state does a tap resend the last
 * message passed to setStatus.
 */
package com.bravalio.platform.android.chatsystem.widget.chatMessage;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.bravalio.platform.android.chatsystem.ChatSystemViewID;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.model.ChatResources;
import com.bravalio.platform.android.chatsystem.model.resource.ChatBubble;
import com.bravalio.platform.android.chatsystem.utils.ChatMessageUtils;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.widget.common.CSLoadingDrawable;

public class CSMessageSendStatusView extends AppCompatImageView implements View.OnClickListener {

    /**
     * Starts at SEND so the constructor's setStatus(NONE, null) is not skipped by the equality
     * check and actually hides the view.
     */
    private int status = SEND;
    private Context mContext;
    /**
     * Current layout params. changeLayout replaces the object and updateView mutates whichever one
     * is current; rules added earlier stay on it.
     */
    private RelativeLayout.LayoutParams mLp;

    private ChatMessage mMessage;


    public static final int NONE = -1;
    public static final int SEND = 0;
    public static final int REACH = 1;
    public static final int LOADING = 2;
    public static final int FAILED = 3;


    public CSMessageSendStatusView(Context context) {
        super(context);
        mContext = context;
        initView();
        setStatus(NONE, null);
        setOnClickListener(this);
    }

    private void initView() {
        setId(ChatSystemViewID.CS_CHAT_MESSAGE_SEND_STATUS_ID);
        mLp = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(40), ChatSystemUtils.ui2px(40));
        mLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mLp.setMargins(0, 0, ChatSystemUtils.ui2px(10), 0);
        setLayoutParams(mLp);
    }

    private void updateView() {
        // Stops any animation left over from the previous state before resizing.
        clearAnimation();
        switch (status) {
            case NONE:
                break;
            case SEND:
            case REACH:
                // Sent and reached icons are 40 units square; loading and failed are 48. LOADING
                // adds no bottom rule, but it keeps any rule already on the params.
                mLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mLp.width = ChatSystemUtils.ui2px(40);
                mLp.height = ChatSystemUtils.ui2px(40);
                break;
            case LOADING:
                mLp.width = ChatSystemUtils.ui2px(48);
                mLp.height = ChatSystemUtils.ui2px(48);
                break;
            case FAILED:
                mLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mLp.width = ChatSystemUtils.ui2px(48);
                mLp.height = ChatSystemUtils.ui2px(48);
                break;
        }
        // Re-applying the mutated params makes the parent lay the view out again.
        setLayoutParams(mLp);
    }

    public void changeLayout(ChatMessage message) {
        ChatBubble chatBubble = ChatResources.getChatBubble(message.getChatBubbleId());
        // A missing or local bubble gets a 10-unit right margin. Any other bubble gets a negative
        // right margin of 40 units instead.
        if (chatBubble == null || chatBubble.isLocal()) {
            mLp = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(48), ChatSystemUtils.ui2px(48));
            mLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mLp.setMargins(0, 0, ChatSystemUtils.ui2px(10), 0);
            setLayoutParams(mLp);
        } else {
            mLp = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(48), ChatSystemUtils.ui2px(48));
            mLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            int width = ChatSystemUtils.ui2px(40);
            mLp.setMargins(0, 0, -width, 0);
            setLayoutParams(mLp);
        }
    }

    public void setStatus(int status, ChatMessage message) {
        // Stored even when the status is unchanged, so a later resend targets the most recently
        // bound message.
        mMessage = message;
        if (this.status == status) return;
        // Shown before the switch; NONE and unknown values hide it again.
        setVisibility(VISIBLE);
        this.status = status;
        switch (status) {
            case NONE:
            default:
                setVisibility(GONE);
                break;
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
                // Each switch into LOADING creates a fresh loading drawable.
                setImageDrawable(new CSLoadingDrawable());
                break;
            case FAILED:
                setBackground(null);
                setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_message_send_failed"));
                break;
        }
        updateView();
    }

    @Override
    public void onClick(View v) {
        if (status == FAILED && mMessage != null) {
            ChatMessageUtils.resendMessage(mMessage);
        }
    }
}

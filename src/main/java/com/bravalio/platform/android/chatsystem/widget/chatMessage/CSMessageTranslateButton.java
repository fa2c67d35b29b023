package com.bravalio.platform.android.chatsystem.widget.chatMessage;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.bravalio.platform.android.chatsystem.ChatSystem;
import com.bravalio.platform.android.chatsystem.ChatSystemStatus;
import com.bravalio.platform.android.chatsystem.ChatSystemViewID;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.model.ChatResources;
import com.bravalio.platform.android.chatsystem.model.resource.ChatBubble;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;

/**
 * Translate icon. Its look follows the message's translate status, and clicking it moves that
 * status on.
 */
public class CSMessageTranslateButton extends AppCompatImageView implements View.OnClickListener {

    /**
     * These values are read from getTranslateStatus and written back with setTranslateStatus.
     */
    public static final int NONE    = 0;
    public static final int RAW     = 1;
    public static final int LOADING = 2;
    public static final int SHOW    = 3;
    public static final int HIDE = 4;
    public static final int SAME = 5;

    private int status;

    private ChatMessage message;

    private RelativeLayout.LayoutParams mLp;
    /**
     * Each button has its own rotation.
     */
    private RotateAnimation animation;

    public CSMessageTranslateButton(Context context) {
        super(context);

        initView();

        setOnClickListener(this);
    }

    private void initView() {
        mLp = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(64), ChatSystemUtils.ui2px(64));
        // Placed to the right of the sibling with id 5 and centred vertically.
        mLp.addRule(RelativeLayout.RIGHT_OF, ChatSystemViewID.CS_CHAT_MESSAGE_BUBBLE_ID);
        mLp.addRule(RelativeLayout.CENTER_VERTICAL);
        mLp.setMargins(ChatSystemUtils.ui2px(20), 0,0,0);
        setLayoutParams(mLp);
        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * A downloaded bubble image carries 40 units of transparent edge, so the gap to it is
     * narrowed by that much, as CSMessageSendStatusView does.
     */
    public void changeLayout(ChatMessage message) {
        ChatBubble chatBubble = ChatResources.getChatBubble(message.getChatBubbleId());
        int margin = chatBubble == null || chatBubble.isLocal() ? 20 : -20;
        mLp.setMargins(ChatSystemUtils.ui2px(margin), 0, 0, 0);
        setLayoutParams(mLp);
    }

    public void setStatus(ChatMessage chatMessage) {
        // Resets the visibility and any spin left over from a previous message before the new
        // status is applied.
        setVisibility(VISIBLE);
        clearAnimation();

        message = chatMessage;
        status = chatMessage.getTranslateStatus();

        // With translation display off, the status is forced to NONE. The button then hides, and
        // clicks do nothing.
        if (!ChatSystemStatus.getShowTranslation()) {
            status = NONE;
        }

        switch (status) {
            case RAW:
                setSize(64, 64);
                setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_translate_button"));
                break;
            case LOADING:
                // The loading spinner is drawn smaller, at 50 units instead of 64.
                setSize(50, 50);
                setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_message_loading"));
                startLoading();
                break;
            case SHOW:
            case HIDE:
            case SAME:
                setSize(64, 64);
                setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_translate_collapse"));
                break;
            default:
                setVisibility(GONE);
                break;
        }
    }

    /**
     * Sets the size in UI units, converted with ui2px.
     */
    private void setSize(int width, int height) {
        mLp.width = ChatSystemUtils.ui2px(width);
        mLp.height = ChatSystemUtils.ui2px(height);
        requestLayout();
    }

    private void startLoading() {
        if (animation == null) {
            // One full turn per second around the view's centre, repeating until clearAnimation is
            // called.
            animation = new RotateAnimation(0f, 360f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(1000);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setInterpolator(new LinearInterpolator());
        }
        startAnimation(animation);
    }

    @Override
    public void onClick(View view) {
        // Uses the status captured at the last setStatus. Only the message's status changes here;
        // the icon changes on the next setStatus. Clicks in LOADING, SAME and NONE are ignored.
        if (message == null) {
            return;
        }
        switch (status) {
            case SHOW:
                message.setTranslateStatus(HIDE);
                break;
            case HIDE:
                message.setTranslateStatus(SHOW);
                break;
            case RAW:
                // RAW requests a translation and then marks the message LOADING.
                ChatSystem.getTranslationCallUnity(message);
                message.setTranslateStatus(LOADING);
                break;
        }
    }
}

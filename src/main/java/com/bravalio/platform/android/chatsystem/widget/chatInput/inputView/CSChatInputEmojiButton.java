/*
 * Button that switches between the emoji panel and the keyboard. A click, unless the button is
 * disabled, reports "emoji" through ChatSystem and toggles the emoji view state in
 * ChatSystemStatus. If the panel is then closed, focus goes back to the input. The icon changes
 * only when a CHANGE_EMOJI_VIEW event arrives, so it follows that event's ifShow flag rather than
 * the click itself. Disabling greys the background and the icon.
 */
package com.bravalio.platform.android.chatsystem.widget.chatInput.inputView;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystem.ChatInputManager;
import com.bravalio.platform.android.chatsystem.ChatSystem;
import com.bravalio.platform.android.chatsystem.ChatSystemStatus;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventCode;

import org.json.JSONObject;

public class CSChatInputEmojiButton extends RelativeLayout implements View.OnClickListener {

    private Context mContext;
    private Activity mActivity;

    /**
     * Centred icon: the emoji image, or the keyboard image while the emoji panel is shown.
     */
    ImageView iconView;

    private String EMOJI_IMG;
    private String KEYBOARD_IMG;

    private EventBus.EventListener mOnEmojiViewListener;

    private boolean mDisabled = false;
    private boolean mIfEmoji = false;

    /**
     * The context must be an Activity. initView must run before initChildView, because it sets
     * EMOJI_IMG, which the icon loads.
     */
    public CSChatInputEmojiButton(Context context) {
        super(context);
        mContext = context;
        mActivity = (Activity) context;
        initView();
        initChildView();
        initEvents();
    }

    private void initView() {
        int mWidth = ChatSystemUtils.ui2px(92);
        int mHeight = ChatSystemUtils.ui2px(84);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mWidth, mHeight);
        layoutParams.setMargins(0, 0, ChatSystemUtils.ui2px(10), ChatSystemUtils.ui2px(28));
        // For ar_SA the side margin moves to the left to mirror the layout; the bottom margin
        // stays 28 ui units.
        if(Constant.language.equals("ar_SA")){
            layoutParams.setMargins(ChatSystemUtils.ui2px(10), 0, 0, ChatSystemUtils.ui2px(28));
        }else {
            layoutParams.setMargins(0, 0, ChatSystemUtils.ui2px(10), ChatSystemUtils.ui2px(28));
        }
        EMOJI_IMG = "grand_chat_input_emoji_btn";
        KEYBOARD_IMG = "grand_chat_input_keyboard_btn";
        Drawable buttonDrawable = ChatSystemUtils.getLocalDrawable("grand_chat_red_btn_bg");

        setBackground(buttonDrawable);
        setLayoutParams(layoutParams);
        setPadding(0, 0, 0, 0);
        // Click sounds are turned off for this button.
        setSoundEffectsEnabled(false);
        setGravity(Gravity.CENTER);
    }

    private void initChildView() {
        LayoutParams iconLayoutParams = new LayoutParams(ChatSystemUtils.ui2px(62), ChatSystemUtils.ui2px(62));
        iconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        iconView = new ImageView(mContext);
        iconView.setLayoutParams(iconLayoutParams);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        iconView.setImageDrawable(ChatSystemUtils.getLocalDrawable(EMOJI_IMG));
        addView(iconView);
    }

    private void initEvents() {
        setOnClickListener(this);
        mOnEmojiViewListener = new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                // A missing "ifShow" key counts as false, which shows the emoji icon.
                boolean isShow = data.optBoolean("ifShow");
                changeView(isShow);
            }
        };

        EventBus.getDefault().registerListener(EventCode.CHANGE_EMOJI_VIEW, mOnEmojiViewListener);

    }

    @Override
    public void onClick(View v) {
        if (mDisabled) {
            return;
        }

        ChatSystem.onButtonClickCallUnity("emoji");

        // After the toggle, if the emoji view is not shown, focus returns to the text input.
        ChatSystemStatus.triggerEmojiView();
        if(!ChatSystemStatus.isEmojiView()){
            ChatInputManager.focus();
        }
    }

    /**
     * Saturation 0 turns the background and the icon grey. Enabling sets a plain ColorFilter on
     * both.
     */
    public void setDisabled(boolean disabled) {
        mDisabled = disabled;

        if (disabled) {
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            this.getBackground().setColorFilter(new ColorMatrixColorFilter(cm));
            iconView.setColorFilter(new ColorMatrixColorFilter(cm));
        } else {
            this.getBackground().setColorFilter(new ColorFilter());
            iconView.setColorFilter(new ColorFilter());
        }
    }

    /**
     * Shows the keyboard icon at 64 by 49 ui units while the emoji panel is shown, and the emoji
     * icon at 62 by 62 otherwise. requestLayout applies the changed size, because the same params
     * object is edited in place.
     */
    public void changeView(boolean isEmojiView) {
        mIfEmoji = isEmojiView;

        ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
        if(isEmojiView){
            iconView.setImageDrawable(ChatSystemUtils.getLocalDrawable(KEYBOARD_IMG));
            layoutParams.width = ChatSystemUtils.ui2px(64);
            layoutParams.height = ChatSystemUtils.ui2px(49);
        }else{
            iconView.setImageDrawable(ChatSystemUtils.getLocalDrawable(EMOJI_IMG));
            layoutParams.width = ChatSystemUtils.ui2px(62);
            layoutParams.height = ChatSystemUtils.ui2px(62);
        }
        iconView.requestLayout();
    }

    /**
     * Returns the last state passed to changeView.
     */
    public boolean getIfEmoji() {
        return mIfEmoji;
    }
}

/*
 * An image button that toggles between the emoji panel and the keyboard. A click flips the
 * emoji-panel state in ChatSystemStatus and refocuses the input when the panel has just closed.
 * The icon changes only through event 2: while the panel shows, the icon switches to the keyboard
 * image. setDisabled greys the button and makes clicks do nothing.
 */
package com.bravalio.platform.android.chatsystem.widget.contentView.chatInput.inputView;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;

import com.bravalio.platform.android.chatsystem.ChatInputManager;
import com.bravalio.platform.android.chatsystem.ChatSystemStatus;
import com.bravalio.platform.android.chatsystem.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;

import org.json.JSONObject;

public class CSChatInputEmojiButton extends AppCompatImageButton implements View.OnClickListener {
    private EventBus.EventListener mOnEmojiViewListener;

    private Context mContext;
    private Activity mActivity;

    private boolean mDisabled;
    private String EMOJI_IMG;
    private String KEYBOARD_IMG;
    private boolean mIfEmoji;

    public CSChatInputEmojiButton(Context context) {
        super(context);

        mDisabled = false;
        mIfEmoji = false;

        this.mContext = context;
        // Drawables are looked up through the Activity, so the context must be one, or the cast
        // throws.
        this.mActivity = (Activity)context;

        initView();
        initEvents();
    }

    private void initView() {
        int buttonEmojiSize = ChatSystemUtils.ui2px(80);
        int buttonEmojiHeight = ChatSystemUtils.ui2px(84);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonEmojiSize, buttonEmojiHeight);

        ((LinearLayout.LayoutParams)layoutParams).setMargins(0, 0, ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(28));

        EMOJI_IMG = "grand_chat_input_emoji_btn";
        KEYBOARD_IMG = "grand_chat_input_keyboard_btn";

        setLayoutParams(layoutParams);
        setPadding(0, 0, 0, 0);
        setImageDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, EMOJI_IMG));
        setScaleType(ScaleType.FIT_XY);
    }

    private void initEvents() {
        this.setOnClickListener(this);

        mOnEmojiViewListener = new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject message) {
                // A missing "ifShow" key reads as false, which shows the emoji icon.
                boolean ifShow = message.optBoolean("ifShow");
                changeView(ifShow);
            }
        };
        EventBus.getDefault().registerListener(2, mOnEmojiViewListener);
    }

    @Override
    public void onClick(View v) {
        if (mDisabled) {
            return;
        }

        // The toggle comes first, so a false result afterwards means the panel just closed and the
        // input should take focus. The icon is not updated here; it waits for event 2.
        ChatSystemStatus.triggerEmojiView();
        if (!ChatSystemStatus.isEmojiView()) {
            ChatInputManager.focus();
        }
    }

    public void setDisabled(boolean disabled) {
        mDisabled = disabled;

        if (mDisabled) {
            ColorMatrix cm = new ColorMatrix();
            // Saturation 0 turns the image grayscale.
            cm.setSaturation(0);
            setColorFilter(new ColorMatrixColorFilter(cm));
        }
        else {
            // A plain ColorFilter replaces the grayscale one.
            setColorFilter(new ColorFilter());
        }

    }

    public void changeView(boolean emoji) {
        mIfEmoji = emoji;
        setImageDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, emoji ? KEYBOARD_IMG : EMOJI_IMG));
    }

    public boolean getIfEmoji() {
        // Reflects the last changeView call, not the last click.
        return mIfEmoji;
    }
}

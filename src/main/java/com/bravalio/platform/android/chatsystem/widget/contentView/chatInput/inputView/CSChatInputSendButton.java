/*
 * Fixed-size send button for the chat input row. It restyles itself from a ChatInputStatus, and
 * when clicked while enabled it posts message 6 with a null payload on the default EventBus. The
 * constructor builds the background and a single TextView child, then registers the view as its
 * own click listener. setStatus picks label visibility, text style, icon and background by status
 * type, and sends the enabled or disabled choice through setDisabled. setDisabled stores the flag
 * that onClick reads.
 */
package com.bravalio.platform.android.chatsystem.widget.contentView.chatInput.inputView;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.chatsystem.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.model.ChatInputStatus;
import com.bravalio.platform.android.chatsystem.model.ChatResources;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;

public class CSChatInputSendButton extends RelativeLayout implements View.OnClickListener {

    private Context mContext;
    /**
     * Written only by setDisabled. While it is true, onClick ignores taps.
     */
    private boolean mDisabled;

    /**
     * The only child view, created in initChildView. setStatus uses it, so setStatus relies on the
     * constructor having already run.
     */
    TextView textView;

    public CSChatInputSendButton(Context context) {
        super(context);

        mContext = context;

        initView();
        initChildView();

        setOnClickListener(this);
    }

    private void initView() {
        int w = ChatSystemUtils.ui2px(184);
        int h = ChatSystemUtils.ui2px(84);

        // 184 by 84 UI units are converted to pixels by ui2px, with a 28-unit bottom margin below
        // the button.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, h);
        layoutParams.setMargins(0, 0, 0, ChatSystemUtils.ui2px(28));
        setLayoutParams(layoutParams);

        setPadding(0, 0, 0, 0);
        setGravity(Gravity.CENTER);
        setBackground(ChatSystemUtils.getLocalDrawable("grand_chat_input_send_btn"));

    }

    private void initChildView() {
        textView = new TextView(mContext);
        addView(textView);
    }

    /**
     * Type -1 hides the label and greys the button out. Type 1 shows white 40-unit text. Type 2
     * adds an async left icon with yellow 36-unit text. Any other type hides the label but leaves
     * the button enabled, so taps still post the event.
     */
    public void setStatus(ChatInputStatus status) {
        switch (status.getType()) {
            case -1:
                // 禁用
                textView.setVisibility(GONE);
                setDisabled(true, ChatSystemUtils.getLocalDrawable("grand_chat_input_send_btn"));
                break;

            case 1:
                // 仅文字
                textView.setVisibility(VISIBLE);
                // Clears an icon that an earlier type-2 status may have left on this reused label.
                textView.setCompoundDrawables(null, null, null, null);

                setDisabled(false, ChatSystemUtils.getLocalDrawable("grand_chat_send_btn_bg"));

                textView.setTextColor(0xFFFFFFFF);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(40));
                textView.setText(status.getSendText());
                break;

            case 2:
                // 文字+图标
                textView.setVisibility(VISIBLE);

                setDisabled(false, ChatSystemUtils.getLocalDrawable("grand_chat_send_btn_bg"));

                // The icon URL is the resource base URL plus the status's icon name. It is
                // requested at 56 units through the async loader.
                AsyncImageLoader.getInstance().setTextViewLeftDrawable(textView, ChatResources.getResURL() + status.getSendIcon(), ChatSystemUtils.ui2px(56));

                textView.setCompoundDrawablePadding(ChatSystemUtils.ui2px(10));
                textView.setTextColor(0xFFFBE579);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(36));
                textView.setText(status.getSendText());
                break;

            default:
                // 不展示
                textView.setVisibility(GONE);
                setDisabled(false, ChatSystemUtils.getLocalDrawable("grand_chat_input_send_btn"));
                break;
        }
    }

    /**
     * Disabled applies a zero-saturation colour matrix, so the background renders in greyscale.
     * Enabled puts a plain ColorFilter on the drawable instead. Either way the filtered drawable
     * becomes the background.
     */
    public void setDisabled(boolean disabled, Drawable bg) {
        mDisabled = disabled;

        if (disabled) {
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            bg.setColorFilter(new ColorMatrixColorFilter(cm));
            setBackground(bg);
        } else {
            bg.setColorFilter(new ColorFilter());
            setBackground(bg);
        }
    }

    @Override
    public void onClick(View v) {
        if (mDisabled) {
            return;
        }

        // Reached only when the button is enabled. Event 6 carries no payload.
        EventBus.getDefault().postMessage(6, null);
    }
}

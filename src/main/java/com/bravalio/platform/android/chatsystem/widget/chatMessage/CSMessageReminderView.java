/*
 * A right-aligned row with a label and a custom checkbox, shown under a message to turn its
 * reminder on or off. setChatMessage reads the message's showReminderBtn flag: -1 hides the row, 0
 * shows it unchecked and 1 shows it checked. Tapping the checkbox flips the state, writes it back
 * into the same message, and sends the channel id, chat id and new reminder value out through
 * ChatSystem.nativeCallUnity as setMessageReminder. setChatMessage must be called before any tap,
 * since the click handler and setChecked both use the stored message.
 */
package com.bravalio.platform.android.chatsystem.widget.chatMessage;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.chatsystem.ChatSystem;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CSMessageReminderView extends LinearLayout {
    Context mContext;
    TextView textView;
    FrameLayout checkBoxLayout;
    ImageView checkBoxBg;
    ImageView checkBoxSelected;
    /**
     * Mirrors the message's showReminderBtn as 1 for true and 0 for false after each setChecked.
     */
    boolean checked = false;
    private ChatMessage message;

    public CSMessageReminderView(Context context) {
        super(context);
        mContext = context;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, ChatSystemUtils.ui2px(5), 0, 0);
        setLayoutParams(params);
        setGravity(Gravity.RIGHT);

        initChildView();
        initListener();

        setOrientation(HORIZONTAL);
        setVisibility(View.GONE);
    }

    private void initChildView() {
        textView = new TextView(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, ChatSystemUtils.ui2px(8), 0);
        textView.setLayoutParams(params);
        // Warm label colour with a black shadow offset 3 by 3.
        textView.setTextColor(0xfff7c894);
        textView.setShadowLayer(1, 3, 3, 0xff000000);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(30));
        textView.setText(ChatSystemUtils.getMessage("turn_off_reminder"));
        addView(textView);

        checkBoxLayout = new FrameLayout(mContext);
        // A 50-unit square frame that stacks the box image and the tick image, both centred, so
        // the tap target is larger than the box.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(50), ChatSystemUtils.ui2px(50));
        params1.gravity = Gravity.CENTER_VERTICAL;
        checkBoxLayout.setLayoutParams(params1);
        addView(checkBoxLayout);

        checkBoxBg = new ImageView(mContext);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(38), ChatSystemUtils.ui2px(38));
        params2.gravity = Gravity.CENTER;
        checkBoxBg.setLayoutParams(params2);
        checkBoxBg.setImageDrawable(XinydPictureUtils.getDrawableFromResource(mContext, "grand_chat_reminder_checkbox_normal"));
        checkBoxLayout.addView(checkBoxBg);

        // Added after the box image, so the tick draws on top of it. Only its visibility changes
        // with the state.
        checkBoxSelected = new ImageView(mContext);
        checkBoxSelected.setImageDrawable(XinydPictureUtils.getDrawableFromResource(mContext, "grand_chat_reminder_check_selected"));
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(48), ChatSystemUtils.ui2px(37));
        params3.gravity = Gravity.CENTER;
        checkBoxSelected.setLayoutParams(params3);
        checkBoxLayout.addView(checkBoxSelected);
    }

    private void initListener() {
        checkBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles first, so the reminder field below carries the new state.
                setChecked(!checked);
                JSONObject data = new JSONObject();
                try {
                    // The channel is taken from the current channel, not from the message.
                    data.put("channel_id", ChatChannelUtils.getCurChannel().getChannelId());
                    data.put("chat_id", message.getChatId());
                    data.put("reminder", checked ? 1 : 0);
                    ChatSystem.nativeCallUnity("setMessageReminder", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Values other than -1, 0 and 1 leave the visibility and the tick as they were, though the
     * message is still stored.
     */
    public void setChatMessage(ChatMessage message) {
        this.message = message;
        int messageType = message.getShowReminderBtn();
        if (messageType == -1) {
            setVisibility(View.GONE);
        } else if (messageType == 0) {
            setVisibility(View.VISIBLE);
            setChecked(false);
        } else if (messageType == 1) {
            setVisibility(View.VISIBLE);
            setChecked(true);
        }
    }

    /**
     * Writes the state back into the message, so rebinding the same message restores it. The
     * message must not be null.
     */
    private void setChecked(boolean checked) {
        this.checked = checked;
        message.setShowReminderBtn(checked ? 1 : 0);
        if (checked) {
            checkBoxSelected.setVisibility(View.VISIBLE);
        } else {
            checkBoxSelected.setVisibility(View.GONE);
        }
    }

}

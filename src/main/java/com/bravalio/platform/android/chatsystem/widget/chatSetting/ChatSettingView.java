/*
 * Builds a full-screen font-size settings page from top to bottom: a title bar, a preview caption,
 * a sample message, an adjust caption, a framed slider with minus and plus buttons, a flexible
 * spacer, and a bottom bar with a back button. Slider positions start at zero while the stored
 * font level starts at one, so each conversion adds or subtracts 1. When the slider changes, the
 * new level is stored in ChatConst, sent to Unity and posted on the EventBus. showChatSettingView
 * rebuilds the sample message and resyncs the slider from the current ChatConst values.
 */
package com.bravalio.platform.android.chatsystem.widget.chatSetting;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.bravalio.platform.android.chatsystem.ChatSystem;
import com.bravalio.platform.android.chatsystem.ChatSystemStatus;
import com.bravalio.platform.android.chatsystem.model.ChatAvatar;
import com.bravalio.platform.android.chatsystem.model.ChatConst;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventCode;
import com.bravalio.platform.android.log.SDKLog;

import org.json.JSONObject;

public class ChatSettingView extends LinearLayout {
    private final FontSizeSliderView fontSizeSliderView;
    private FontSampleMessageView messageView;
    private TextView textPreview;
    private TextView textAdjust;
    private FrameLayout fontSizeView;
    /**
     * Public, and given no click listener in this class.
     */
    public TextView backBtn;

    public ChatSettingView(Context context) {
        super(context);

        setOrientation(VERTICAL);

        this.setBackgroundColor(Color.rgb(160, 145, 125));
        // FrameLayout params at full size, so the page fills a FrameLayout parent.
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(param);

        TextView title = new TextView(context);
        title.setBackgroundColor(Color.rgb(32, 32, 32));
        LayoutParams titleParam = new LayoutParams(
                LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(110));
        title.setLayoutParams(titleParam);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(0xfff0f0f0);
        // All text sizes are in pixels from ui2px, so they scale in the same units as the layout
        // sizes.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(40));
        title.setText(ChatSystemUtils.getMessage("chat_setting"));
        addView(title);

        textPreview = new TextView(context);
        LayoutParams textPreviewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textPreviewParams.setMargins(0, ChatSystemUtils.ui2px(64), 0, ChatSystemUtils.ui2px(30));
        textPreviewParams.gravity = Gravity.CENTER_HORIZONTAL;
        textPreview.setLayoutParams(textPreviewParams);
        textPreview.setGravity(Gravity.CENTER);
        textPreview.setTextColor(0xff46403f);
        textPreview.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
        textPreview.setText(ChatSystemUtils.getMessage("text_size_preview"));
        addView(textPreview);

        // Sample row of NORMAL type. It is made non-interactive so taps on the preview do nothing.
        messageView = new FontSampleMessageView(context, ChatMessage.NORMAL);
        messageView.setClickable(false);
        messageView.setLongClickable(false);
        addView(messageView);

        textAdjust = new TextView(context);
        LayoutParams textAdjustParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textAdjustParams.setMargins(0, ChatSystemUtils.ui2px(57), 0, 0);
        textAdjustParams.gravity = Gravity.CENTER_HORIZONTAL;
        textAdjust.setLayoutParams(textAdjustParams);
        textAdjust.setGravity(Gravity.CENTER);
        textAdjust.setTextColor(0xff46403f);
        textAdjust.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
        textAdjust.setText(ChatSystemUtils.getMessage("adjust_font_size"));
        addView(textAdjust);

        fontSizeView = new FrameLayout(context);
        fontSizeView.setBackground(ChatSystemUtils.getLocalDrawable("grand_chat_font_size_view_bg"));
        FrameLayout.LayoutParams fontSizeViewParams = new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(1056), + ChatSystemUtils.ui2px(241));
        fontSizeViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        fontSizeViewParams.setMargins(ChatSystemUtils.ui2px(12), ChatSystemUtils.ui2px(57), ChatSystemUtils.ui2px(12), 0);
        fontSizeView.setLayoutParams(fontSizeViewParams);

        ImageView minusView = new ImageView(context);
        minusView.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_font_view_minus"));
        FrameLayout.LayoutParams minusViewParam = new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(44), + ChatSystemUtils.ui2px(50));
        // The minus icon gets a taller 50-unit box with 20 units of top padding, while the plus
        // icon uses a plain 44 by 44 box.
        minusViewParam.setMargins(ChatSystemUtils.ui2px(77), 0, 0, ChatSystemUtils.ui2px(7));
        minusView.setPadding(0, ChatSystemUtils.ui2px(20), 0, 0);
        minusViewParam.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        minusView.setLayoutParams(minusViewParam);
        fontSizeView.addView(minusView);

        fontSizeSliderView = new FontSizeSliderView(context);
        FrameLayout.LayoutParams fontSizeSliderViewParams = new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(766), ViewGroup.LayoutParams.WRAP_CONTENT);
        fontSizeSliderViewParams.gravity = Gravity.CENTER;
        fontSizeSliderView.setLayoutParams(fontSizeSliderViewParams);
        // Converts the stored level to a slider position, for example level 3 to position 2.
        fontSizeSliderView.setPosition(ChatConst.getFontSizeLevel() - 1);
        fontSizeView.addView(fontSizeSliderView);

        ImageView plusView = new ImageView(context);
        plusView.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_font_view_plus"));
        FrameLayout.LayoutParams plusViewParam = new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(44), + ChatSystemUtils.ui2px(44));
        plusViewParam.setMargins(0, 0, ChatSystemUtils.ui2px(77), ChatSystemUtils.ui2px(7));
        plusViewParam.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        plusView.setLayoutParams(plusViewParam);
        fontSizeView.addView(plusView);

        // The buttons only move the slider. Saving and notifying happen in the slider's change
        // callback, if the slider reports the change.
        minusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                fontSizeSliderView.decreaseLevel();
            }
        });

        plusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                fontSizeSliderView.increaseLevel();
            }
        });

        fontSizeSliderView.setChangeCallbackListener(new FontSizeSliderView.OnChangeCallbackListener() {
            @Override
            public void onChangeListener(int position) {
                // Turns the slider position back into a level, for example position 2 to level 3.
                // The level is stored before the try block, so a failure below still leaves the
                // new level saved.
                ChatConst.setFontSizeLevel(position + 1);

                // JSONObject.put can throw. Any exception here is logged and swallowed, so Unity
                // and EventBus listeners may then miss the change.
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("font_size_level", position + 1);
                    // Unity is told first, then the same JSON object is posted to EventBus
                    // listeners.
                    ChatSystem.nativeCallUnity("changeFontSize", jsonObj);
                    // 通知字体大小变化
                    EventBus.getDefault().postMessage(EventCode.CHANGE_FONT_SIZE, jsonObj);
                } catch (Exception e) {
                    SDKLog.writeExceptionLog(e);
                }
            }
        });

        addView(fontSizeView);

        Space bodySpace = new Space(context);
        // A zero-height spacer with weight 1 takes all leftover height, which pushes the bottom
        // bar to the bottom of the screen.
        LayoutParams bodySpaceParam = new LayoutParams(1, 0);
        bodySpaceParam.weight = 1;
        bodySpace.setLayoutParams(bodySpaceParam);
        addView(bodySpace);

        FrameLayout bottomLayout = new FrameLayout(context);
        bottomLayout.setBackgroundColor(Color.rgb(31, 31, 31));
        // Bottom bar 145 ui units tall, with the back button centered in it.
        addView(bottomLayout, LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(145));

        backBtn = new TextView(context);
        backBtn.setBackground(ChatSystemUtils.getLocalDrawable("grand_chat_font_view_back_btn"));
        backBtn.setText(ChatSystemUtils.getMessage("chat_setting_back"));
        backBtn.setTextColor(0xffffffff);
        backBtn.setGravity(Gravity.CENTER);
        backBtn.setPadding(0, 0, 0, ChatSystemUtils.ui2px(7));
        FrameLayout.LayoutParams backBtnParam = new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(272), ChatSystemUtils.ui2px(84));
        backBtnParam.gravity = Gravity.CENTER;
        backBtn.setLayoutParams(backBtnParam);
        bottomLayout.addView(backBtn);

        // A clickable root consumes touches, so they do not fall through to views underneath the
        // page.
        setClickable(true);
        setFocusable(true);
    }

    /**
     * Builds a preview message from the current user's ChatConst data (avatar, VIP level, team
     * name, bubble, alliance job) on channel 1, with the avatar id set to -1. The adjust caption
     * text is used as the sample body. An expireTime of 0 is passed because the sample shows no
     * time header.
     */
    public void showChatSettingView() {
        ChatMessage message = new ChatMessage();
        message.setChatType(ChatMessage.NORMAL);
        message.setChannelId(1);
        ChatAvatar avatar = new ChatAvatar(ChatConst.getChatAvatar());
        avatar.setAvatarId(-1);
        message.setChatAvatar(avatar);
        message.setCommonContent(ChatSystemUtils.getMessage("adjust_font_size"));
        message.setVipLevel(ChatConst.getVipLevel());
        message.setTeamName(ChatConst.getAllianceShortName());
        message.setChatBubbleId(ChatConst.getBubbleId());
        message.setAllianceJob(ChatConst.getAllianceJob());
        message.setAtNameArray(ChatSystemStatus.getAtNames());
        messageView.setMessage(message, 0);
        // Resyncs the slider in case the level changed after construction.
        fontSizeSliderView.setPosition(ChatConst.getFontSizeLevel() - 1);
    }
}

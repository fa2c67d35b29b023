/*
 * Builds the chat input bar that sits at the bottom of the screen, with a quoted-message view
 * stacked above a horizontal row of the text field, emoji button, image button and send button.
 * The constructor runs initView, initChildView and initEvents in that order, then hands the
 * finished view to ChatInputManager. Event-bus listeners move focus to the text field or show the
 * keyboard. updateInputStatus re-reads the current channel's input status to enable or disable the
 * controls and restore that channel's draft. setRefChatMessage sets the quoted message and then
 * either focuses the input or mentions the sender.
 */
package com.bravalio.platform.android.chatsystem.widget.chatInput;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystem.ChatInputManager;
import com.bravalio.platform.android.chatsystem.ChatSystem;
import com.bravalio.platform.android.chatsystem.ChatSystemStatus;
import com.bravalio.platform.android.chatsystem.ChatSystemViewID;
import com.bravalio.platform.android.chatsystem.model.ChatChannel;
import com.bravalio.platform.android.chatsystem.model.ChatInputStatus;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventCode;
import com.bravalio.platform.android.chatsystem.utils.KeyboardUtils;
import com.bravalio.platform.android.chatsystem.widget.chatInput.inputView.CSChatInputEditText;
import com.bravalio.platform.android.chatsystem.widget.chatInput.inputView.CSChatInputEmojiButton;
import com.bravalio.platform.android.chatsystem.widget.chatInput.inputView.CSChatInputRefView;
import com.bravalio.platform.android.chatsystem.widget.chatInput.inputView.CSChatInputSendButton;
import com.bravalio.platform.android.chatsystem.widget.chatInput.inputView.CSChatSendImageButton;

import org.json.JSONException;
import org.json.JSONObject;

public class CSChatInputLayout extends LinearLayout {

    /**
     * RelativeLayout params, so the parent is expected to be a RelativeLayout that pins this bar
     * to its bottom edge.
     */
    private RelativeLayout.LayoutParams mLp;
    private LinearLayout mInputAreaLayout;
    private CSChatInputEditText mEditText;
    private CSChatInputEmojiButton mEmojiBtn;
    private CSChatSendImageButton mImageBtn;
    private CSChatInputSendButton mSendBtn;
    private TextView mSendText;
    private CSChatInputRefView inputRefView;
    private Activity mActivity;
    private int cachedHeight = 0;

    /**
     * Registered for CHANGE_KEYBOARD in initEvents.
     */
    private EventBus.EventListener mOnKeyboardListener;

    private Context mContext;

    public CSChatInputLayout(Context context) {
        super(context);
        // Throws ClassCastException unless the view is created with an Activity context.
        mActivity = (Activity) context;
        mContext = context;
        setId(ChatSystemViewID.CS_CHAT_INTPUT_LAYOUT_ID);

        // initView must run before initChildView, because initChildView adds the controls into the
        // row that initView creates.
        initView();
        initChildView();
        initEvents();
        // Registered only after all children and listeners exist, so the manager never sees a
        // half-built view.
        ChatInputManager.bindView(this);
    }

    private void initView() {
        mLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(mLp);
        // A minimum height of 140 UI units, converted to pixels.
        setMinimumHeight(ChatSystemUtils.ui2px(140));
        setBackgroundColor(Color.rgb(31, 31, 31));

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mInputAreaLayout = new LinearLayout(mContext);
        mInputAreaLayout.setLayoutParams(layoutParams);
        mInputAreaLayout.setGravity(Gravity.BOTTOM);
        // With baseline alignment off, Gravity.BOTTOM lines the children up by their bottom edges
        // rather than by their text baselines.
        mInputAreaLayout.setBaselineAligned(false);
    }

    private void initChildView() {
        // Added before the input row, so in this vertical layout the quoted-message view sits
        // above the row.
        inputRefView = new CSChatInputRefView(mContext);
        addView(inputRefView);

        mEditText = new CSChatInputEditText(mContext);
        mEmojiBtn = new CSChatInputEmojiButton(mContext);
        mImageBtn = new CSChatSendImageButton(mContext);
        mSendBtn = new CSChatInputSendButton(mContext);
        mSendText = new TextView(mContext);

        // For "ar_SA" the row is built in reverse, with the send button leftmost and the text
        // field rightmost, which mirrors the layout for right-to-left reading.
        if (Constant.language.equals("ar_SA")) {
            mInputAreaLayout.addView(mSendBtn);
            mInputAreaLayout.addView(mImageBtn);
            mInputAreaLayout.addView(mEmojiBtn);
            mInputAreaLayout.addView(mEditText);
        } else {
            mInputAreaLayout.addView(mEditText);
            mInputAreaLayout.addView(mEmojiBtn);
            mInputAreaLayout.addView(mImageBtn);
            mInputAreaLayout.addView(mSendBtn);
        }

        addView(mInputAreaLayout);
    }

    private void initEvents() {
        mOnKeyboardListener = new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                // Focus is requested only while the chat is shown and the field and all its
                // ancestors are visible.
                if (ChatSystem.isShown) {
                    if (mEditText.isShown()) {
                        mEditText.requestFocus();
                    }
                }
            }
        };

        // Shows the keyboard for the field without requesting focus first, unlike focus().
        EventBus.getDefault().registerListener(EventCode.INPUT_FOCUS, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                KeyboardUtils.showKeyboard(mEditText);
            }
        });

        EventBus.getDefault().registerListener(EventCode.CHANGE_KEYBOARD, mOnKeyboardListener);
    }

    /**
     * Reads the input status of the current channel and pushes it to every control. The text field
     * also gets the status tip and recomputes its width.
     */
    public void updateInputStatus() {
        ChatInputStatus chatInputStatus = ChatInputManager.getChatInputStatus(ChatSystemStatus.getCurChannelId());
        boolean isDisabled = false;
        // Only the DISABLE type disables the controls, and every other type leaves them enabled.
        if (chatInputStatus.getType() == ChatInputStatus.DISABLE)
            isDisabled = true;
        mEditText.setDisabled(isDisabled, chatInputStatus.getInputTip());
        mEditText.changeWidth();
        mImageBtn.isShow();
        mEmojiBtn.setDisabled(isDisabled);
        mSendBtn.setStatus(chatInputStatus);

        // The draft is restored only when input is enabled, so a disabled field's text is left as
        // setDisabled set it.
        if (!isDisabled) {
            ChatChannel curChannel = ChatChannelUtils.getCurChannel();
            if (curChannel != null) {
                mEditText.setText(curChannel.getEditDraft());
            }
        }
    }

    public void clearInput() {
        mEditText.clearInput();
    }


    /**
     * Focus comes first so that the keyboard opens for this field.
     */
    public void focus() {
        mEditText.requestFocus();
        KeyboardUtils.showKeyboard(mEditText);
    }

    /**
     * Passes the message to the quoted-message view, including null. A non-null message then
     * either focuses the input or mentions the sender.
     */
    public void setRefChatMessage(ChatMessage refChatMessage) {
        if (inputRefView != null) {
            inputRefView.setRefChatMessage(refChatMessage);
        }
        if (refChatMessage != null) {
            String avatarName = refChatMessage.getAvatarName();
            ChatChannel curChannel = ChatChannelUtils.getCurChannel();
            // With no current channel the type stays 0, so the mention branch runs unless the
            // message is the user's own.
            int channelType = 0;
            if (curChannel != null) {
                channelType = curChannel.getChannelType();
            }
            // Channel types 2 and 4, or the user's own message: only focus the input
            if (channelType == 2 ||
                    channelType == 4 ||
                    refChatMessage.isFromUser()) {
                ChatInputManager.focus();
            } else {
                // Sends {"name": avatarName} to ChatSystem.atPlayer. A JSONException is only
                // printed.
                try {
                    JSONObject data = new JSONObject();
                    data.put("name", avatarName);
                    ChatSystem.atPlayer(data);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
        }
    }

}

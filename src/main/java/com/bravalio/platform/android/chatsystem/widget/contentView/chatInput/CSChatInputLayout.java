/*
 * Builds the bottom-docked chat input bar: a reference-message strip stacked above a row with the
 * text field, emoji button and send button. The constructor builds the container, then the
 * children, then the bus listeners, and last registers the view with ChatInputManager, which then
 * calls updateInputStatus, clearInput, focus and setRefChatMessage. Bus events 3 and 4 move focus
 * to the edit text and show the keyboard for it. The current channel's input state is pushed to
 * all three controls in one pass.
 */
package com.bravalio.platform.android.chatsystem.widget.contentView.chatInput;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystem.ChatInputManager;
import com.bravalio.platform.android.chatsystem.ChatSystem;
import com.bravalio.platform.android.chatsystem.ChatSystemStatus;
import com.bravalio.platform.android.chatsystem.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.model.ChatInputStatus;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.KeyboardUtils;
import com.bravalio.platform.android.chatsystem.widget.contentView.chatInput.inputView.CSChatInputEditText;
import com.bravalio.platform.android.chatsystem.widget.contentView.chatInput.inputView.CSChatInputEmojiButton;
import com.bravalio.platform.android.chatsystem.widget.contentView.chatInput.inputView.CSChatInputRefView;
import com.bravalio.platform.android.chatsystem.widget.contentView.chatInput.inputView.CSChatInputSendButton;

import org.json.JSONException;
import org.json.JSONObject;

public class CSChatInputLayout extends LinearLayout {
    private Activity mActivity;
    private Context mContext;

    private RelativeLayout.LayoutParams mLp;

    private LinearLayout mInputAreaLayout;
    private CSChatInputEditText mEditText;
    private CSChatInputEmojiButton mEmojiBtn;
    private CSChatInputSendButton mSendBtn;
    private TextView mSendText;

    private CSChatInputRefView inputRefView;

    private EventBus.EventListener mOnKeyboardListener;

    public CSChatInputLayout(Context context) {
        super(context);
        // The context must be an Activity; any other Context fails this cast with a
        // ClassCastException.
        this.mActivity = (Activity) context;
        this.mContext = context;

        this.setId(3);

        // Order matters: initChildView adds the controls into mInputAreaLayout, which initView
        // creates, and bindView receives the view only after its children exist.
        initView();
        initChildView();
        initEvents();

        ChatInputManager.bindView(this);
    }

    private int cachedHeight = 0;

    private void initView() {
        // Sizing, the dark background and the input-row container are all set up only inside this
        // gameID branch.
        if (Constant.gameID == 127) {
            mLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this.setOrientation(LinearLayout.VERTICAL);
            this.setLayoutParams(mLp);
            this.setMinimumHeight(ChatSystemUtils.ui2px(140));
            this.setBackgroundColor(Color.rgb(31, 31, 31));

            LinearLayout.LayoutParams inputLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.mInputAreaLayout = new LinearLayout(mContext);
            this.mInputAreaLayout.setLayoutParams(inputLayoutParams);
            // Bottom gravity keeps shorter children at the lower edge of the row, and baseline
            // alignment is off so they do not shift to line up text baselines.
            this.mInputAreaLayout.setGravity(Gravity.BOTTOM);
            this.mInputAreaLayout.setBaselineAligned(false);
        }
    }

    private void initChildView() {
        inputRefView = new CSChatInputRefView(mContext);
        // Added first, so in this vertical layout the reference strip sits above the input row
        // added at the end of this method.
        this.addView(inputRefView);
        mEditText = new CSChatInputEditText(mContext);
        mEmojiBtn = new CSChatInputEmojiButton(mContext);
        mSendBtn = new CSChatInputSendButton(mContext);
        mSendText = new TextView(mContext);

        this.mInputAreaLayout.addView(mEditText);
        this.mInputAreaLayout.addView(mEmojiBtn);
        this.mInputAreaLayout.addView(mSendBtn);

        this.addView(mInputAreaLayout);
    }

    private void initEvents() {
        mOnKeyboardListener = new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject args) {
                mEditText.requestFocus();
            }
        };

        // Event 4 shows the soft keyboard for the edit text, while event 3, through the stored
        // listener, only moves focus to it.
        EventBus.getDefault().registerListener(4, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject args) {
                KeyboardUtils.showKeyboard(mEditText);
            }
        });
        EventBus.getDefault().registerListener(3, mOnKeyboardListener);
    }

    public void updateInputStatus() {
        ChatInputStatus status = ChatInputManager.getChatInputStatus(ChatSystemStatus.getCurChannelId());
        // A status type of -1 disables the edit text, with the status's input tip, and the emoji
        // button; the send button gets the whole status.
        boolean disabled = status.getType() == -1;

        this.mEditText.setDisabled(disabled, status.getInputTip());

        this.mEmojiBtn.setDisabled(disabled);

        this.mSendBtn.setStatus(status);
    }

    public void clearInput() {
        this.mEditText.clearInput();
    }

    public void focus() {
        // Focus is requested before the keyboard is asked for, both on the same edit text.
        this.mEditText.requestFocus();
        KeyboardUtils.showKeyboard(mEditText);
    }

    public void setRefChatMessage(ChatMessage chatMessage) {
        if (this.inputRefView != null) {
            this.inputRefView.setRefChatMessage(chatMessage);
        }
        // A null message only reaches the reference view; a non-null one also mentions its author
        // through ChatSystem.atPlayer with a contact like {"name": <avatar name>}. If the avatar
        // name is null, JSONObject.put drops the key and the contact is passed without a name.
        if (chatMessage != null) {
            String name = chatMessage.getAvatarName();
            JSONObject contact = new JSONObject();
            try {
                contact.put("name", name);
                ChatSystem.atPlayer(contact);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

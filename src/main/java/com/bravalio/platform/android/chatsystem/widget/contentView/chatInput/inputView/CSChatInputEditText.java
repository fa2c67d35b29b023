/*
 * Chat message input field. It takes text insertions (event 5) and send requests (event 6) from
 * the event bus, and while enabled it fills in a watched text on event 17. The text watcher clears
 * a pending share when the user edits, reacts to a freshly typed '@', throttles typing
 * notifications, warns past five lines and turns literal backslash-n sequences into newlines.
 * sendMessage sends a pending share first; otherwise it validates the text and hands it to the
 * current channel.
 */
package com.bravalio.platform.android.chatsystem.widget.contentView.chatInput.inputView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.bravalio.platform.android.chatsystem.ChatSystem;
import com.bravalio.platform.android.chatsystem.ChatSystemStatus;
import com.bravalio.platform.android.chatsystem.ChatViewManager;
import com.bravalio.platform.android.chatsystem.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.model.ChatChannel;
import com.bravalio.platform.android.chatsystem.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.KeyboardUtils;

import org.json.JSONObject;

public class CSChatInputEditText extends AppCompatEditText {
    private EventBus.EventListener mOnAddTextListener;
    private EventBus.EventListener mOnSendMessageListener;

    private Context mContext;
    private Activity mActivity;

    /**
     * Set just before the event-17 setText so that beforeTextChanged treats that change as
     * programmatic and keeps the share state. It is reset after every change.
     */
    private boolean needWatchFlag = false;

    /**
     * Up to eight lines stay visible, but sending is refused beyond five.
     */
    private int MAX_LINES = 8;
    private int MAX_LENGTH = 400;

    private long lastTime = 0;

    private boolean mDisabled = false;

    private TextWatcher textWatcher = new TextWatcher() {
        // Length after the previous change, used to tell insertions from deletions.
        private int mLength = 0;

        public void beforeTextChanged (CharSequence s, int start, int count, int after) {
            // Clearing the share state before setText("") matters: that setText runs the watcher
            // again, and with the share already cleared the nested call does not repeat this
            // branch.
            if (ChatSystemStatus.needWatchShare() && !needWatchFlag) {
                ChatSystemStatus.clearWatchShare();
                setText("");
            }
            needWatchFlag = false;
        }

        public void onTextChanged (CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged (final Editable e) {
            int start = getSelectionStart();

            // Fires only when an '@' sits just before the cursor and the text grew. Example: "hi"
            // becoming "hi@" with the cursor at 3 triggers (2 < 3). Deleting "hi@x" back to "hi@"
            // does not (4 > 3).
            if (e.length() > 0 && start > 0 && e.charAt(start - 1) == '@' && mLength < e.length()
                    && ChatChannelUtils.getCurChannel() != null && ChatChannelUtils.getCurChannel().isOnAt()) { //onAt 严格判定
                // call@ friend
                ChatSystem.atPlayerCallUnity();
                ChatViewManager.hideInput();
            }
            mLength = e.length();

            // send isTyping event
            throttle.attempt(new Runnable() {
                @Override
                public void run() {
                    ChatSystem.onTypingCallUnity(e.length() == 0);
                }
            });

            // This is only a warning while typing; checkIfCanSend is what blocks sending.
            if (getLineCount() > 5) {
                ChatSystem.showTipView(ChatSystemUtils.getMessage("send_length_limit"));
            }

            // 发现文本中的"\\n"
            if (e.toString().contains("\\n")) {
                // The literal is the two characters backslash and n, matched by the regex "\\\\n".
                // The setText reruns the watcher, but the result has no such pair, so it stops,
                // and the cursor is moved to the end because setText resets the selection.
                CSChatInputEditText.this.setText(e.toString().replaceAll("\\\\n", "\n"));
                CSChatInputEditText.this.setSelection(getText().length());
            }
        }
    };

    private static ChatSystemUtils.Throttle throttle = new ChatSystemUtils.Throttle(300);

    public CSChatInputEditText(Context context) {
        super(context);

        this.mContext = context;
        // The context must be an Activity, or this cast throws ClassCastException.
        this.mActivity = (Activity)context;

        initView();
        initEvents();

        this.addTextChangedListener(textWatcher);
    }

    private void initView() {
        int width = ChatSystemUtils.ui2px(716);
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        ((LinearLayout.LayoutParams)layoutParams).gravity = Gravity.BOTTOM;

        int verticalMargin = ChatSystemUtils.ui2px(40);
        int horizonMargin = ChatSystemUtils.ui2px(25);
        int verticalPadding = ChatSystemUtils.ui2px(9);
        int padding = ChatSystemUtils.ui2px(20);
        ((LinearLayout.LayoutParams)layoutParams).setMargins(horizonMargin, verticalMargin, horizonMargin, verticalMargin);
        setLayoutParams(layoutParams);

        setPadding(padding, verticalPadding, padding, verticalPadding);
        setMaxLines(MAX_LINES);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
        setTextColor(0xffA3A3A3);
        setBackgroundColor(Color.parseColor("#151313"));
        setHint(ChatSystemUtils.getMessage("placeholder"));
    }

    private void initEvents() {
        mOnAddTextListener = new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject message) {
                String text = message.optString("text");
                boolean isAt = message.optBoolean("is_at", false);

                addText(text, isAt);
            }
        };

        mOnSendMessageListener = new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject message) {
                sendMessage();
            }
        };

        EventBus.getDefault().registerListener(5, mOnAddTextListener);
        EventBus.getDefault().registerListener(6, mOnSendMessageListener);

        EventBus.getDefault().registerListener(17, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject message) {
                if (!mDisabled) {
                    // Flag before setText so the watcher does not treat this fill as a user edit
                    // and discard the pending share.
                    needWatchFlag = true;
                    CSChatInputEditText.this.setText(ChatSystemStatus.getWatchSendText());
                }
            }
        });
    }

    public void setDisabled(boolean disabled, String hintText) {
        // Returns early only on an enable request while already enabled, so repeated disable calls
        // still rewrite the hint text.
        if (mDisabled == disabled && !mDisabled) {
            return;
        }

        mDisabled = disabled;

        if (mDisabled) {
            this.setFocusable(false);
            this.setFocusableInTouchMode(false);

            // While disabled, the hint is the field's real text, shown centred in orange; addText
            // and sendMessage return early in this state, so it is never sent or extended.
            this.setText(hintText);
            this.setTextColor(0xffE8951E);
            this.setGravity(Gravity.CENTER);
        }
        else {
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);

            this.setText("");
            this.setTextColor(0xffA3A3A3);
            this.setGravity(Gravity.LEFT);
        }
    }

    private void addText(String text, boolean isAt) {
        if (isAt) {
            int cursorPos = getSelectionStart();

            String curString = getText().toString();
            // '@' is prefixed unless one already sits before the cursor. Example: "hi @" with the
            // cursor at 4 and "Bob" gives "hi @Bob ". An empty field or cursor at 0 gives "@Bob ".
            if (cursorPos > curString.length() || cursorPos <= 0 || curString.charAt(cursorPos - 1) != '@') {
                text = "@" + text;
            }
            text = text + " ";

            requestFocus();
            KeyboardUtils.showKeyboard(this);
        }
        int insertPos = getSelectionStart();
        // Cursor and length are captured before inserting so the cursor can be placed after the
        // inserted text.
        int lengthBefore = getText().length();
        addText(text);
        if (isAt) {
            int newLength = getText().length();
            if (insertPos < 0 || insertPos >= lengthBefore) {
                setSelection(newLength);
            }
            else {
                // Example: "abc" with the cursor at 1 plus "@Bob " gives lengthBefore 3 and
                // newLength 8, so the cursor lands at 1+5=6, just after the space.
                setSelection(Math.min(newLength, insertPos + (newLength - lengthBefore)));
            }
        }
    }

    private void addText(String text) {
        if (mDisabled) {
            return;
        }

        int cursorPos = CSChatInputEditText.this.getSelectionStart();
        Editable editable = CSChatInputEditText.this.getEditableText();
        // A cursor of -1 or at the end appends; any other position inserts there.
        if (cursorPos < 0 || cursorPos >= editable.length()) {
            editable.append(text);
        }
        else {
            editable.insert(cursorPos, text);
        }
    }

    private void sendMessage() {
        if (mDisabled) {
            return;
        }
        // A pending share takes precedence over the typed text and skips every validation.
        if (ChatSystemStatus.needWatchShare()) {
            ChatSystemStatus.sendShare();
            this.setText("");
            return;
        }
        if (!checkIfCanSend()){
            return;
        }
        String text = this.getText().toString();
        ChatSystemUtils.log("SendMessage::: " + text);

        ChatChannel channel = ChatChannelUtils.getCurChannel();
        if (channel != null) {
            if (channel.isNeedPay()) {
                channel.userSendPayMessage(text);
                // The pay path returns before the clear below, so the text stays in the field.
                return;
            }
            else {
                channel.userSendMessage(text);
            }
        }

        // clear text
        this.setText("");
    }

    private boolean checkIfCanSend() {
        String text = this.getText().toString();

        // Checks run in order (line count, blank text, channel cooldown), and the first failure
        // shows its tip and stops.
        if (getLineCount() > 5) {
            ChatSystem.showTipView(ChatSystemUtils.getMessage("send_length_limit"));
            return false;
        }

        // Matches empty or whitespace-only text.
        if (text.matches("^\\s*$" )){
            ChatSystem.showTipView(ChatSystemUtils.getMessage("send_empty_limit"));
            return false;
        }

        ChatChannel channel = ChatChannelUtils.getCurChannel();
        if (channel != null && channel.isMsgCd()) {
            ChatSystem.showTipView(ChatSystemUtils.getMessage("send_time_limit"));
            return false;
        }

        return true;
    }

    public void clearInput() {
        setText("");
    }
}

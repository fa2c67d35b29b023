/*
 * Chat message input field that sets its own layout and style, takes text insertion, send,
 * draft-save and share-prefill requests from the event bus, and checks every edit through one
 * TextWatcher. The watcher saves the text and cursor before each change, so afterTextChanged can
 * undo an edit that goes past five lines. It also marks an "@name " mention for whole removal when
 * its trailing space is deleted. A share prefill fills the field with a prefix whose length is
 * kept in shareIndex. An edit starting inside that prefix, or any edit when
 * ChatSystemStatus.shareAllowInput is false, drops the share and empties the field. Sending runs
 * checkIfCanSend and then goes through the current channel.
 */
package com.bravalio.platform.android.chatsystem.widget.chatInput.inputView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystem.ChatInputManager;
import com.bravalio.platform.android.chatsystem.ChatSystem;
import com.bravalio.platform.android.chatsystem.ChatSystemStatus;
import com.bravalio.platform.android.chatsystem.ChatViewManager;
import com.bravalio.platform.android.chatsystem.model.ChatChannel;
import com.bravalio.platform.android.chatsystem.model.ChatInputStatus;
import com.bravalio.platform.android.chatsystem.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.EmojiInputFilter;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventCode;
import com.bravalio.platform.android.chatsystem.utils.KeyboardUtils;
import com.bravalio.platform.android.log.SDKLog;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CSChatInputEditText extends AppCompatEditText {

    private Context mContext;
    private Activity mActivity;

    private EventBus.EventListener mOnAddTextListener;
    private EventBus.EventListener mOnSendMessageListener;

    private int endFlagIndex = -1;
    private int startFlagIndex = -1;

    private int endEmojiIndex = -1;
    private int startEmojiIndex = -1;

    /**
     * Only MAX_LINES is read here, to cap visible lines in setMaxLines; the watcher separately
     * rejects text longer than five lines.
     */
    private int MAX_LINES = 8;
    private int MAX_LENGTH = 400;

    private boolean mDisabled = false;

    /**
     * Set just before the share prefill calls setText, so the share checks in beforeTextChanged
     * skip that one change.
     */
    private boolean needWatchFlag = false;

    private long lastTime = 0;

    /**
     * Length of the share prefix written by WATCH_SHARE_SEND: text before this offset is the
     * share, text from it on is the user's own.
     */
    private int shareIndex = -1;

    private TextWatcher textWatcher = new TextWatcher() {
        // Text length after the previous change, so afterTextChanged can tell whether an '@'
        // before the cursor was just typed (the text grew) or was left there by a deletion.
        private int mLength;
        private String preValue;
        private int preCursor;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The share check applies only while a share is watched and this change is not the
            // prefill. When input is allowed, only an edit starting inside the prefix drops the
            // share; otherwise any edit drops it. The setText("") here runs this watcher again
            // from inside the current call.
            if (ChatSystemStatus.needWatchShare() && !needWatchFlag) {
                if (ChatSystemStatus.shareAllowInput) {
                    if (start < shareIndex) {
                        ChatSystemStatus.clearWatchShare();
                        setText("");
                    }
                } else {
                    ChatSystemStatus.clearWatchShare();
                    setText("");
                }
            }
            // Reset on every change, so the prefill exemption covers exactly one change.
            needWatchFlag = false;
            preValue = s.toString();
            preCursor = getSelectionStart();
            // A one-character deletion or replacement of a space may end a mention. The $ anchor
            // means only a mention at the very end of the text counts. Example: in "hi @Bob " with
            // start 7, the match spans 3 to 8, and m.end() - 1 = 7 equals start, so startFlagIndex
            // = 8 - 5 = 3 and endFlagIndex = 7.
            if (count == 1) {
                char _c = s.charAt(start);
                if (_c == ' ') {
                    ArrayList<String> atNames = ChatSystemStatus.getAtNames();
                    for (int i = 0; i < atNames.size(); ++i) {
                        String o = atNames.get(i);
                        // Pattern.quote makes a name containing regex symbols match literally.
                        Pattern p = Pattern.compile("\\@" + Pattern.quote(o) + " $");
                        Matcher m = p.matcher(preValue);
                        if (m.find()) {
                            if (m.end() - 1 == start) {
                                // deleting the space after "@name" removes the whole mention
                                endFlagIndex = start;
                                startFlagIndex = m.end() - m.group().length();
                                break;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            int position = getSelectionStart();
            // More than five lines: the text and cursor from before the change are put back and a
            // tip is shown. The method returns before mLength is updated and before a typing
            // status is sent.
            if (getLineCount() > 5) {
                restorePreState(preCursor);
                ChatSystem.showTipView(ChatSystemUtils.getMessage("send_length_limit"));
                return;
            }
            // The character just before the cursor is read only when the text is non-empty and the
            // cursor is past the start.
            if (!(editable.length() <= 0 || position <= 0)) {
                char _c = editable.charAt(position - 1);

                if (_c == '@') {
                    // A freshly typed '@' opens player selection through ChatSystem and hides the
                    // input, but only when the current channel has mentions on.
                    if (mLength < editable.length() && ChatChannelUtils.getCurChannel() != null && ChatChannelUtils.getCurChannel().isOnAt()) {
                        ChatSystem.atPlayerCallUnity();
                        ChatViewManager.hideInput();
                    }
                }
            }

            mLength = editable.length();

            // The typing status goes out only as often as the static throttle lets it. The flag is
            // true when the field is now empty.
            throttle.attempt(new Runnable() {
                @Override
                public void run() {
                    ChatSystem.onTypingCallUnity(editable.length() == 0);
                }
            });

            // Checks for a literal backslash followed by 'n', for example pasted text "a\nb" that
            // is four characters long. Each such pair becomes a real newline, or is removed when
            // the field already has five or more lines. The cursor then moves to the end.
            if (editable.toString().contains("\\n")) {
                String value = "\n";
                if (getLineCount() >= 5) {
                    value = "";
                }
                setText(editable.toString().replaceAll("\\\\n", value));
                setSelection(getText().length());
            }
            // Completes the mention removal marked in beforeTextChanged. The indexes are reset
            // before editable.delete because delete runs this watcher again, which would otherwise
            // delete a second time.
            if (endFlagIndex != -1 && startFlagIndex != -1) {
                int tempIndex = endFlagIndex;
                endFlagIndex = -1;
                editable.delete(startFlagIndex, tempIndex);
                startFlagIndex = -1;
            }
        }

        // Puts back the text saved in beforeTextChanged and the given cursor. Errors are printed,
        // not thrown.
        private void restorePreState(int cursor) {
            try {
                setText(preValue);
                setSelection(cursor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The context must be an Activity, or the cast throws. Every instance registers its own
     * event-bus listeners.
     */
    public CSChatInputEditText(Context context) {
        super(context);
        mContext = context;
        mActivity = (Activity) context;
        initView();
        initEvents();
        addTextChangedListener(textWatcher);
        setFilters(new InputFilter[] { new EmojiInputFilter() });
    }

    private void initView() {
        // Fixed width of 706 ui units, placed at the bottom of a LinearLayout parent.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(706), LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        int verticalPadding = ChatSystemUtils.ui2px(40);
        int padding = ChatSystemUtils.ui2px(9);
        int padding_left = ChatSystemUtils.ui2px(20);
        // For ar_SA the left and right margins swap and the text runs right to left.
        if(Constant.language.equals("ar_SA")){
            layoutParams.setMargins(ChatSystemUtils.ui2px(10), verticalPadding, ChatSystemUtils.ui2px(32), verticalPadding);
            this.setTextDirection(View.TEXT_DIRECTION_RTL);
        }else{
            layoutParams.setMargins(ChatSystemUtils.ui2px(32), verticalPadding, ChatSystemUtils.ui2px(10), verticalPadding);
        }

        setLayoutParams(layoutParams);
        setPadding(padding_left, padding, padding_left, padding);
        setMaxLines(MAX_LINES);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
        setTextColor(0xffa3a3a3);
        setBackgroundColor(Color.parseColor("#151313"));
        setHint(ChatSystemUtils.getMessage("placeholder"));
        setFocusableInTouchMode(true);
    }

    /**
     * Wires four event-bus codes to this field: text insertion, send, draft saving and share
     * prefill.
     */
    private void initEvents() {
        mOnAddTextListener = new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject eventData) {
                // A missing "text" key gives an empty string, and "is_at" defaults to false.
                String text = eventData.optString("text");
                boolean isAt = eventData.optBoolean("is_at", false);
                addText(text, isAt);
            }
        };

        mOnSendMessageListener = new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject eventData) {
                // Sends are ignored while the field shows the disabled tip.
                if (mDisabled) {
                    return;
                }

                // With a share watched, only text after the prefix is sent as a user message, and
                // only if there is some. The share itself is always sent. Otherwise a text the
                // checks reject stays in the field and starts no cooldown. The field is then
                // cleared and event 113 posted.
                String content = getText().toString();
                if (ChatSystemStatus.needWatchShare()) {
                    if (ChatSystemStatus.shareAllowInput && content.length() > shareIndex
                            && !content.substring(shareIndex).matches("^\\s*$")) {
                        sendMessage(content.substring(shareIndex));
                    }
                    ChatSystemStatus.sendShare();
                } else if (!sendMessage(content)) {
                    return;
                }

                setText("");
                EventBus.getDefault().postMessage(EventCode.START_COUNTDOWN_TEXT, null);
            }
        };

        EventBus.getDefault().registerListener(EventCode.ADD_INPUT_TEXT, mOnAddTextListener);
        EventBus.getDefault().registerListener(EventCode.USER_SEND_MESSAGE, mOnSendMessageListener);

        // Stores the current text as the current channel's draft and passes it on through
        // ChatSystem under "updateEditDraft", with the channel id.
        EventBus.getDefault().registerListener(EventCode.SAVE_EDIT_DRAFT, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject jsonObject) {
                try {
                    ChatChannel curChannel = ChatChannelUtils.getCurChannel();
                    if (curChannel == null) {
                        return;
                    }

                    // Nothing is saved for a channel whose input status is DISABLE.
                    if (ChatInputManager.getChatInputStatus(curChannel.getChannelId()).getType() == ChatInputStatus.DISABLE) {
                        return;
                    }

                    String editDraft = "";
                    if (getText() != null) {
                        editDraft = getText().toString();
                        curChannel.setEditDraft(editDraft);
                    } else {
                        curChannel.setEditDraft("");
                    }

                    JSONObject params = new JSONObject();
                    params.put("channel_id", curChannel.getChannelId());
                    params.put("edit_draft", editDraft);
                    ChatSystem.nativeCallUnity("updateEditDraft", params);

                } catch (Exception e) {
                    // Any failure, including JSON errors, is written to the SDK file log rather
                    // than thrown.
                    SDKLog.writeTOFileLog(e,"SDK_EXCEPTION_LOG");
                }
            }
        });

        // Share prefill: writes the share text, records its length as shareIndex and puts the
        // cursor right after it. needWatchFlag stops this setText from dropping the share in the
        // watcher.
        EventBus.getDefault().registerListener(EventCode.WATCH_SHARE_SEND, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                if (mDisabled) {
                    return;
                }

                needWatchFlag = true;
                String text = ChatSystemStatus.getWatchSendText();
                shareIndex = text.length();
                setText(text);
                setSelection(shareIndex);
            }
        });
    }

    /**
     * Returns early only when the field is already enabled and is asked to enable again; a
     * repeated disable still runs and replaces the tip. Disabling blocks focus and shows the tip
     * as centred orange text, and enabling empties the field. Both setText calls pass through the
     * watcher.
     */
    public void setDisabled(boolean disabled, String tip) {
        if (mDisabled == disabled && !mDisabled) {
            return;
        }
        this.mDisabled = disabled;
        if (disabled) {
            setFocusable(false);
            setFocusableInTouchMode(false);
            setText(tip);
            setTextColor(0xffe8951e);
            setGravity(Gravity.CENTER);
        } else {
            setFocusable(true);
            setFocusableInTouchMode(true);
            setText("");
            setTextColor(0xffa3a3a3);
            setGravity(Gravity.START);
        }
    }

    // 插入文本
    private void addText(String text, boolean isAt) {
        // For a mention, '@' is added unless the character before the cursor is already '@'. A
        // space is appended so the mention fits the "@name " pattern used for deletion. Afterwards
        // the cursor goes after the mention.
        if(isAt){
            // A cursor at 0, or past the text, always gets the '@' prefix.
            int curCursor = getSelectionStart();
            String curContent = getText().toString();
            if(curCursor <= curContent.length() && curCursor > 0){
                char _c = curContent.charAt(curCursor - 1);
                if(_c != '@'){
                    text = "@" + text;
                }
            }else{
                text = "@" + text;
            }
            text = text + " ";
            requestFocus();
            KeyboardUtils.showKeyboard(this);
        }
        // Cursor placement after a mention. Example: text "hi you" with the cursor at 3, inserting
        // "@Bob ": lengthBefore is 6 and the new length is 11, so the cursor goes to 3 + 11 - 6 =
        // 8, right after the mention. If the text was appended, the cursor goes to the end.
        int cursor = getSelectionStart();
        int lengthBefore = getText().length();
        addText(text);
        if(isAt){
            int textLength = getText().length();
            setSelection(cursor < 0 || cursor >= lengthBefore ? textLength : cursor + textLength - lengthBefore);
        }
    }

    /**
     * Inserts at the cursor, or appends when there is no cursor or the cursor is at the end. It
     * does nothing while the field is disabled.
     */
    private void addText(String text) {
        if (mDisabled) {
            return;
        }
        int index = getSelectionStart();
        Editable editable = getEditableText();
        if (index < 0 || index >= editable.length()) {
            editable.append(text);
        } else {
            editable.insert(index, text);
        }
    }

    /**
     * Returns false only when checkIfCanSend refuses. It returns true even when there is no
     * current channel and nothing is sent. Channels that need payment use userSendPayMessage. The
     * checks read the whole field, not the content argument.
     */
    private boolean sendMessage(String content) {
        if(checkIfCanSend()) {
            ChatSystemUtils.log("SendMessage::: " + content);

            ChatChannel curChannel = ChatChannelUtils.getCurChannel();

            if (curChannel != null) {
                if(curChannel.isNeedPay()){
                    curChannel.userSendPayMessage(content);
                }else{
                    curChannel.userSendMessage(content);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The checks run in this order: mute, line count, blank text, cooldown. The first one that
     * fails shows its tip and returns false. A positive mute value other than 1 or 2 refuses
     * without a tip.
     */
    private boolean checkIfCanSend(){
        String content = getText().toString();

        ChatChannel curChannel = ChatChannelUtils.getCurChannel();

        if(curChannel != null && curChannel.getMuted() > 0){
            if(curChannel.getMuted() == 1){
                ChatSystem.showTipView(ChatSystemUtils.getMessage("send_muted_limit"));
            }else if(curChannel.getMuted() == 2){
                ChatSystem.showTipView(ChatSystemUtils.getMessage("send_muted_refund_limit"));
            }
            return false;
        }

        if (getLineCount() > 5) {
            ChatSystem.showTipView(ChatSystemUtils.getMessage("send_length_limit"));
            return false;
        }

        // 内容只有空白时不进行发送
        if (content.matches("^\\s*$")) {
            ChatSystem.showTipView(ChatSystemUtils.getMessage("send_empty_limit"));
            return false;
        }

        if(curChannel != null && curChannel.isMsgCd()){
            ChatSystem.showTipView(ChatSystemUtils.getMessage("send_time_limit"));
            return false;
        }

        return true;
    }

    /**
     * Static, so every input field shares one typing throttle.
     */
    private static ChatSystemUtils.Throttle throttle = new ChatSystemUtils.Throttle(300);

    public void clearInput() {
        setText("");
    }

    /**
     * On a press while the chat is in full view, an "input" click is reported through ChatSystem.
     * The normal touch handling still runs, so focus and cursor placement keep working.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (ChatViewManager.isFullView()) {
                ChatSystem.onButtonClickCallUnity("input");
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Rebuilds the layout params: 606 ui units wide when the current channel has tools enabled,
     * 706 otherwise, with the same mirrored margins.
     */
    public void changeWidth() {

        int mWidth = ChatSystemUtils.ui2px(706);
        ChatChannel mChannel = ChatChannelUtils.getCurChannel();
        if (mChannel != null && mChannel.isEnableTool()) {
            mWidth = ChatSystemUtils.ui2px(606);
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        int verticalPadding = ChatSystemUtils.ui2px(40);
        // Mirrored for Arabic, as in initView.
        if (Constant.language.equals("ar_SA")) {
            layoutParams.setMargins(ChatSystemUtils.ui2px(10), verticalPadding, ChatSystemUtils.ui2px(32), verticalPadding);
        } else {
            layoutParams.setMargins(ChatSystemUtils.ui2px(32), verticalPadding, ChatSystemUtils.ui2px(10), verticalPadding);
        }
        setLayoutParams(layoutParams);
    }

}

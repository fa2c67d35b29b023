/*
 * Sets up the chat's text box and wires it both ways. Every edit runs the TextWatcher, which tells
 * the bound InputLayout whether the trimmed text is empty and passes the text to the optional
 * listener. Two MsgListViewModel live values push into it: addInputText inserts a token at the
 * cursor, and setInputText replaces the whole text. The InputLayout and the listener may both be
 * unset, and each is checked for null before use.
 */
package com.bravalio.platform.android.gmchatnew.ui.input;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bravalio.platform.android.chatsystem.viewmodel.livedata.Observer;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;

/**
 * The text box of the customer-service chat. Emoji tokens are appended to it
 * (MsgListViewModel.addInputText) and its text can be set (setInputText); each change enables or
 * disables the send button and goes to the listener (the FAQ suggestions).
 */
public class InputEditText extends EditText {
    private InputLayout inputLayout;
    private AfterTextChangedListener afterTextChangedListener;

    public interface AfterTextChangedListener {
        void afterTextChanged(String text);
    }

    public InputEditText(Context context) {
        super(context);
        // Zero width with weight 1 lets the box fill the free width of a horizontal LinearLayout
        // row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        lp.setMargins(ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(20));
        setLayoutParams(lp);
        // Grows with its content up to five lines, then scrolls inside.
        setMaxLines(5);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(38));
        setTextColor(0xFF222222);
        setHintTextColor(0xFF8A8A8A);
        setBackgroundColor(0xFFF4F4F4);
        setPadding(ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(16), ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(16));

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (inputLayout != null) {
                    // Blank or whitespace-only text gives status 0 and anything else gives 1; e.g.
                    // "  " gives 0 and " a " gives 1.
                    inputLayout.changeToolStatus(text.trim().isEmpty() ? 0 : 1);
                }
                if (afterTextChangedListener != null) {
                    afterTextChangedListener.afterTextChanged(text);
                }
            }
        });

        MsgListViewModel.addInputText.observe(new Observer<String>() {
            @Override
            public void onChanged(String token) {
                // getSelectionStart is -1 when there is no cursor, so max clamps it to 0 and the
                // token goes to the front; otherwise it lands at the cursor.
                getText().insert(Math.max(0, getSelectionStart()), token);
            }
        });
        MsgListViewModel.setInputText.observe(new Observer<String>() {
            @Override
            public void onChanged(String text) {
                // setText runs the TextWatcher too, so the send status and the listener follow the
                // new text.
                setText(text);
                // Moves the cursor to the end, so a following token insert lands after the set
                // text.
                setSelection(getText().length());
            }
        });
    }

    /**
     * Until this is called, edits leave the send status unchanged.
     */
    public void bindInputLayout(InputLayout layout) {
        inputLayout = layout;
    }

    public void setAfterTextChangedListener(AfterTextChangedListener listener) {
        afterTextChangedListener = listener;
    }
}

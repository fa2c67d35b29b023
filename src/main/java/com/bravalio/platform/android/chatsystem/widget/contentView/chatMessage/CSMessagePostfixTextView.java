/*
 * Shows a message's postfix text as an underlined line, kept hidden until a non-empty postfix
 * arrives.
 */
package com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;

public class CSMessagePostfixTextView extends AppCompatTextView {

    public CSMessagePostfixTextView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Fills the parent's width and wraps its height as a LinearLayout child.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setGravity(Gravity.LEFT);
        setLayoutParams(lp);
        setTextColor(0xFF0C7722);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(36));
        setVisibility(GONE);
    }

    /**
     * A null message or an empty postfix hides the view and clears its text. An unchanged postfix
     * returns early, so the existing underline span is kept.
     */
    public void setViewData(ChatMessage message) {
        if (message == null || TextUtils.isEmpty(message.getPostfixMessage())) {
            if (getText().toString() == "") {
                return;
            }
            setVisibility(GONE);
            setText("");
            return;
        }
        //相同数值，不变
        if (message.getPostfixMessage().equals(getText().toString())) {
            return;
        } else {
            //不同数值，显示，下划线
            setVisibility(VISIBLE);
            // The UnderlineSpan covers the whole postfix, from 0 to its length.
            final SpannableString spannableString = new SpannableString(message.getPostfixMessage());
            spannableString.setSpan(new UnderlineSpan(),0,spannableString.length(),0);
            setText(spannableString);
        }
    }
}

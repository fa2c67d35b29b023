/*
 * Shows a chat message's postfix text as one underlined green line across the parent's width, and
 * stays hidden until it has text; setViewData hides and clears it when the message has no postfix,
 * and skips rebuilding the span when the postfix already shown is the same.
 */
package com.bravalio.platform.android.chatsystem.widget.chatMessage;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;

public class CSMessagePostfixTextView extends AppCompatTextView {
    public CSMessagePostfixTextView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The ar_SA locale gets right-to-left text direction; every other language gets left
        // gravity instead.
        if (Constant.language.equals("ar_SA")) {
            setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            setGravity(Gravity.LEFT);
        }
        setLayoutParams(params);
        setTextColor(0xff0c7722);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(36));
        setVisibility(GONE);
    }

    public void setViewData(ChatMessage message) {
        if (message == null || TextUtils.isEmpty(message.getPostfixMessage())) {
            if (getText().toString() != "") {
                setVisibility(GONE);
                setText("");
            }
            return;
        }

        // The postfix is already shown, so the span is not rebuilt.
        if (message.getPostfixMessage().equals(getText().toString())) {
            return;
        }

        setVisibility(VISIBLE);
        SpannableString s = new SpannableString(message.getPostfixMessage());
        // The underline covers the whole postfix, from 0 to its length.
        s.setSpan(new UnderlineSpan(), 0, s.length(), 0);
        setText(s);
    }
}

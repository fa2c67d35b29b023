/*
 * Builds a single-row dark strip with the quoted message's text, cut with an ellipsis when too
 * long, and a cross at the end. setRefChatMessage fills and shows the strip, or hides it. The
 * cross does not hide the strip itself; it clears the static MsgListViewModel.refMessageLiveData
 * that holds the current quote.
 */
package com.bravalio.platform.android.gmchatnew.ui.input;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;

/**
 * "Reply: ..." strip above the input while a message is quoted; its cross drops the quote.
 */
public class CSChatInputRefView extends LinearLayout {
    private final TextView contentView;

    public CSChatInputRefView(Context context, InputLayout inputLayout) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(80)));
        setPadding(ChatSystemUtils.ui2px(30), 0, ChatSystemUtils.ui2px(30), 0);
        setBackgroundColor(0xFF3C3C3C);

        contentView = new TextView(context);
        // Zero width with weight 1 lets the text take all the room the cross leaves.
        contentView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        contentView.setSingleLine(true);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        contentView.setTextColor(0xFFDDDDDD);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(30));
        addView(contentView);

        TextView cancel = new TextView(context);
        cancel.setText("\u00D7");
        cancel.setTextColor(0xFFFFFFFF);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(48));
        cancel.setPadding(ChatSystemUtils.ui2px(20), 0, 0, 0);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the live data is cleared here; within this class the strip hides through
                // setRefChatMessage(null).
                MsgListViewModel.refMessageLiveData.setValue(null);
            }
        });
        addView(cancel);
        // Starts hidden until a message is quoted.
        setVisibility(GONE);
    }

    /** Null hides the strip. */
    public void setRefChatMessage(ChatMessage message) {
        if (message == null) {
            setVisibility(GONE);
            return;
        }
        // Joins the text looked up for "reply" with the message; e.g. a label "Reply" and the
        // message "hello" show "Reply: hello".
        contentView.setText(ChatSystemUtils.getMessage("reply") + ": " + message.getMessage());
        setVisibility(VISIBLE);
    }
}

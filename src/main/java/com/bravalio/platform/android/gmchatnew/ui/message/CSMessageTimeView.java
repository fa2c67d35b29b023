package com.bravalio.platform.android.gmchatnew.ui.message;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time line at the top of a message row (id 1), shown when five minutes or more passed since the
 * message before it.
 */
public class CSMessageTimeView extends TextView {
    private static final long GAP_SECONDS = 300;

    public CSMessageTimeView(Context context) {
        super(context);
        setId(1);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(28));
        setTextColor(0xFF9A9A9A);
        setPadding(0, ChatSystemUtils.ui2px(20), 0, 0);
    }

    /** previousTime: the send time (s) of the message before, 0 for the first. */
    public void setTime(ChatMessage message, long previousTime) {
        if (message.getSendTime() <= 0 || message.getSendTime() - previousTime < GAP_SECONDS) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(message.getSendTime() * 1000)));
    }
}

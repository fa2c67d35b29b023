/*
 * Builds a round, translucent blue button with a white down arrow, pinned to the bottom-right
 * corner of a FrameLayout parent. It starts hidden and is shown or hidden only through
 * setScrollToBottom.
 */
package com.bravalio.platform.android.gmchatnew.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

/**
 * Round "jump to the newest message" button at the bottom right of the list, shown while the
 * list is scrolled up.
 */
public class CSUnreadBottomView extends TextView {

    public CSUnreadBottomView(Context context) {
        super(context);
        // Width and height are the same and the drawable is an oval, so the background is a
        // circle.
        int size = ChatSystemUtils.ui2px(100);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.END);
        lp.setMargins(0, 0, ChatSystemUtils.ui2px(30), ChatSystemUtils.ui2px(30));
        setLayoutParams(lp);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(0xCC2F7BE5);
        setBackground(bg);
        setGravity(Gravity.CENTER);
        setText("\u2193");
        setTextColor(0xFFFFFFFF);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(50));
        // Stays hidden until setScrollToBottom(true); GONE also frees its layout space.
        setVisibility(GONE);
    }

    public void setScrollToBottom(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }
}

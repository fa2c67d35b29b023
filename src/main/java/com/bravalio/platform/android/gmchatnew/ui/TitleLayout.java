/*
 * Builds the chat's top bar as a FrameLayout: a translucent black strip of fixed scaled height
 * with a white centred title. A cross at its end closes the chat through GMChatSystem. Its layout
 * params are ConstraintLayout ones pinned to the parent's top, so it is meant to sit in a
 * ConstraintLayout.
 */
package com.bravalio.platform.android.gmchatnew.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravalio.platform.android.gmchatnew.GMChatSystem;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

/**
 * Title bar at the top of the chat (id 8): the customer-service title and a close button.
 */
public class TitleLayout extends FrameLayout {

    public TitleLayout(Context context) {
        super(context);
        // A fixed id lets sibling constraints refer to this bar.
        setId(8);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(120));
        lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        setLayoutParams(lp);
        setBackgroundColor(0x66000000);

        TextView title = new TextView(context);
        title.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The title text is looked up once at construction; the bar never refreshes it later.
        title.setText(ChatSystemUtils.getMessage("gm_subtitle"));
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(44));
        addView(title);

        TextView close = new TextView(context);
        // The cross fills the bar's height at a fixed scaled width, giving a larger tap area than
        // the glyph itself.
        close.setLayoutParams(new LayoutParams(ChatSystemUtils.ui2px(120), LayoutParams.MATCH_PARENT, Gravity.END));
        close.setGravity(Gravity.CENTER);
        close.setText("\u00D7");
        close.setTextColor(0xFFFFFFFF);
        close.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(70));
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only asks the GMChatSystem singleton to hide the chat view; this bar
                // keeps no state of its own.
                GMChatSystem.getInstance().hideChatView();
            }
        });
        addView(close);
    }
}

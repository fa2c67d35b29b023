/*
 * Shows a small square status badge beside the player's bubble. setStatus rebuilds its whole look
 * from the status code alone, so a recycled view keeps nothing from its previous row. Failed gets
 * a filled oval with white text, sending clears the background and uses grey text, and every other
 * value hides it.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

/**
 * Send state beside the player's bubble (id 6): "…" while sending, a red "!" when it failed.
 */
public class CSMessageSendStatusView extends TextView {

    public CSMessageSendStatusView(Context context) {
        super(context);
        setId(6);
        int size = ChatSystemUtils.ui2px(44);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        // Centred vertically in its RelativeLayout parent. The right margin leaves a gap on its
        // right side.
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.setMargins(0, 0, ChatSystemUtils.ui2px(10), 0);
        setLayoutParams(lp);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(30));
        // Hidden until setStatus reports sending or failed.
        setVisibility(GONE);
    }

    /** 2 sending, 3 failed; any other status hides the view. */
    public void setStatus(int status, ChatMessage message) {
        if (status == 3) {
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            bg.setColor(0xFFE53935);
            setBackground(bg);
            setTextColor(Color.WHITE);
            setText("!");
            setVisibility(VISIBLE);
        } else if (status == 2) {
            // Clears the oval that an earlier failed state may have set on this same view.
            setBackground(null);
            setTextColor(0xFF9A9A9A);
            // U+2026 is the single ellipsis character.
            setText("\u2026");
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }
}

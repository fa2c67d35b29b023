/*
 * Draws a solved/unsolved feedback bar under a message: a divider, then a row of two halves split
 * by a thin vertical line, each half an icon and a label. setChatMessage reads the message's
 * showSolved state. -1 hides the bar, 0 shows both halves unselected and lets one tap choose, and
 * 1 or 2 show the left or right half as chosen. A tap in state 0 stores the choice in this view
 * and in the message and sends it with NetWorkRequestUtils.sendFeedback. After that, later binds
 * show it as chosen and further taps do nothing.
 */
package com.bravalio.platform.android.gmchatnew.ui.policewar;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.TextViewCompat;

import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.MessageFeedbackView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.NetWorkRequestUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class PoliceWarMessageFeedbackView extends MessageFeedbackView {

    private final PartLayout leftPart;
    private final PartLayout rightPart;

    /**
     * Uses the same codes as the message: -1 hidden, 0 undecided, 1 left half (gm_solved), 2 right
     * half (gm_unsolved).
     */
    private int showSolved = -1;

    public PoliceWarMessageFeedbackView(Context context) {
        super(context);

        setOrientation(VERTICAL);
        // The fixed height of 120 units is the 30-unit divider margin, plus the 4-unit divider,
        // plus the 86-unit row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(630), ChatSystemUtils.ui2px(120));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(params);

        ImageView divider = new ImageView(context);

        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(630), ChatSystemUtils.ui2px(4));
        dividerParams.setMargins(0, ChatSystemUtils.ui2px(30), 0, 0);
        divider.setLayoutParams(dividerParams);
        divider.setImageDrawable(ChatSystemUtils.getLocalDrawable("pw_storyline_divider"));
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(divider);

        LinearLayout partsLayout = new LinearLayout(context);
        partsLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        partsLayout.setOrientation(HORIZONTAL);

        // Each half has width 0 and weight 1, so the two halves split what the 4-unit middle line
        // leaves: (630 - 4) / 2 = 313 units each.
        leftPart = new PartLayout(context, true, ChatSystemUtils.getMessage("gm_solved"));
        partsLayout.addView(leftPart);

        ImageView midView = new ImageView(context);
        LinearLayout.LayoutParams midViewParams = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(4), ChatSystemUtils.ui2px(44));
        midViewParams.gravity = Gravity.CENTER;
        midView.setLayoutParams(midViewParams);
        midView.setBackgroundColor(0xFFDDECFF);
        partsLayout.addView(midView);

        rightPart = new PartLayout(context, false, ChatSystemUtils.getMessage("gm_unsolved"));
        partsLayout.addView(rightPart);

        addView(partsLayout);
    }

    @Override
    public void setChatMessage(ChatMessage chatMessage) {
        setVisibility(View.VISIBLE);
        long msgId = chatMessage.getMsgId();
        showSolved = chatMessage.getShowSolved();

        XinydUtils.logD("showSolved:"+showSolved);

        // Returning here, before any listener is set, means a hidden bar offers no choice.
        if (showSolved == -1) {
            setVisibility(View.GONE);
            return;
        }

        if (showSolved == 0) {
            // Both halves are reset first, so a view rebound from a chosen message does not keep a
            // lit icon.
            leftPart.setActive(false);
            rightPart.setActive(false);

            // Listeners are only attached in state 0. Ones attached on an earlier bind may stay,
            // but the check on the current field inside them makes them do nothing once a choice
            // exists.
            leftPart.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The check reads the field, not the value at bind time, so only the first tap
                    // counts. After it, showSolved is 1 or 2 and a tap on either half is ignored.
                    if (PoliceWarMessageFeedbackView.this.showSolved == 0) {
                        PoliceWarMessageFeedbackView.this.showSolved = 1;
                        // The choice is also written into the message, so rebinding the same
                        // message shows it as chosen.
                        chatMessage.setShowSolved(1);
                        leftPart.setActive(true);
                        // Only the tapped half is lit. The other keeps the unselected icon set
                        // above.
                        NetWorkRequestUtils.sendFeedback(msgId, 1);
                    }
                }
            });
            rightPart.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (PoliceWarMessageFeedbackView.this.showSolved == 0) {
                        PoliceWarMessageFeedbackView.this.showSolved = 2;
                        chatMessage.setShowSolved(2);
                        rightPart.setActive(true);
                        NetWorkRequestUtils.sendFeedback(msgId, 2);
                    }
                }
            });
        } else if (showSolved == 1) {
            leftPart.setActive(true);
            rightPart.setActive(false);
        } else if (showSolved == 2) {
            leftPart.setActive(false);
            rightPart.setActive(true);
        }
    }

    /**
     * One half of the row. isLeft picks which icon set setActive uses, and the label text is fixed
     * at construction.
     */
    class PartLayout extends LinearLayout {

        private ImageView iconView;
        private PoliceWarTextView textView;
        private static final int ICON_ID = 1;
        private boolean isLeft;
        public PartLayout(Context context, boolean isLeft, String text) {
            super(context);
            this.isLeft = isLeft;
            setOrientation(HORIZONTAL);
            // Width 0 with weight 1 lets the parent row share its width equally between the two
            // halves.
            setLayoutParams(new LinearLayoutCompat.LayoutParams(0, ChatSystemUtils.ui2px(86), 1.0F));
            setGravity(Gravity.CENTER_VERTICAL);
            setPadding(ChatSystemUtils.ui2px(20), 0, 0, 0);
            setBackgroundColor(Color.TRANSPARENT);

            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(relativeLayout);

            iconView = new ImageView(context);
            RelativeLayout.LayoutParams iconViewParams = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(49), ChatSystemUtils.ui2px(46));
            iconViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            iconViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
            iconView.setLayoutParams(iconViewParams);
            // The id lets the label be placed RIGHT_OF the icon inside this RelativeLayout.
            iconView.setId(ICON_ID);
            relativeLayout.addView(iconView);

            textView = new PoliceWarTextView(context, PoliceWarTextView.FontType.HEAD, false);
            textView.setMaxLines(1);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
            RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(86));
            textViewParams.setMargins(ChatSystemUtils.ui2px(18), 0, 0, 0);
            textViewParams.addRule(RelativeLayout.RIGHT_OF, ICON_ID);
            textView.setLayoutParams(textViewParams);
            textView.setText(text);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextColor(0xFF264064);
            // Long labels shrink uniformly from 32 down to 16 units, in 1-unit steps, to fit the
            // single allowed line.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, ChatSystemUtils.ui2px(16), ChatSystemUtils.ui2px(32), 1, TypedValue.COMPLEX_UNIT_PX);
            relativeLayout.addView(textView);
        }

        public void setActive(boolean active) {
            if (!active) {
                iconView.setImageDrawable(ChatSystemUtils.getLocalDrawable(isLeft?"pw_gm_resolved_unselected":"pw_gm_unsolved_unselected"));
            } else {
                iconView.setImageDrawable(ChatSystemUtils.getLocalDrawable(isLeft?"pw_gm_resolved_selected":"pw_gm_unsolved_selected"));
            }
        }
    }
}

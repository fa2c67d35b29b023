/*
 * Builds the feedback strip shown under a chat message: a divider, a row with a "solved" and an
 * "unsolved" button, and a gray tip line. setChatMessage reads the message's showSolved value and
 * hides the strip for -1. For 0 it wires both buttons for one vote, and for 1 or 2 it lights the
 * side already chosen. A vote writes the choice into both the view's showSolved field and the
 * message, lights the tapped button and sends the choice with the message id through
 * NetWorkRequestUtils.sendFeedback.
 */
package com.bravalio.platform.android.gmchatnew.ui.mafiacity;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.bravalio.platform.android.gmchatnew.GMChatSystem;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.MessageFeedbackView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.NetWorkRequestUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class MafiaMessageFeedbackView extends MessageFeedbackView {
    /**
     * The two halves of the button row. Their labels and icons are reset on every setChatMessage
     * call.
     */
    private final PartLayout leftPart;
    private final PartLayout rightPart;

    /**
     * Shows the "ai_tips" text, except in common mode, where it is hidden.
     */
    private TextView aiTextView;

    /**
     * All sizes go through ChatSystemUtils.ui2px. The strip is 643 units wide, horizontally
     * centered and at least 104 tall.
     */
    public MafiaMessageFeedbackView(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ChatSystemUtils.ui2px(643),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(layoutParams);
        setMinimumHeight(ChatSystemUtils.ui2px(104));

        ImageView divider = new ImageView(context);
        LinearLayout.LayoutParams divider_params = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(643), ChatSystemUtils.ui2px(4));
        // The 4-tall divider plus 20 above and 20 below takes 44 units of height before the button
        // row.
        divider_params.setMargins(0, ChatSystemUtils.ui2px(20), 0, ChatSystemUtils.ui2px(20));
        divider.setLayoutParams(divider_params);
        divider.setImageDrawable(ChatSystemUtils.getLocalDrawable("mafia_gm_chat_storyline_divider_horizontal"));
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(divider);

        LinearLayout feedbackLayout = new LinearLayout(context);
        // The row is 60 tall, the same height each PartLayout gives itself.
        feedbackLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(60)));
        feedbackLayout.setOrientation(HORIZONTAL);

        leftPart = new PartLayout(context, "mafia_gm_chat_feedback_message_resolved_bg", ChatSystemUtils.getMessage("gm_solved"), "mafia_gm_chat_judge_message_like_");
        feedbackLayout.addView(leftPart);
        // Each half is 314 wide, and the right half gets a 14 left margin, so the row spans 314 +
        // 14 + 314 = 642 of the 643 width.
        rightPart = new PartLayout(context, "mafia_gm_chat_feedback_message_unresolved_bg", ChatSystemUtils.getMessage("gm_unsolved"), "mafia_gm_chat_judge_message_dislike_");
        ((LinearLayout.LayoutParams)rightPart.getLayoutParams()).setMargins(ChatSystemUtils.ui2px(14), 0, 0, 0);
        feedbackLayout.addView(rightPart);
        addView(feedbackLayout);

        aiTextView = new TextView(context);
        LinearLayout.LayoutParams layoutParamsAI = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParamsAI.setMargins(0, ChatSystemUtils.ui2px(10), 0, 0);
        aiTextView.setLayoutParams(layoutParamsAI);
        aiTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(30));
        aiTextView.setTextColor(Color.parseColor("#737373"));
        aiTextView.setGravity(Gravity.CENTER);
        addView(aiTextView);
    }

    /**
     * One tappable half of the row: a background drawable, a 50-wide icon and a white label. The
     * icon has no drawable until setActive is first called.
     */
    class PartLayout extends LinearLayout{
        private final String imagePrefix;
        public ImageView imageView;
        TextView textView;

        public void setActive(boolean active) {
            // The drawable name is the prefix plus "true" or "false", e.g.
            // "mafia_gm_chat_judge_message_like_" becomes "mafia_gm_chat_judge_message_like_true"
            // when active.
            imageView.setImageDrawable(ChatSystemUtils.getLocalDrawable(imagePrefix + (active ? "true" : "false")));
        }

        public PartLayout(Context context, String bgName, String text, String imgPrefix){
            super(context);

            imagePrefix = imgPrefix;

            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            setLayoutParams(new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(314), ChatSystemUtils.ui2px(60)));
            setBackground(ChatSystemUtils.getLocalDrawable(bgName));

            imageView = new ImageView(context);
            LinearLayout.LayoutParams iconLP =
                    new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(50), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            iconLP.setMargins(0, 0, ChatSystemUtils.ui2px(10), 0);
            iconLP.gravity = Gravity.CENTER_VERTICAL;
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setLayoutParams(iconLP);
            imageView.setPadding(0, 0, 0, 0);

            textView = new TextView(context);
            textView.setText(text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(36));
            // Auto-sizing shrinks the label from 36 down to 20 in 1-pixel steps, so longer text
            // can fit beside the icon inside the 314-wide half.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    textView,
                    ChatSystemUtils.ui2px(20),
                    ChatSystemUtils.ui2px(36),
                    1,
                    TypedValue.COMPLEX_UNIT_PX);
            textView.setTextColor(Color.WHITE);
            LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lpText.gravity =  Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(lpText);
            textView.setPadding(0,0,0,0);

            addView(imageView);
            addView(textView);
        }
    }

    /**
     * -1 hides the strip, 0 means no vote yet, 1 is solved and 2 is unsolved. The bind code and
     * both click listeners share this field.
     */
    private int showSolved = -1;
    @Override
    public void setChatMessage(ChatMessage message) {
        // Visibility is reset first because an earlier bind with -1 may have left the view gone.
        setVisibility(VISIBLE);

        // In common mode the tip line is hidden and cleared. Otherwise it shows the "ai_tips"
        // message.
        if (GMChatSystem.getInstance().isCommon()) {
            aiTextView.setVisibility(GONE);
            aiTextView.setText(ChatSystemUtils.getMessage(""));
        } else {
            aiTextView.setVisibility(VISIBLE);
            aiTextView.setText(ChatSystemUtils.getMessage("ai_tips"));
        }

        // Captured as a final local so the click listeners send feedback for this message id.
        final long msgId = message.getMsgId();

        showSolved = message.getShowSolved();
        leftPart.textView.setText(ChatSystemUtils.getMessage("gm_solved"));
        rightPart.textView.setText(ChatSystemUtils.getMessage("gm_unsolved"));
        XinydUtils.logD("showSolved:" + showSolved);
        // A value outside -1 to 2 leaves the strip visible, with the icons and listeners as they
        // were.
        if (showSolved == -1) {
            this.setVisibility(View.GONE);
        } else if (showSolved == 0) {
            // Both icons start unlit, and listeners are attached only in this branch.
            leftPart.setActive(false);
            rightPart.setActive(false);
            leftPart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The guard lets only the first tap on either side count. Once the field
                    // becomes 1 or 2, both listeners do nothing, so repeated taps send no further
                    // feedback.
                    if (showSolved == 0) {
                        showSolved = 1;
                        // Writing back to the message means a later bind of the same message takes
                        // the 1 branch and shows the choice lit.
                        message.setShowSolved(1);
                        leftPart.setActive(true);
                        NetWorkRequestUtils.sendFeedback(msgId, 1);
                    }
                }
            });

            rightPart.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same single-vote guard as the left button, recording 2 for unsolved.
                    if (showSolved == 0) {
                        showSolved = 2;
                        message.setShowSolved(2);
                        rightPart.setActive(true);
                        NetWorkRequestUtils.sendFeedback(msgId, 2);
                    }
                }
            });
        } else if (showSolved == 1) {
            // An earlier vote is shown with the chosen side lit and no new listeners set.
            leftPart.setActive(true);
            rightPart.setActive(false);
        } else if (showSolved == 2) {
            leftPart.setActive(false);
            rightPart.setActive(true);
        }
    }
}

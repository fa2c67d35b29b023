/*
 * Renders a solved/unsolved feedback bar under a chat message: a top divider, then two equal-width
 * halves split by a vertical divider, each an icon plus a label. setChatMessage reads the
 * message's showSolved state and either hides the bar, leaves it awaiting a choice, or marks one
 * half as chosen. While awaiting, a click on either half stores the choice in both this view and
 * the message, switches that half to its active look, and sends the choice through
 * NetWorkRequestUtils.sendFeedback. Because each click handler first checks that the state is
 * still 0, only the first click counts.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.MessageFeedbackView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.NetWorkRequestUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class CSMessageFeedbackView extends MessageFeedbackView {
    // -1: hidden, 0: awaiting feedback, 1: solved, 2: unsolved
    private int showSolved = -1;
    /**
     * The "solved" half; a click on it records and sends 1.
     */
    private final PartLayout leftPart;
    /**
     * The "unsolved" half; a click on it records and sends 2.
     */
    private final PartLayout rightPart;

    public CSMessageFeedbackView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);

        // Fixed 643 x 104 UI units, centered in the parent.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(ChatSystemUtils.ui2px(643), ChatSystemUtils.ui2px(104));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(layoutParams);

        // 顶部分割线
        ImageView dividerView = new ImageView(context);
        LinearLayout.LayoutParams layoutParams1 = new LayoutParams(ChatSystemUtils.ui2px(643), ChatSystemUtils.ui2px(4));
        layoutParams1.setMargins(0, ChatSystemUtils.ui2px(20), 0, 0);
        dividerView.setLayoutParams(layoutParams1);
        dividerView.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_gm_chat_storyline_divider_horizontal"));
        dividerView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(dividerView);

        LinearLayout partContainer = new LinearLayout(context);
        LayoutParams layoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        partContainer.setLayoutParams(layoutParams2);
        partContainer.setOrientation(LinearLayout.HORIZONTAL);

        // The prefix is completed by setActive with "true" or "false", e.g.
        // "grand_gm_chat_judge_message_like_true".
        leftPart = new PartLayout(context, ChatSystemUtils.getMessage("gm_solved"), "grand_gm_chat_judge_message_like_");
        partContainer.addView(leftPart);

        // 中间分割线
        ImageView middleDivider = new ImageView(context);
        middleDivider.setLayoutParams(new LayoutParams(ChatSystemUtils.ui2px(4), ChatSystemUtils.ui2px(93)));
        middleDivider.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_gm_chat_storyline_divider_vertical"));
        partContainer.addView(middleDivider);

        rightPart = new PartLayout(context, ChatSystemUtils.getMessage("gm_unsolved"), "grand_gm_chat_judge_message_dislike_");
        // Extra top padding moves the dislike icon 5 units lower than the like icon.
        rightPart.imageView.setPadding(0, ChatSystemUtils.ui2px(5), 0, 0);
        partContainer.addView(rightPart);
        addView(partContainer);
    }

    @Override
    public void setChatMessage(final ChatMessage chatMessage) {
        // Made visible first so a bar hidden by an earlier bind with state -1 reappears; state -1
        // then hides it again below.
        setVisibility(View.VISIBLE);
        final long msgId = chatMessage.getMsgId();
        this.showSolved = chatMessage.getShowSolved();
        // Labels are reset on every bind from the current localized messages.
        leftPart.textView.setText(ChatSystemUtils.getMessage("gm_solved"));
        rightPart.textView.setText(ChatSystemUtils.getMessage("gm_unsolved"));
        XinydUtils.logD("showSolved:" + showSolved);
        if (showSolved == -1) {
            setVisibility(View.GONE);
        } else if (showSolved == 0) {
            // In the awaiting state both halves start with their inactive images and colors.
            leftPart.setActive(false);
            rightPart.setActive(false);
            leftPart.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tests the field rather than the message, so once either half is clicked the
                    // field is no longer 0 and later clicks on both halves do nothing until a new
                    // bind resets the field.
                    if (showSolved == 0) {
                        showSolved = 1;
                        // Writing the choice back to the message means a later bind of the same
                        // message shows it as chosen rather than awaiting again.
                        chatMessage.setShowSolved(showSolved);
                        leftPart.setActive(true);
                        NetWorkRequestUtils.sendFeedback(msgId, 1);
                    }
                }
            });
            rightPart.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (showSolved == 0) {
                        showSolved = 2;
                        chatMessage.setShowSolved(showSolved);
                        rightPart.setActive(true);
                        NetWorkRequestUtils.sendFeedback(msgId, 2);
                    }
                }
            });
        } else if (showSolved == 1) {
            // States 1 and 2 attach no listeners; listeners left by an earlier state-0 bind stay
            // attached but do nothing because the field is not 0. A value outside -1..2 leaves the
            // bar visible with the images from the previous bind.
            leftPart.setActive(true);
            rightPart.setActive(false);
        } else if (showSolved == 2) {
            leftPart.setActive(false);
            rightPart.setActive(true);
        }
    }

    /**
     * One clickable half of the bar: an icon followed by a label. Weight 1 with width 0 makes both
     * halves share equally the width left after the 4-unit middle divider.
     */
    class PartLayout extends LinearLayout {
        public ImageView imageView;
        private final String imagePrefix;
        TextView textView;

        public void setActive(boolean active) {
            // The drawable name is the prefix plus "true" or "false", so both image variants must
            // exist for each prefix.
            imageView.setImageDrawable(ChatSystemUtils.getLocalDrawable(imagePrefix + (active ? "true" : "false")));
            // The two ARGB color ints distinguish the active label from the inactive one.
            textView.setTextColor(active ? -203399 : -6052957);
        }

        public PartLayout(Context context, String text, String imagePrefix) {
            super(context);
            this.imagePrefix = imagePrefix;
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER);
            setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            textView = new TextView(context);
            textView.setText(text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(36));
            // Autosizing shrinks the label from 36 down to 20 pixels, one pixel at a time, when it
            // does not fit its half.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(36), 1, TypedValue.COMPLEX_UNIT_PX);
            LinearLayout.LayoutParams layoutParams2 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(layoutParams2);
            imageView = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LayoutParams(ChatSystemUtils.ui2px(50), ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, ChatSystemUtils.ui2px(25), 0);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setLayoutParams(layoutParams);
            imageView.setPadding(0, 0, 0, 0);
            textView.setPadding(0, 0, 0, 0);
            // Icon is added before the text so it sits to the left of the label, 50 units wide
            // with a 25-unit gap.
            addView(imageView);
            addView(textView);
        }
    }
}

/*
 * Shows a divider and a pair of solved/unsolved buttons under a chat message, driven by the
 * message's showSolved value. A value of -1 hides the view, 0 leaves both buttons idle and
 * clickable, and 1 or 2 marks the left or right button as chosen. A click in state 0 records the
 * choice on the message, highlights that button and sends it with
 * NetWorkRequestUtils.sendFeedback. PartLayout is the button: an icon named by a prefix plus
 * "true" or "false", a label, and a background that switches between a selected drawable and its
 * side's idle drawable.
 */
package com.bravalio.platform.android.gmchatnew.ui.savagesurvival;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.MessageFeedbackView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.NetWorkRequestUtils;
import com.bravalio.platform.android.utils.XinydUtils;

@SuppressLint("ViewConstructor")
public class SSMessageFeedbackView extends MessageFeedbackView {
    /**
     * Copy of the bound message's value; the click listeners read and update it.
     */
    private int showSolved = -1;
    private final PartLayout leftPart;
    private final PartLayout rightPart;

    public SSMessageFeedbackView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(643), ChatSystemUtils.ui2px(120));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(layoutParams);

        ImageView divider = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(643), ChatSystemUtils.ui2px(4));
        params.setMargins(0, ChatSystemUtils.ui2px(20), 0, ChatSystemUtils.ui2px(20));
        divider.setLayoutParams(params);
        divider.setImageDrawable(ChatSystemUtils.getLocalDrawable("ss_gm_chat_storyline_divider_horizontal"));
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(divider);

        LinearLayout contentLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(layoutParams2);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);


        leftPart = new PartLayout(context,
                "ss_gm_chat_feedback_message_resolved_bg",
                ChatSystemUtils.getMessage("gm_solved"),
                "ss_gm_chat_judge_message_like_",
                true
        );
        contentLayout.addView(leftPart);
        /*! 不解决 组件*/
        rightPart = new PartLayout(context,
                "ss_gm_chat_feedback_message_unresolved_bg",
                ChatSystemUtils.getMessage("gm_unsolved"),
                "ss_gm_chat_judge_message_dislike_",
                false
        );
        // The cast holds because the PartLayout constructor set LinearLayout params; the change
        // adds a 14-unit gap between the two buttons.
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) rightPart.getLayoutParams();
        layoutParams1.setMargins(ChatSystemUtils.ui2px(14), 0, 0, 0);
        contentLayout.addView(rightPart);
        addView(contentLayout);
    }


    @Override
    public void setChatMessage(ChatMessage chatMessage) {
        // Visibility is reset first because an earlier bind with -1 may have set it to GONE.
        setVisibility(VISIBLE);
        final long msgId = chatMessage.getMsgId();
        showSolved = chatMessage.getShowSolved();

        // Labels are set again on every bind, so they follow the current message text lookup.
        leftPart.textView.setText(ChatSystemUtils.getMessage("gm_solved"));
        rightPart.textView.setText(ChatSystemUtils.getMessage("gm_unsolved"));

        XinydUtils.logD("showSolved:" + showSolved);

        // Values other than -1, 0, 1 and 2 leave the buttons as an earlier bind set them.
        if (showSolved == -1) {
            setVisibility(GONE);
        } else if (showSolved == 0) {
            leftPart.setActive(false);
            rightPart.setActive(false);
            // Listeners are attached only in state 0. Listeners left from an earlier bind stay on
            // the buttons, but their showSolved check stops them once the state is no longer 0.
            leftPart.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the first click counts: it moves the state off 0, so the other button's
                    // listener then does nothing.
                    if (showSolved == 0) {
                        // 1 records "solved"; the message is updated too, so a later rebind shows
                        // this choice.
                        showSolved = 1;
                        chatMessage.setShowSolved(showSolved);
                        leftPart.setActive(true);
                        NetWorkRequestUtils.sendFeedback(msgId, showSolved);
                    }
                }
            });
            rightPart.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (showSolved == 0) {
                        // 2 records "unsolved".
                        showSolved = 2;
                        chatMessage.setShowSolved(showSolved);
                        rightPart.setActive(true);
                        NetWorkRequestUtils.sendFeedback(msgId, showSolved);
                    }
                }
            });
        } else if (showSolved == 1) {
            /*显示当前喜欢*/
            leftPart.setActive(true);
            rightPart.setActive(false);
        } else if (showSolved == 2) {
            /*显示当前不喜欢*/
            leftPart.setActive(false);
            rightPart.setActive(true);
        }
    }

    /**
     * One feedback button: an icon and a label laid out side by side and centered. setActive swaps
     * all three of its looks together.
     */
    class PartLayout extends LinearLayout {
        public ImageView imageView;
        TextView textView;
        private String bgImg;
        private String imagePrefix;
        private boolean isLeft;

        public void setActive(boolean flag) {
            // For the left button, true gives "ss_gm_chat_judge_message_like_true".
            imageView.setImageDrawable(ChatSystemUtils.getLocalDrawable(imagePrefix + (flag ? "true" : "false")));
            if (flag) {
                // 选中样式
                setBackground(ChatSystemUtils.getLocalDrawable("ss_gm_chat_judge_message_selected"));
                textView.setTextColor(Color.GRAY);
            } else {
                // The idle look depends on the side: each button has its own background and its
                // own dark text color.
                if (isLeft) {
                    // 未选中样式
                    setBackground(ChatSystemUtils.getLocalDrawable("ss_gm_chat_feedback_message_resolved_bg"));
                    textView.setTextColor(Color.rgb(39, 51, 15));
                } else {
                    setBackground(ChatSystemUtils.getLocalDrawable("ss_gm_chat_feedback_message_unresolved_bg"));
                    textView.setTextColor(Color.rgb(58, 14, 13));
                }
            }
        }

        public PartLayout(Context context,
                          String bgImg,
                          String text,
                          String imagePrefix,
                          boolean isLeft
        ) {
            super(context);
            this.bgImg = bgImg;
            this.imagePrefix = imagePrefix;
            this.isLeft = isLeft;
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            // Fixed at 310 by 79 units; the feedback view's constructor later changes these same
            // params for the right button.
            LayoutParams p = new LayoutParams(ChatSystemUtils.ui2px(310), ChatSystemUtils.ui2px(79));
            setLayoutParams(p);
            setBackground(ChatSystemUtils.getLocalDrawable(this.bgImg));

            imageView = new ImageView(context);
            LayoutParams imageViewParams1 = new LayoutParams(ChatSystemUtils.ui2px(46), ChatSystemUtils.ui2px(46));
            imageViewParams1.setMargins(0, 0, ChatSystemUtils.ui2px(10), 0);
            imageViewParams1.gravity = Gravity.CENTER_VERTICAL;

            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setLayoutParams(imageViewParams1);
            imageView.setPadding(0, 0, 0, 0);

            textView = new TextView(context);
            textView.setText(text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(36));
            // The label shrinks from 36 down to 20 units in 1-pixel steps when it does not fit.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(36), 1, TypedValue.COMPLEX_UNIT_PX);
            if (isLeft) {
                textView.setTextColor(Color.rgb(39, 51, 15));
            } else {
                textView.setTextColor(Color.rgb(58, 14, 13));
            }
            LayoutParams textViewParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textViewParams1.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(textViewParams1);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(0, 0, 0, 0);

            addView(imageView);
            addView(textView);
        }
    }
}

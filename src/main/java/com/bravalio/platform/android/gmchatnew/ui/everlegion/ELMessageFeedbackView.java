/*
 * Shows a solved/unsolved feedback row under a message: a divider above two side-by-side
 * PartLayout buttons, with unsolved on the left and solved on the right. setChatMessage reads the
 * message's showSolved value. It hides the view for -1 and paints both buttons through
 * PartLayout.setActive for 0, 1 and 2. Only in state 0 do the buttons get click listeners. The
 * first tap moves the state to 2 (left) or 1 (right), writes it back to the message, repaints both
 * parts and sends the choice with NetWorkRequestUtils.sendFeedback.
 */
package com.bravalio.platform.android.gmchatnew.ui.everlegion;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.widget.TextViewCompat;

import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.ui.common.ChatTextView;
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.MessageFeedbackView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.NetWorkRequestUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class ELMessageFeedbackView extends MessageFeedbackView {

    /**
     * Feedback state of the bound message. Click listeners check it, so a tap counts only while it
     * is 0.
     */
    private int showSolved = -1;
    private final PartLayout leftPart;
    private final PartLayout rightPart;

    public ELMessageFeedbackView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // The frame is 643 by 120 units. The two 310-unit parts plus the right part's 14-unit
        // start gap take 634 of that width.
        LayoutParams params = new LayoutParams(
                ChatSystemUtils.ui2px(643),
                ChatSystemUtils.ui2px(120)
        );
        params.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(params);

        ImageView divider = new ImageView(context);
        LayoutParams dividerParam = new LayoutParams(
                ChatSystemUtils.ui2px(643),
                ChatSystemUtils.ui2px(4)
        );
        dividerParam.setMargins(
                0, ChatSystemUtils.ui2px(20),
                0, ChatSystemUtils.ui2px(20)
        );
        divider.setLayoutParams(dividerParam);
        divider.setImageDrawable(ChatSystemUtils.getLocalDrawable(
                "el_gm_chat_storyline_divider_horizontal"
        ));
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(divider);

        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        layout.setOrientation(HORIZONTAL);

        leftPart = new PartLayout(context,
                "el_gm_chat_feedback_message_unresolved_bg",
                ChatSystemUtils.getMessage("gm_unsolved"),
                "el_gm_chat_judge_message_dislike_", true);
        layout.addView(leftPart);

        // The cast on the right part's params below holds because the PartLayout constructor sets
        // LinearLayout params.
        rightPart = new PartLayout(context,
                "el_gm_chat_feedback_message_resolved_bg",
                ChatSystemUtils.getMessage("gm_solved"),
                "el_gm_chat_judge_message_like_", false);
        ((LayoutParams) rightPart.getLayoutParams()).setMargins(ChatSystemUtils.ui2px(14), 0, 0, 0);
        layout.addView(rightPart);
        addView(layout);
    }

    @Override
    public void setChatMessage(ChatMessage chatMessage) {
        // Visibility is reset first so that a GONE left by an earlier -1 bind does not carry over
        // to this message.
        setVisibility(VISIBLE);
        final long msgId = chatMessage.getMsgId();
        showSolved = chatMessage.getShowSolved();
        // Labels are reapplied from the localized strings on every bind.
        leftPart.textView.setText(ChatSystemUtils.getMessage("gm_unsolved"));
        rightPart.textView.setText(ChatSystemUtils.getMessage("gm_solved"));
        XinydUtils.logD("showSolved:"+showSolved);
        // -1: hidden, 0: not judged yet, 1: solved, 2: unsolved
        if(showSolved == -1){
            setVisibility(GONE);
            return;
        } else if (showSolved == 0) {
            leftPart.setActive(showSolved);
            rightPart.setActive(showSolved);
            // Listeners are installed only in this branch. After a later bind in state 1 or 2, the
            // old listeners stay attached but do nothing, since showSolved is no longer 0.
            leftPart.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This guard makes the choice one-shot: after the first tap showSolved is 2,
                    // so further taps on either part are ignored.
                    if (showSolved == 0) {
                        showSolved = 2;
                        chatMessage.setShowSolved(showSolved);
                        leftPart.setActive(showSolved);
                        rightPart.setActive(showSolved);
                        // The feedback code sent matches the new state: 2 for unsolved here, and 1
                        // for solved in the right-hand listener.
                        NetWorkRequestUtils.sendFeedback(msgId, 2);
                    }
                }
            });
            rightPart.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showSolved == 0) {
                        showSolved = 1;
                        chatMessage.setShowSolved(showSolved);
                        leftPart.setActive(showSolved);
                        rightPart.setActive(showSolved);
                        NetWorkRequestUtils.sendFeedback(msgId, 1);
                    }
                }
            });
        } else if(showSolved == 1){
            // States 1 and 2 only repaint and add no listeners. Any value other than -1, 0, 1 or 2
            // leaves both parts as they were, but visible.
            leftPart.setActive(showSolved);
            rightPart.setActive(showSolved);
        } else if (showSolved == 2) {
            leftPart.setActive(showSolved);
            rightPart.setActive(showSolved);
        }
    }

    /**
     * One feedback button: an icon followed by a single-line label on a background image. bgImg is
     * its normal background, and imagePrefix is joined with normal, true or false to name the icon
     * drawable.
     */
    class PartLayout extends LinearLayout {
        public ImageView imageView;
        ChatTextView textView;
        private String bgImg;
        private String imagePrefix;
        private boolean isLeft;
        /**
         * Paints the part for a feedback state. In state 0 both parts show their own background
         * and the normal icon. In state 1 the left part gets the shared selected background and
         * its false icon, while the right keeps its own background with the true icon; state 2
         * mirrors this. For example, the right part in state 1 loads
         * el_gm_chat_judge_message_like_true.
         */
        public void setActive(int status){
            if(status == 0){
                setBackground(ChatSystemUtils.getLocalDrawable(bgImg));
                imageView.setImageDrawable(ChatSystemUtils.getLocalDrawable(imagePrefix+"normal"));
            } else if (status == 1) {
                if(isLeft){
                    setBackground(ChatSystemUtils.getLocalDrawable("el_gm_chat_judge_message_selected"));
                    imageView.setImageDrawable(ChatSystemUtils.getLocalDrawable(imagePrefix+"false"));
                } else {
                    setBackground(ChatSystemUtils.getLocalDrawable(bgImg));
                    imageView.setImageDrawable(ChatSystemUtils.getLocalDrawable(imagePrefix+"true"));
                }
            } else if(status == 2){
                if(isLeft){
                    setBackground(ChatSystemUtils.getLocalDrawable(bgImg));
                    imageView.setImageDrawable(ChatSystemUtils.getLocalDrawable(imagePrefix+"true"));
                } else {
                    setBackground(ChatSystemUtils.getLocalDrawable("el_gm_chat_judge_message_selected"));
                    imageView.setImageDrawable(ChatSystemUtils.getLocalDrawable(imagePrefix+"false"));
                }
            }
        }

        public PartLayout(Context context, String bgImg, String text, String imagePrefix, boolean isLeft) {
            super(context);
            this.bgImg = bgImg;
            this.imagePrefix = imagePrefix;
            this.isLeft = isLeft;

            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            setLayoutParams(new LayoutParams(
                    ChatSystemUtils.ui2px(310),
                    ChatSystemUtils.ui2px(79)
            ));
            setBackground(ChatSystemUtils.getLocalDrawable(bgImg));

            imageView = new ImageView(context);
            LayoutParams layoutParams = new LayoutParams(
                    ChatSystemUtils.ui2px(46), ChatSystemUtils.ui2px(46)
            );
            layoutParams.setMargins(0, 0, ChatSystemUtils.ui2px(10), 0);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setLayoutParams(layoutParams);
            imageView.setPadding(0, 0, 0, 0);

            textView = new ChatTextView(
                    context, 36, Color.BLACK, true);
            textView.setText(text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(36));
            textView.setMaxLines(1);
            // Auto-sizing shrinks the one-line label from 36 down to 20 units in 1-pixel steps
            // (unit 0 is COMPLEX_UNIT_PX), within the part's 310-unit width.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                    ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(36), 1, 0);
            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(0, 0, 0, 0);

            addView(imageView);
            addView(textView);
        }
    }
}

/*
 * Shows a solved/unsolved feedback row under a chat message: a divider image above two
 * side-by-side parts, each an icon plus auto-sized stroked text. setChatMessage reads the
 * message's showSolved value and styles the parts from it. Only in the unanswered state (0) does
 * it install click handlers. A click records the choice in both this view and the message, then
 * sends it with the message id through NetWorkRequestUtils.
 */
package com.bravalio.platform.android.gmchatnew.ui.foodtruck;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.TextViewCompat;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.ui.hollywood.HollywoodStrokeTextView;
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.MessageFeedbackView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.NetWorkRequestUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class FTMessageFeedbackView extends MessageFeedbackView {
    /**
     * Mirrors the bound message's showSolved: -1 hides the view, 0 means no choice yet, 1 means
     * the left (solved) part was chosen and 2 the right (unsolved) part. The click handlers read
     * this field, so it also acts as their guard.
     */
    private int showSolved = -1;
    private final PartLayout leftPart, rightPart;

    /**
     * One of the two choice buttons; isLeft picks its drawables and its inactive stroke colour.
     */
    class PartLayout extends LinearLayout {
        private ImageView iconView;
        private HollywoodStrokeTextView textView;

        private boolean isLeft;

        /**
         * An inactive part keeps its own side's background and stroke colour. An active part
         * switches to the side's selected icon, the shared selected background and one common
         * stroke colour.
         */
        public void setActive(boolean active) {
            if (active == false) {
                iconView.setImageDrawable(ChatSystemUtils.getLocalDrawable(isLeft ? "ft_gm_resolved_unselected" : "ft_gm_unsolved_unselected"));
                setBackground(ChatSystemUtils.getLocalDrawable(isLeft ? "ft_gm_chat_announcement_confirm_btn" : "ft_chat_feedback_unsolved"));
                textView.setStrokeColor(isLeft ? 0xff41904e : 0xffa01724);
            } else {
                iconView.setImageDrawable(ChatSystemUtils.getLocalDrawable(isLeft ? "ft_gm_resolved_selected" : "ft_gm_unsolved_selected"));
                setBackground(ChatSystemUtils.getLocalDrawable("ft_chat_feedback_selected"));
                textView.setStrokeColor(0xff6c6c6c);
            }
        }

        public PartLayout(Context context, boolean isLeft, String text) {
            super(context);

            this.isLeft = isLeft;

            setOrientation(LinearLayout.HORIZONTAL);

            LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(ChatSystemUtils.ui2px(330), ChatSystemUtils.ui2px(105));
            // Only the right part gets a 40-unit left margin, so 330 + 40 + 330 = 700 units, the
            // width of the whole view.
            layoutParams.setMargins(ChatSystemUtils.ui2px(isLeft ? 0 : 40), 0, 0, 0);
            setLayoutParams(layoutParams);

            iconView = new ImageView(context);
            LayoutParams lp = new LayoutParams(ChatSystemUtils.ui2px(52), ChatSystemUtils.ui2px(52));
            lp.setMargins(ChatSystemUtils.ui2px(28), ChatSystemUtils.ui2px(26), 0, 0);
            iconView.setLayoutParams(lp);
            addView(iconView);

            textView = new HollywoodStrokeTextView(context, 52, 0xfff8f9f4);
            textView.setStrokeColor(isLeft ? 0xff41904e : 0xffa01724);
            textView.setMaxLines(1);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            Typeface tf =  Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/PoetsenOne-Regular.ttf");
            textView.setTypeface(tf);

            lp = new LayoutParams(ChatSystemUtils.ui2px(180), ChatSystemUtils.ui2px(96));
            lp.setMargins(ChatSystemUtils.ui2px(18), 0, 0, 0);
            textView.setLayoutParams(lp);
            textView.setText(text);
            textView.setGravity(Gravity.CENTER_VERTICAL);

            // Shrinks the text from 52 down to 20 units in 1-pixel steps (unit 0 is
            // TypedValue.COMPLEX_UNIT_PX), so a long label still fits on its single line within
            // 180 units.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(52), 1, 0);

            addView(textView);
        }
    }



    public FTMessageFeedbackView(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);

        LayoutParams lp = new LayoutParams(ChatSystemUtils.ui2px(700), ChatSystemUtils.ui2px(180));
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(lp);

        ImageView lineView = new ImageView(context);
        // A 4-unit divider with 20 units above and 40 below takes 64 units, leaving 116 of the
        // 180-unit height for the 105-unit parts.
        lp = new LayoutParams(ChatSystemUtils.ui2px(700), ChatSystemUtils.ui2px(4));
        lp.setMargins(0, ChatSystemUtils.ui2px(20), 0, ChatSystemUtils.ui2px(40));
        lineView.setLayoutParams(lp);
        lineView.setImageDrawable(ChatSystemUtils.getLocalDrawable("ft_storyline_divider"));
        lineView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(lineView);

        LinearLayout body = new LinearLayout(context);
        body.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        body.setOrientation(LinearLayout.HORIZONTAL);

        leftPart = new PartLayout(context, true, ChatSystemUtils.getMessage("gm_solved"));

        body.addView(leftPart);

        rightPart = new PartLayout(context, false, ChatSystemUtils.getMessage("gm_unsolved"));

        body.addView(rightPart);

        addView(body);

    }

    @Override
    public void setChatMessage(ChatMessage chatMessage) {
        // Made visible first so that only the -1 case hides it; a recycled view hidden for an
        // earlier message shows again.
        this.setVisibility(VISIBLE);
        long msgId = chatMessage.getMsgId();
        showSolved = chatMessage.getShowSolved();
        XinydUtils.logD("showSolved:" + showSolved);
        // Values outside -1 to 2 match no branch, leaving the view visible with the parts styled
        // as before.
        if (showSolved == -1) {
            this.setVisibility(GONE);
        } else if (showSolved == 0) {
            leftPart.setActive(false);
            rightPart.setActive(false);
            leftPart.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Accepts only the first choice. Once either part sets showSolved to 1 or 2,
                    // both handlers return at once until the view is bound to a message whose
                    // value is 0.
                    if (showSolved != 0) return;

                    showSolved = 1;
                    // Writes the choice back to the message, so a later rebind takes the 1 branch
                    // and shows it as chosen.
                    chatMessage.setShowSolved(showSolved);
                    leftPart.setActive(true);
                    NetWorkRequestUtils.sendFeedback(msgId, 1);
                }
            });

            rightPart.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (showSolved != 0) return;
                    showSolved = 2;
                    chatMessage.setShowSolved(showSolved);
                    // Only the clicked part is restyled; the left part keeps its inactive look.
                    rightPart.setActive(true);
                    NetWorkRequestUtils.sendFeedback(msgId, 2);
                }
            });


        } else if (showSolved == 1) {
            // An answered message only shows its stored choice. No listener is set here, and any
            // listener left from an earlier binding returns early because showSolved is no longer
            // 0.
            leftPart.setActive(true);
            rightPart.setActive(false);
        } else if (showSolved == 2) {
            leftPart.setActive(false);
            rightPart.setActive(true);
        }
    }

}

/*
 * Solved/unsolved feedback row shown under a GM chat message in the dino games. It draws a divider
 * image above two PartLayout buttons, sized narrower for game 174. setChatMessage reads the
 * message's showSolved state. A value of -1 hides the row, and 1 or 2 highlights the left or right
 * button. A value of 0 leaves both unselected and lets one tap store the choice on the message and
 * send it with NetWorkRequestUtils.sendFeedback.
 */
package com.bravalio.platform.android.gmchatnew.ui.dino;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.TextViewCompat;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.ui.common.ChatTextView;
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.MessageFeedbackView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.NetWorkRequestUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class DinoMessageFeedbackView extends MessageFeedbackView {
    /**
     * Local copy of the bound message's state. The click listeners check it so only the first tap
     * is recorded.
     */
    private int showSolved = -1;
    private final PartLayout leftPart;
    private final PartLayout rightPart;

    public DinoMessageFeedbackView(Context context) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        // The row is 730 units wide for game 174 and 856 otherwise, and 150 units high.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                Constant.gameID == 174 ? ChatSystemUtils.ui2px(730) : ChatSystemUtils.ui2px(856),
                ChatSystemUtils.ui2px(150));
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        this.setLayoutParams(lp);

        ImageView iv = new ImageView(context);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                Constant.gameID != 174 ? ChatSystemUtils.ui2px(856) : ChatSystemUtils.ui2px(730)
                , ChatSystemUtils.ui2px(4));
        // The divider is spaced 20 units above and 40 units below, over the buttons.
        lp1.setMargins(0, ChatSystemUtils.ui2px(20), 0, ChatSystemUtils.ui2px(40));
        iv.setLayoutParams(lp1);
        iv.setImageDrawable((Constant.gameID == 174 ? ChatSystemUtils.getLocalDrawable("dino_gm_chat_storyline_divider_new")
                : ChatSystemUtils.getLocalDrawable("dino_gm_chat_storyline_divider")));
        addView(iv);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        leftPart = new PartLayout(context, true, ChatSystemUtils.getMessage("gm_solved"),
                "dino_chat_feedback_resolved", "dino_gm_resolved");
        linearLayout.addView(leftPart);

        rightPart = new PartLayout(context, false, ChatSystemUtils.getMessage("gm_unsolved"),
                "dino_chat_feedback_unsolved", "dino_gm_unsolved");
        linearLayout.addView(rightPart);
        addView(linearLayout);
    }

    @Override
    public void setChatMessage(ChatMessage chatMessage) {
        setVisibility(View.VISIBLE);
        // msgId is captured as final for the click listeners created below.
        final long msgId = chatMessage.getMsgId();
        this.showSolved = chatMessage.getShowSolved();
        XinydUtils.logD("showSolved:" + showSolved);
        // -1 means the message takes no feedback, so the row is hidden and no listeners are
        // attached.
        if (this.showSolved == -1) {
            setVisibility(View.GONE);
            return;
        }
        if (this.showSolved == 0) {
            this.leftPart.setActive(false);
            this.rightPart.setActive(false);
            // Both listeners first check that showSolved is still 0, so once a side is chosen,
            // taps on either part do nothing. For example, tapping solved sets the state to 1,
            // highlights the left part and sends (msgId, 1), and a later unsolved tap is ignored.
            this.leftPart.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DinoMessageFeedbackView.this.showSolved == 0) {
                        DinoMessageFeedbackView.this.showSolved = 1;
                        // Writing the choice back to the ChatMessage means the next setChatMessage
                        // with this message shows it as already chosen.
                        chatMessage.setShowSolved(1);
                        DinoMessageFeedbackView.this.leftPart.setActive(true);
                        NetWorkRequestUtils.sendFeedback(msgId, 1);
                    }
                }
            });
            this.rightPart.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DinoMessageFeedbackView.this.showSolved == 0) {
                        DinoMessageFeedbackView.this.showSolved = 2;
                        chatMessage.setShowSolved(2);
                        DinoMessageFeedbackView.this.rightPart.setActive(true);
                        NetWorkRequestUtils.sendFeedback(msgId, 2);
                    }
                }
            });
        } else if (this.showSolved == 1) {
            leftPart.setActive(true);
            rightPart.setActive(false);
        } else if (this.showSolved == 2) {
            leftPart.setActive(false);
            rightPart.setActive(true);
        }
    }

    /**
     * One feedback button: a background image with a centered row holding an icon and a one-line
     * label.
     */
    class PartLayout extends LinearLayout {
        private boolean isLeft;
        private ImageView iconView;
        private ChatTextView textView;

        /**
         * Swaps only the icon between this side's plain drawable and its _selected drawable. The
         * button background stays the same.
         */
        public void setActive(boolean on) {
            if (!on) {
                iconView.setBackground(ChatSystemUtils.getLocalDrawable(isLeft ? "dino_gm_resolved" : "dino_gm_unsolved"));
            } else {
                iconView.setBackground(ChatSystemUtils.getLocalDrawable(isLeft ? "dino_gm_resolved_selected" : "dino_gm_unsolved_selected"));
            }
        }

        /**
         * length is used as the label text, bg names the button's background drawable, and name
         * names the icon drawable shown before setActive is called.
         */
        public PartLayout(Context context, boolean isLeft, String length, String bg, String name) {
            super(context);
            this.isLeft = isLeft;
            this.setOrientation(LinearLayout.HORIZONTAL);

            // Buttons are 332 units wide for game 174, with left margins of 0 and 60. Otherwise
            // they are 368 wide, with left margins of 35 and 50.
            LinearLayout.LayoutParams lp = new LinearLayoutCompat.LayoutParams(
                    ChatSystemUtils.ui2px(Constant.gameID == 174 ? 332 : 368),
                    ChatSystemUtils.ui2px(82));
            if (isLeft) {
                lp.setMargins(ChatSystemUtils.ui2px(Constant.gameID == 174 ? 0 : 35), 0, 0, 0);
            } else {
                lp.setMargins(ChatSystemUtils.ui2px(Constant.gameID == 174 ? 60 : 50), 0, 0, 0);
            }
            this.setLayoutParams(lp);
            this.setBackground(ChatSystemUtils.getLocalDrawable(bg));
            this.setGravity(Gravity.CENTER);

            LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            contentLayout.setGravity(Gravity.CENTER_VERTICAL);
            this.addView(contentLayout);

            this.iconView = new ImageView(context);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(37), ChatSystemUtils.ui2px(37));
            iconView.setLayoutParams(iconParams);
            iconView.setBackground(ChatSystemUtils.getLocalDrawable(name));
            contentLayout.addView(iconView);

            this.textView = new ChatTextView(context, 36, 0xFF332F27);
            this.textView.setMaxLines(1);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(82));
            textParams.setMargins(ChatSystemUtils.ui2px(18), 0, 0, 0);

            this.textView.setLayoutParams(textParams);
            this.textView.setText(length);
            this.textView.setGravity(Gravity.CENTER_VERTICAL);
            this.textView.setMaxWidth(ChatSystemUtils.ui2px(230));
            // The label shrinks uniformly from 36 down to 16 scaled units in 1-pixel steps (unit 0
            // is pixels), so long labels stay on one line within the 230-unit maximum width.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this.textView, ChatSystemUtils.ui2px(16), ChatSystemUtils.ui2px(36), 1, 0);
            contentLayout.addView(this.textView);
        }
    }
}

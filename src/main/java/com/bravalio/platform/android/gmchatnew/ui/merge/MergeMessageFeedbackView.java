/*
 * Shows a divider and two side-by-side buttons under a chat message, used to mark the message
 * solved or unsolved and to send that choice once. setChatMessage reads the message's showSolved
 * value: -1 hides the whole view, 0 shows both buttons inactive and clickable, and 1 or 2 lights
 * the matching button. The showSolved field is shared by setChatMessage and the click handlers.
 * The first click while it is 0 moves it to 1 or 2, so every later click does nothing.
 */
package com.bravalio.platform.android.gmchatnew.ui.merge;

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

public class MergeMessageFeedbackView extends MessageFeedbackView {

    /**
     * One of the two buttons: an icon followed by a single-line outlined label. isLeft picks the
     * solved-side or unsolved-side drawables and stroke colour.
     */
    class PartLayout extends LinearLayout {

        private boolean isLeft;
        private ImageView iconView;
        private HollywoodStrokeTextView textView;

        /**
         * The inactive state uses side-specific icon, background and stroke colour. The active
         * state uses a selected icon per side, with the background and stroke colour shared by
         * both sides.
         */
        public void setActive(boolean active){
            if(!active){
                iconView.setImageDrawable(ChatSystemUtils.getLocalDrawable(isLeft ? "hm_gm_resolved_unselected" : "hm_gm_unsolved_unselected"));
                setBackground(ChatSystemUtils.getLocalDrawable(isLeft ? "hm_gm_chat_announcement_confirm_btn" : "hm_chat_feedback_unsolved"));
                textView.setStrokeColor(isLeft ? 0xFF41904E : 0xFFA01724);
            }else{
                iconView.setImageDrawable(ChatSystemUtils.getLocalDrawable(isLeft ? "hm_gm_resolved_selected" : "hm_gm_unsolved_selected"));
                setBackground(ChatSystemUtils.getLocalDrawable("hm_chat_feedback_selected"));
                textView.setStrokeColor(0xFF6C6C6C);
            }
        }

        public PartLayout(Context context, boolean isLeft, String text) {
            super(context);
            this.isLeft = isLeft;
            setOrientation(LinearLayout.HORIZONTAL);
            LayoutParams lp = new LinearLayoutCompat.LayoutParams(ChatSystemUtils.ui2px(330), ChatSystemUtils.ui2px(105));
            // Only the right part gets a 20-unit left margin, and 330 + 20 + 330 = 680 units fits
            // inside the 700-unit parent.
            lp.setMargins(ChatSystemUtils.ui2px(isLeft ? 0 : 20), 0, 0, 0);
            setLayoutParams(lp);
            setGravity(Gravity.CENTER_VERTICAL);

            iconView = new ImageView(context);

            lp = new LayoutParams(ChatSystemUtils.ui2px(62),ChatSystemUtils.ui2px(69));
            lp.setMargins(ChatSystemUtils.ui2px(28),0,0,0);
            iconView.setLayoutParams(lp);
            addView(iconView);

            textView = new HollywoodStrokeTextView(context, 52, 0xFFF8F9F4);
            textView.setStrokeColor(isLeft ? 0xFF41904E : 0xFFA01724);
            textView.setMaxLines(1);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/hollywood.otf"));
            lp = new LayoutParams(ChatSystemUtils.ui2px(190),ChatSystemUtils.ui2px(104));
            lp.setMargins(ChatSystemUtils.ui2px(18),0,0,0);
            textView.setLayoutParams(lp);
            textView.setText(text);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            // Auto-size shrinks the label in steps of 1 from 52 down to 20 scaled pixels (unit 0
            // is pixels), so long text still fits on one line in the 190 by 104 box.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,ChatSystemUtils.ui2px(20),ChatSystemUtils.ui2px(52),1,0);
            addView(textView);
        }

    }

    /**
     * -1 means no feedback row is shown; 0 means the message is not yet answered.
     */
    private int showSolved = -1; // 1:solved 2:not solved

    private final PartLayout leftPart; // 已解决
    private final PartLayout rightPart; // 未解决

    public MergeMessageFeedbackView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        // Of the 180-unit height, 20 + 4 + 40 = 64 units go to the divider and its margins, which
        // leaves 116 for the 105-unit button row.
        LayoutParams lp = new LayoutParams(ChatSystemUtils.ui2px(700), ChatSystemUtils.ui2px(180));
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(lp);
        ImageView line = new ImageView(context);
        lp = new LayoutParams(ChatSystemUtils.ui2px(700), ChatSystemUtils.ui2px(4));
        lp.setMargins(0,ChatSystemUtils.ui2px(20), 0, ChatSystemUtils.ui2px(40));
        line.setLayoutParams(lp);
        line.setImageDrawable(ChatSystemUtils.getLocalDrawable("hm_storyline_divider"));
        line.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(line);

        LinearLayout lineLayout = new LinearLayout(context);
        lineLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        lineLayout.setOrientation(LinearLayout.HORIZONTAL);

        leftPart = new PartLayout(context, true, ChatSystemUtils.getMessage("gm_solved"));
        lineLayout.addView(leftPart);
        rightPart = new PartLayout(context, false, ChatSystemUtils.getMessage("gm_unsolved"));
        lineLayout.addView(rightPart);

        addView(lineLayout);
    }

    @Override
    public void setChatMessage(ChatMessage cm) {
        // The view is made visible first, and only the -1 case below hides it again, so a view
        // hidden for an earlier message reappears for one that has feedback.
        setVisibility(View.VISIBLE);
        // msgId and cm are captured by the listeners below, so each click reports against the
        // message bound when those listeners were set.
        long msgId = cm.getMsgId();
        showSolved = cm.getShowSolved();
        XinydUtils.logD("showSolved:"+showSolved);
        if(showSolved == -1){
            setVisibility(View.GONE);
        }else if(showSolved == 0){
            leftPart.setActive(false);
            rightPart.setActive(false);

            // Listeners are set only in state 0. A view rebound to state 1 or 2 keeps its older
            // listeners, but they do nothing because showSolved is no longer 0.
            leftPart.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The guard makes the choice one-shot. The field, the message model and the
                    // button are all updated before the request goes out, and the other button
                    // stays inactive.
                    if (showSolved == 0) {
                        showSolved = 1;
                        cm.setShowSolved(1);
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
                        cm.setShowSolved(2);
                        rightPart.setActive(true);
                        NetWorkRequestUtils.sendFeedback(msgId, 2);
                    }
                }
            });

        }else if(showSolved == 1){
            leftPart.setActive(true);
            rightPart.setActive(false);
        }else if(showSolved == 2){
            leftPart.setActive(false);
            rightPart.setActive(true);
        }
    }

}

/*
 * Draws a resolved/unresolved feedback bar under a chat message: a separator image on top, then a
 * horizontal row with two PartLayout buttons. setChatMessage reads the message's showSolved state
 * and maps it onto the buttons. A value of -1 hides the whole view, 0 shows both buttons inactive
 * and clickable, 1 marks the left one active and 2 marks the right one. A click in state 0 updates
 * the field, the message model and the button, then reports the choice through
 * NetWorkRequestUtils.sendFeedback, so each message can be answered once.
 */
package com.bravalio.platform.android.gmchatnew.ui.hollywood;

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
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.MessageFeedbackView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.NetWorkRequestUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class HollywoodMessageFeedbackView extends MessageFeedbackView {
    private final PartLayout leftPart;
    private final PartLayout rightPart;
    /**
     * Holds the current message's showSolved value. The click listeners read this field rather
     * than a captured copy, so it decides whether a click still counts.
     */
    private int showSolved = -1;

    public HollywoodMessageFeedbackView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        // Width comes from XinydUtils.getPXWidth against Constant.activity, so that static
        // activity has to be set before this view is built.
        LinearLayout.LayoutParams rootParams = new LayoutParams(
                XinydUtils.getPXWidth(Constant.activity, 1140),
                ChatSystemUtils.ui2px(180)
        );
        rootParams.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(rootParams);

        ImageView imageView=new ImageView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                XinydUtils.getPXWidth(Constant.activity,1140),
                ChatSystemUtils.ui2px(4)
        );
        // The top and bottom margins put space between the separator and the message above it and
        // the button row below it.
        lp.setMargins(0,ChatSystemUtils.ui2px(20),0,ChatSystemUtils.ui2px(40));
        imageView.setLayoutParams(lp);
        imageView.setImageDrawable(ChatSystemUtils.getLocalDrawable("hollywood_chat_input_interval"));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView);

        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));
        layout.setOrientation(LinearLayout.HORIZONTAL);

        leftPart = new PartLayout(context,
                true,
                ChatSystemUtils.getMessage("gm_solved"),
                "hollywood_chat_feedback_resolved",
                "hollywood_gm_resolved");
        layout.addView(leftPart);

        rightPart = new PartLayout(context,
                false,
                ChatSystemUtils.getMessage("gm_unsolved"),
                "hollywood_chat_feedback_unsolved",
                "hollywood_gm_unsolved");
        layout.addView(rightPart);

        addView(layout);
    }

    @Override
    public void setChatMessage(ChatMessage chatMessage) {
        // Visibility is reset first because a reused view may have been hidden by an earlier
        // message in state -1.
        setVisibility(VISIBLE);
        final long msgId = chatMessage.getMsgId();
        showSolved = chatMessage.getShowSolved();
        XinydUtils.logD("showSolved:"+showSolved);
        if(showSolved==-1){
            setVisibility(GONE);
        }else if(showSolved ==0){
            leftPart.setActive(false);
            rightPart.setActive(false);

            // Listeners are attached only in state 0. In states 1 and 2, listeners left from an
            // earlier bind may still be on a reused view, but their showSolved == 0 check fails,
            // so no second feedback is sent.
            leftPart.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This check makes the first click win: once a left click sets the state to 1,
                    // any later click on either part does nothing.
                    if (showSolved == 0) {
                        showSolved = 1;
                        // Writing the choice back to the message keeps it for later binds of the
                        // same message, which then come back in state 1 instead of 0.
                        chatMessage.setShowSolved(1);
                        leftPart.setActive(true);
                        NetWorkRequestUtils.sendFeedback(msgId, 1);
                    }
                }
            });

            rightPart.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showSolved == 0) {
                        showSolved = 2;
                        chatMessage.setShowSolved(2);
                        rightPart.setActive(true);
                        NetWorkRequestUtils.sendFeedback(msgId, 2);
                    }
                }
            });

        }else if(showSolved ==1){
            leftPart.setActive(true);
            rightPart.setActive(false);
        }else if(showSolved ==2){
            leftPart.setActive(false);
            rightPart.setActive(true);
        }
    }

    /**
     * One half of the feedback row: a background, an icon and a stroked label. Its look switches
     * between an idle set of drawables chosen by isLeft and a selected look.
     */
    class PartLayout extends LinearLayout{
        private boolean isLeft;
        private ImageView iconView;
        private HollywoodStrokeTextView textView;

        public PartLayout(Context context, boolean isLeft, String text, String layoutBackgroundId, String iconBackgroundId) {
            super(context);
            this.isLeft = isLeft;
            setOrientation(HORIZONTAL);
            LinearLayoutCompat.LayoutParams layoutP=new LinearLayoutCompat.LayoutParams(
                    ChatSystemUtils.ui2px(394),
                    ChatSystemUtils.ui2px(134)
            );
            // The left part gets a larger leading margin than the right part; together the two
            // margins set the gap before the first button and the gap between the buttons.
            layoutP.setMargins(XinydUtils.getPXWidth(Constant.activity,isLeft? 141:70),0,0,0);
            setLayoutParams(layoutP);
            setBackground(ChatSystemUtils.getLocalDrawable(layoutBackgroundId));

            iconView=new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ChatSystemUtils.ui2px(64),
                    ChatSystemUtils.ui2px(66)
            );
            lp.setMargins(ChatSystemUtils.ui2px(44), ChatSystemUtils.ui2px(18), 0, 0);
            iconView.setLayoutParams(lp);
            iconView.setBackground(ChatSystemUtils.getLocalDrawable(iconBackgroundId));
            addView(iconView);

            // The label starts at size 52 with a fixed fill color, and the stroke color is set per
            // side; the autosizing below lets long text shrink so it fits on its single line.
            textView = new HollywoodStrokeTextView(context,52,0xFFF8F9F4);
            textView.setStrokeColor(isLeft?0xFF129047:0xFFA82442);
            textView.setMaxLines(1);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/hollywood.otf"));
            lp = new LinearLayout.LayoutParams(
                    ChatSystemUtils.ui2px(230),
                    ChatSystemUtils.ui2px(104)
            );
            lp.setMargins(ChatSystemUtils.ui2px(18), 0, 0, 0);
            textView.setLayoutParams(lp);
            textView.setText(text);
            textView.setGravity(Gravity.CENTER_VERTICAL);

            // Uniform autosize from 20 up to 52 in steps of 1, with unit 0, which is
            // TypedValue.COMPLEX_UNIT_PX. The label shrinks one pixel at a time until it fits its
            // 230-wide box.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    textView,
                    ChatSystemUtils.ui2px(20),
                    ChatSystemUtils.ui2px(52),
                    1,
                    0);
            addView(textView);
        }

        public void setActive(boolean isActive){
            if(!isActive){
                // The idle state restores the same drawables and stroke color the constructor set,
                // so setActive(false) undoes an earlier setActive(true) on a reused view.
                setBackground(ChatSystemUtils.getLocalDrawable(isLeft?"hollywood_chat_feedback_resolved":"hollywood_chat_feedback_unsolved"));
                iconView.setBackground(ChatSystemUtils.getLocalDrawable(isLeft?"hollywood_gm_resolved":"hollywood_gm_unsolved"));
                textView.setStrokeColor(isLeft?0xFF129047:0xFFA82442);

            }else{
                // The selected background is shared by both halves; only the selected icon depends
                // on the side.
                setBackground(ChatSystemUtils.getLocalDrawable("hollywood_chat_feedback_selected"));
                iconView.setBackground(ChatSystemUtils.getLocalDrawable(isLeft?"hollywood_chat_feedback_resolved_selected":"hollywood_chat_feedback_unsolved_selected"));
                textView.setStrokeColor(0x05656565);
            }
        }
    }
}

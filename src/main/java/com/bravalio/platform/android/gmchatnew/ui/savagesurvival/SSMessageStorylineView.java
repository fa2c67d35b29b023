/*
 * Lists the questions of a storyline message as tappable rows with divider images between them.
 * setChatMessage hides the view when the message has no QA list. It rebuilds the rows only when
 * the list object differs from the one bound before, so binding the same list again keeps the
 * existing rows. Tapping a row posts its QARepository to sendStoryline or sendQa, depending on the
 * message type at the time of the tap. For the ar_SA language, the text and arrow swap sides and
 * the arrow is mirrored.
 */
package com.bravalio.platform.android.gmchatnew.ui.savagesurvival;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.database.model.QARepository;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.model.MsgType;
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.MessageStorylineView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;

import java.util.List;
import java.util.Objects;

@SuppressLint("ViewConstructor")
public class SSMessageStorylineView extends MessageStorylineView {
    private final LinearLayout contentLayout;
    /**
     * Kept so row clicks read the type of the message bound most recently, not the one the rows
     * were built for.
     */
    private ChatMessage message;
    private List<QARepository> qaLists;

    public SSMessageStorylineView(Context context) {
        super(context);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(643), LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(p);
        p.gravity = Gravity.CENTER_HORIZONTAL;
        setOrientation(LinearLayout.VERTICAL);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        addView(contentLayout);
    }

    @Override
    public void setChatMessage(ChatMessage chatMessage) {
        message = chatMessage;
        List<QARepository> newQaLists = chatMessage.getStoryLineMessage().getQaLists();
        if (newQaLists == null) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }
        // Compared by reference: a new list with equal contents still rebuilds, while the same
        // list object skips the rebuild.
        if (qaLists != newQaLists) {
            contentLayout.removeAllViews();
            qaLists = newQaLists;
            for (int i = 0; i < qaLists.size(); i++) {
                QARepository item = qaLists.get(i);
                addItem(getContext(), item, contentLayout);
                // Dividers go only between rows, so 3 questions give 3 rows and 2 dividers.
                if (i != qaLists.size() - 1) {
                    addDivider(getContext(), contentLayout);
                }
            }
        }
    }


    private void addDivider(Context content, LinearLayout layout) {
        ImageView divider = new ImageView(content);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(643), ChatSystemUtils.ui2px(4));
        params.setMargins(0, 0, 0, 0);
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        divider.setLayoutParams(params);
        divider.setImageDrawable(ChatSystemUtils.getLocalDrawable("ss_gm_chat_storyline_divider_horizontal"));
        layout.addView(divider);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addItem(Context context, QARepository qaDTO, ViewGroup parent) {
        FrameLayout frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(643), FrameLayout.LayoutParams.WRAP_CONTENT);
        frameLayout.setLayoutParams(layoutParams);
        frameLayout.setPadding(0, ChatSystemUtils.ui2px(15), 0, ChatSystemUtils.ui2px(15));
        frameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Other message types ignore the tap.
                if (message.getMsgType() == MsgType.STORYLINE_NEW) {
                    MsgListViewModel.sendStoryline.setValue(qaDTO);
                } else if (message.getMsgType() == MsgType.QUESTION_ANSWER) {
                    MsgListViewModel.sendQa.setValue(qaDTO);
                }
            }
        });

        TextView textView = new TextView(context);
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // With ar_SA the text sits at the end edge, opposite the arrow, which moves to the start.
        if (Objects.equals(Constant.language, "ar_SA")) {
            layoutParams1.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        } else {
            layoutParams1.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        }

        // The 30-unit margin sits on the arrow's side in both layouts. It keeps the text off the
        // 19-unit arrow.
        if (Objects.equals(Constant.language, "ar_SA")) {
            layoutParams1.setMarginStart(ChatSystemUtils.ui2px(30));
        } else {
            layoutParams1.setMargins(0, 0, ChatSystemUtils.ui2px(30), 0);
        }
        textView.setLayoutParams(layoutParams1);
        textView.setText(qaDTO.getQuestion());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(36));
        textView.setTextColor(0xff823D09);

        ImageView imageView = new ImageView(context);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(19), ChatSystemUtils.ui2px(40));
        if (Objects.equals(Constant.language, "ar_SA")) {
            layoutParams2.gravity = Gravity.START | Gravity.TOP;
            // A horizontal scale of -1 mirrors the arrow so it points the other way in this
            // layout.
            imageView.setScaleX(-1);
        } else {
            layoutParams2.gravity = Gravity.END | Gravity.TOP;
        }

        // The arrow is pinned to the top, 10 units down, so it stays near the first line when the
        // question wraps onto several lines.
        layoutParams2.setMargins(0, ChatSystemUtils.ui2px(10), 0, 0);
        imageView.setImageDrawable(ChatSystemUtils.getLocalDrawable("ss_gm_chat_search_result_arrow"));
        imageView.setLayoutParams(layoutParams2);
        // The arrow is added after the text, so it is drawn above it where they overlap.
        frameLayout.addView(textView);
        frameLayout.addView(imageView);
        parent.addView(frameLayout);
    }
}

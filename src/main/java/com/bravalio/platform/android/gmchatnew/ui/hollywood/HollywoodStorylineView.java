/*
 * Shows a list of tappable question rows under a chat message, taken from the message's storyline
 * QA list and placed below a separator image. setChatMessage rebuilds the rows only when it
 * receives a different list object. Tapping a row sends its QARepository through
 * MsgListViewModel.sendStoryline or sendQa, depending on the bound message's type. Each row is a
 * full-width frame with the question text at the start, an arrow at the end and, on every row but
 * the last, a divider along the bottom.
 */
package com.bravalio.platform.android.gmchatnew.ui.hollywood;

import android.content.Context;
import android.graphics.Typeface;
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
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.List;

public class HollywoodStorylineView extends MessageStorylineView {
    /**
     * The latest bound message. Row listeners read this field at click time, so they use the
     * current message type even when the rows were built during an earlier bind.
     */
    private ChatMessage message;
    /**
     * The list the current rows were built from. It is compared by reference to skip rebuilding,
     * and addItem reads it to find the last row.
     */
    private List<QARepository> qaLists;
    private final LinearLayout contentLayout;

    public HollywoodStorylineView(Context context) {
        super(context);

        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                XinydUtils.getPXWidth(Constant.activity, 1140),
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        setLayoutParams(rootParams);
        // Setting gravity after setLayoutParams still takes effect, because the view keeps this
        // same params object and reads it at layout time.
        rootParams.gravity = Gravity.CENTER_HORIZONTAL;
        setOrientation(LinearLayout.VERTICAL);
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ChatSystemUtils.ui2px(4)
        );
        imageView.setLayoutParams(lp);
        imageView.setImageDrawable(ChatSystemUtils.getLocalDrawable("hollywood_chat_input_interval"));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(contentLayout);
    }

    @Override
    public void setChatMessage(ChatMessage chatMessage) {
        this.message = chatMessage;
        List<QARepository> qaLists = chatMessage.getStoryLineMessage().getQaLists();
        // A null list hides the whole view; an empty list leaves it visible with only the
        // separator and no rows.
        if (qaLists == null) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // This compares references, not contents: binding the same list object again keeps the
            // existing rows, while an equal but different list causes a full rebuild.
            if (this.qaLists != qaLists) {
                contentLayout.removeAllViews();
                // Must be assigned before the loop because addItem reads qaLists.size() from this
                // field to leave the divider off the last row.
                this.qaLists = qaLists;
                for (int i = 0; i < this.qaLists.size(); i++) {
                    QARepository qaDTO = this.qaLists.get(i);
                    addItem(getContext(), qaDTO, contentLayout, i);
                }
            }
        }
    }

    private void addItem(Context context, final QARepository qaDTO, ViewGroup contentLayout, int index) {
        final FrameLayout layout = new FrameLayout(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Rows are at least 100 tall even when the question text is short; taller text makes the
        // row grow.
        layout.setMinimumHeight(ChatSystemUtils.ui2px(100));
        layout.setLayoutParams(lp);

        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // For message types other than STORYLINE_NEW and QUESTION_ANSWER, tapping a row
                // does nothing.
                if (message.getMsgType() == MsgType.STORYLINE_NEW) {
                    MsgListViewModel.sendStoryline.setValue(qaDTO);
                } else if (message.getMsgType() == MsgType.QUESTION_ANSWER) {
                    MsgListViewModel.sendQa.setValue(qaDTO);
                }
            }
        });


        TextView questionView = new TextView(context);
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        questionView.setLayoutParams(lp2);
        questionView.setText(qaDTO.getQuestion());
        questionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(36));
        questionView.setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/hollywood.otf"));
        questionView.setTextColor(0xFF997DCE);

        ImageView arrow = new ImageView(context);
        FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(
                ChatSystemUtils.ui2px(25),
                ChatSystemUtils.ui2px(38));
        lp3.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        arrow.setImageDrawable(ChatSystemUtils.getLocalDrawable("hollywood_chat_storyline_arrow"));
        arrow.setLayoutParams(lp3);

        ImageView divider = new ImageView(context);
        FrameLayout.LayoutParams lp4 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                ChatSystemUtils.ui2px(4));
        lp4.gravity = Gravity.BOTTOM;
        divider.setLayoutParams(lp4);
        divider.setImageDrawable(ChatSystemUtils.getLocalDrawable("hollywood_chat_input_interval"));
        divider.setScaleType(ImageView.ScaleType.FIT_XY);

        layout.addView(questionView);
        layout.addView(arrow);
        // Only the last row has no divider; with three questions, rows 0 and 1 get one and row 2
        // does not.
        if (index != qaLists.size() - 1) {
            layout.addView(divider);
        }
        contentLayout.addView(layout);
    }
}

/*
 * Renders the clickable question list of a storyline or Q&A chat message: a top divider, then one
 * row per QARepository entry, with dividers between rows. setChatMessage hides the view when the
 * message has no list, and rebuilds the rows only when it gets a different list instance. Tapping
 * a row posts its entry to MsgListViewModel.sendStoryline or sendQa, depending on the type of the
 * message bound at the time of the tap. For ar_SA the rows are mirrored.
 */
package com.bravalio.platform.android.gmchatnew.ui.mafiacity;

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

public class MafiaMessageStorylineView extends MessageStorylineView {
    /**
     * The list the current rows were built from. setChatMessage compares against it to skip
     * rebuilding.
     */
    private List<QARepository> qaLists;
    /**
     * Holds the rows and the dividers between them, below the fixed top divider.
     */
    private final LinearLayout contentLayout;

    public MafiaMessageStorylineView(Context context) {
        super(context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ChatSystemUtils.ui2px(643),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);

        // This changes the params object already attached above, so the centering still applies at
        // layout.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        setOrientation(LinearLayout.VERTICAL);
        ImageView divider = new ImageView(context);
        LinearLayout.LayoutParams divider_params = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(643), ChatSystemUtils.ui2px(4));
        divider_params.setMargins(0, 0, 0, 0);
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        divider.setLayoutParams(divider_params);
        divider.setImageDrawable(ChatSystemUtils.getLocalDrawable("mafia_gm_chat_storyline_divider_horizontal"));
        addView(divider);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(contentLayout);
    }

    /**
     * Read by the row click listeners when tapped, so they always use the most recently bound
     * message's type.
     */
    private ChatMessage message;

    @Override
    public void setChatMessage(ChatMessage message) {
        this.message = message;
        List<QARepository> qaLists = message.getStoryLineMessage().getQaLists();
        // A null list hides the whole view. An empty list stays visible but shows only the top
        // divider.
        if (null == qaLists) {
            setVisibility(View.GONE);
            return;
        } else {
            setVisibility(View.VISIBLE);
        }

        // The check compares references. The same list instance with changed contents does not
        // rebuild, and a new instance always does.
        if (this.qaLists != qaLists) {
            //真不同，才重新赋值
            contentLayout.removeAllViews();
            this.qaLists = qaLists;
            // Dividers go only between rows: three entries give row, divider, row, divider, row.
            for (int i = 0; i < this.qaLists.size(); i++) {
                QARepository qaDTO = this.qaLists.get(i);
                addItem (getContext(), qaDTO, contentLayout);
                if (i != this.qaLists.size() - 1) {
                    addDivider(getContext(), contentLayout);
                }
            }
        }
    }

    /**
     * Adds a 643 by 4 divider with no margins.
     */
    private void addDivider(Context context, LinearLayout contentLayout) {
        ImageView divider = new ImageView(context);
        LinearLayout.LayoutParams divider_params = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(643), ChatSystemUtils.ui2px(4));
        divider_params.setMargins(0, 0, 0, 0);
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        divider.setLayoutParams(divider_params);

        divider.setImageDrawable(ChatSystemUtils.getLocalDrawable("mafia_gm_chat_storyline_divider_horizontal"));
        contentLayout.addView(divider);
    }

    /**
     * Each row is a FrameLayout with 28 padding above and below, holding the question text and an
     * arrow layered on the same frame.
     */
    private void addItem(Context context, final QARepository qaDTO, ViewGroup group) {
        FrameLayout itemLayout = new FrameLayout(context);
        itemLayout.setLayoutParams(new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(643), ViewGroup.LayoutParams.WRAP_CONTENT));
        itemLayout.setPadding(0, ChatSystemUtils.ui2px(28), 0, ChatSystemUtils.ui2px(28));
        itemLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Message types other than STORYLINE_NEW and QUESTION_ANSWER make the tap do
                // nothing.
                if (message.getMsgType() == MsgType.STORYLINE_NEW) {
                    MsgListViewModel.sendStoryline.setValue(qaDTO);
                } else if (message.getMsgType() == MsgType.QUESTION_ANSWER) {
                    MsgListViewModel.sendQa.setValue(qaDTO);
                }
            }
        });
        TextView questionText = new TextView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        );
        // For ar_SA the question aligns to the end and the arrow to the start. The arrow is
        // mirrored so it points the other way.
        // A 30-unit margin on the arrow's side keeps the question text off the 15-wide arrow.
        if ("ar_SA".equals(Constant.language)) {
            layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            layoutParams.setMarginStart(ChatSystemUtils.ui2px(30));
        } else {
            layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            layoutParams.setMargins(0, 0 , ChatSystemUtils.ui2px(30), 0);
        }
        questionText.setLayoutParams(layoutParams);
        questionText.setText(qaDTO.getQuestion());
        questionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(36));
        // The color has full alpha in the top byte.
        questionText.setTextColor(0xff3ab3df);

        ImageView arrowImage = new ImageView(context);
        // The arrow is 15 wide and 32 tall and sits at the top of the frame on the side opposite
        // the text.
        FrameLayout.LayoutParams arrowParams = new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(15), ChatSystemUtils.ui2px(32));
        if ("ar_SA".equals(Constant.language)) {
            arrowParams.gravity =  Gravity.START | Gravity.TOP;
            arrowImage.setScaleX(-1);
        } else {
            arrowParams.gravity =  Gravity.END | Gravity.TOP;
        }
        // The 15-unit top margin lowers the arrow from the row's top padding edge.
        arrowParams.setMargins(0, ChatSystemUtils.ui2px(15), 0, 0);
        arrowImage.setImageDrawable(ChatSystemUtils.getLocalDrawable("mafia_gm_chat_storyline_arrow"));
        arrowImage.setLayoutParams(arrowParams);

        itemLayout.addView(questionText);
        itemLayout.addView(arrowImage);
        // Rows are appended in list order, after any divider the caller already added.
        group.addView(itemLayout);

    }

}

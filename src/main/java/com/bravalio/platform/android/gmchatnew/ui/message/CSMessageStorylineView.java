/*
 * Shows a divider followed by a vertical list of tappable questions taken from a message's
 * QARepository list. setChatMessage stores the message and rebuilds the rows only when a different
 * list instance arrives. Each row, built by addItem, holds the question text and an arrow, both
 * placed by locale. Tapping a row posts its QARepository to MsgListViewModel.sendStoryline or
 * sendQa, chosen by the stored message's type at the time of the tap.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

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

public class CSMessageStorylineView extends MessageStorylineView {

    private final LinearLayout contentLayout;
    private ChatMessage message;
    private List<QARepository> qaLists;

    public CSMessageStorylineView(Context context) {
        super(context);

        // Fixed ui2px(643) width with height wrapping the rows; gravity is set on the same params
        // object after setLayoutParams and still applies.
        LinearLayout.LayoutParams mLp = new LinearLayout.LayoutParams(
                ChatSystemUtils.ui2px(643), LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(mLp);
        mLp.gravity = Gravity.CENTER_HORIZONTAL;
        setOrientation(LinearLayout.VERTICAL);

        ImageView dividerView = new ImageView(context);
        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(643), ChatSystemUtils.ui2px(4));
        dividerLayoutParams.setMargins(0, ChatSystemUtils.ui2px(15), 0, 0);
        dividerView.setLayoutParams(dividerLayoutParams);
        dividerView.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_gm_chat_storyline_divider_horizontal"));
        dividerView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(dividerView);

        // Holds only the question rows, so clearing it for new data leaves the divider in place.
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(contentLayout);
    }

    @Override
    public void setChatMessage(ChatMessage message) {
        this.message = message;
        // A null list hides the whole view; an empty list keeps it visible with only the divider.
        List<QARepository> qaLists = message.getStoryLineMessage().getQaLists();
        if (qaLists == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Compared by reference: the same list object passed again keeps the existing rows even if
        // its contents changed, while a new but equal list rebuilds them.
        if (this.qaLists != qaLists) {
            //有新数据传入
            contentLayout.removeAllViews();
            this.qaLists = qaLists;
            for(int i =0; i < this.qaLists.size(); i++) {
                QARepository qaDTO = this.qaLists.get(i);
                addItem(getContext(), qaDTO, contentLayout);
            }
        }
    }

    /**
     * Builds one row and appends it to viewGroup; the FrameLayout lets the text and arrow share
     * the row, and the text margin keeps them from overlapping.
     */
    private void addItem(Context context, QARepository repository, ViewGroup viewGroup) {
        FrameLayout frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                ChatSystemUtils.ui2px(643), FrameLayout.LayoutParams.WRAP_CONTENT);
        frameLayout.setLayoutParams(contentParams);
        //上下补丁
        frameLayout.setPadding(ChatSystemUtils.ui2px(5),ChatSystemUtils.ui2px(25),ChatSystemUtils.ui2px(5),ChatSystemUtils.ui2px(25));

        //点击响应
        frameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the message field at tap time, so a reused view posts to the channel
                // matching its current message; other message types ignore the tap.
                if(message.getMsgType() == MsgType.STORYLINE_NEW) {
                    MsgListViewModel.sendStoryline.setValue(repository);
                } else if(message.getMsgType() == MsgType.QUESTION_ANSWER) {
                    MsgListViewModel.sendQa.setValue(repository);
                }
            }
        });

        TextView textView = new TextView(context);
        FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // For ar_SA the question aligns to the end and the arrow sits at the start, mirrored,
        // with a 70 ui px start margin keeping the text clear of the arrow.
        // Otherwise a 70 ui px right margin keeps the text clear of the arrow at the end.
        if("ar_SA".equals(com.bravalio.platform.android.Constant.language)) {
            tvParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            tvParams.setMarginStart(ChatSystemUtils.ui2px(70));
        } else {
            tvParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            tvParams.setMargins(0,0,ChatSystemUtils.ui2px(70),0);
        }
        textView.setLayoutParams(tvParams);

        textView.setText(repository.getQuestion());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(36));
        textView.setTextColor(0xff5391de);

        ImageView imageView = new ImageView(context);

        // The arrow is a fixed 25 by 38 unit image pinned to the top with a 15-unit offset, so it
        // stays level with the first line of a multi-line question.
        FrameLayout.LayoutParams ivParams = new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(25), ChatSystemUtils.ui2px(38));
        if("ar_SA".equals(com.bravalio.platform.android.Constant.language)) {
            ivParams.gravity = Gravity.START | Gravity.TOP;
            // A negative scaleX mirrors the arrow horizontally to match its start-side position.
            imageView.setScaleX(-1);
        } else {
            ivParams.gravity = Gravity.END | Gravity.TOP;
        }
        ivParams.setMargins(0,ChatSystemUtils.ui2px(15),ChatSystemUtils.ui2px(5),0);
        imageView.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_gm_chat_storyline_arrow"));
        imageView.setLayoutParams(ivParams);

        frameLayout.addView(textView);
        frameLayout.addView(imageView);

        viewGroup.addView(frameLayout);
    }
}

/*
 * Renders a message's question list as a vertical column of tappable rows under a top divider.
 * Tapping a row posts that entry to MsgListViewModel's storyline or question-answer LiveData,
 * depending on the message type. setChatMessage hides the view when there is no list. It rebuilds
 * the rows only when it receives a different list object, so rebinding the same list keeps the
 * rows and only updates the message the click handlers read.
 */
package com.bravalio.platform.android.gmchatnew.ui.foodtruck;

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

import java.util.List;

public class FTStorylineView extends MessageStorylineView {
    /**
     * Holds the generated rows; it is cleared and refilled when the list changes.
     */
    private final LinearLayout contentLayout;

    private ChatMessage message;
    /**
     * The list the rows were built from, compared by reference to skip rebuilding; addItem also
     * reads its size.
     */
    private List<QARepository> qaLists;

    public FTStorylineView(Context context) {
        super(context);

        LayoutParams layoutParams = new LayoutParams(ChatSystemUtils.ui2px(700), LayoutParams.WRAP_CONTENT);

        this.setLayoutParams(layoutParams);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        this.setOrientation(LinearLayout.VERTICAL);

        ImageView lineView = new ImageView(context);
        lineView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(4)));
        lineView.setImageDrawable(ChatSystemUtils.getLocalDrawable("ft_storyline_divider"));
        lineView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.addView(lineView);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        this.addView(contentLayout);


    }

    @Override
    public void setChatMessage(ChatMessage chatMessage) {
        message = chatMessage;
        List<QARepository> qaItemList = chatMessage.getStoryLineMessage().getQaLists();

        // No list means nothing to show; the stored qaLists is left as it was.
        if (qaItemList == null) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);

        // Reference comparison: an equal but distinct list object still triggers a rebuild. The
        // same object is never rebuilt, even if its contents have changed.
        if (qaLists != qaItemList) {
            contentLayout.removeAllViews();
            // Assigned before the loop because addItem compares each index with qaLists.size() to
            // decide where dividers go.
            qaLists = qaItemList;
            for (int i = 0; i < qaLists.size(); i++) {
                QARepository qaDTO = qaLists.get(i);
                addItem(getContext(), qaDTO, contentLayout, i);
            }
        }
    }

    private void addItem(Context context, QARepository qaDTO, ViewGroup viewGroup, int post) {
        FrameLayout frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Each row is at least 100 units tall and grows with wrapped question text.
        frameLayout.setMinimumHeight(ChatSystemUtils.ui2px(100));
        frameLayout.setLayoutParams(layoutParams);

        frameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the message field at click time, so after a rebind with the same list the
                // rows act on the newest message. For any type other than these two, the tap does
                // nothing.
                if (message.getMsgType() == MsgType.STORYLINE_NEW) {
                    MsgListViewModel.sendStoryline.setValue(qaDTO);
                } else if (message.getMsgType() == MsgType.QUESTION_ANSWER) {
                    MsgListViewModel.sendQa.setValue(qaDTO);
                }
            }
        });

        TextView textView = new TextView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(lp);
        textView.setText(qaDTO.getQuestion());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(40));
        Typeface tf =  Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/PoetsenOne-Regular.ttf");
        textView.setTypeface(tf);
        textView.setPadding(0, ChatSystemUtils.ui2px(10), 0, ChatSystemUtils.ui2px(20));
        textView.setTextColor(0xffe69463);

        ImageView imageView = new ImageView(context);
        lp = new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(22), ChatSystemUtils.ui2px(37));
        // The arrow is pinned to the right edge and centred vertically, opposite the left-aligned
        // question.
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        imageView.setImageDrawable(ChatSystemUtils.getLocalDrawable("ft_chat_storyline_arrow"));
        imageView.setLayoutParams(lp);

        ImageView lineView = new ImageView(context);
        lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(4));
        // The divider sits on the row's bottom edge and overlays the text's bottom padding.
        lp.gravity = Gravity.BOTTOM;
        lineView.setLayoutParams(lp);
        lineView.setImageDrawable(ChatSystemUtils.getLocalDrawable("ft_storyline_divider"));
        lineView.setScaleType(ImageView.ScaleType.FIT_XY);

        frameLayout.addView(textView);
        frameLayout.addView(imageView);

        // no divider under the last item
        if (post != qaLists.size() - 1) {
            // With 3 entries, rows 0 and 1 get a bottom divider and row 2 does not. The divider
            // added in the constructor closes the list from above.
            frameLayout.addView(lineView);
        }

        // Rows are appended in list order, matching the index passed as post.
        viewGroup.addView(frameLayout);
    }
}

/*
 * Shows a message's storyline or question list as a divider followed by one tappable row per
 * entry, each row a question with an arrow on the right. setChatMessage hides the view when the
 * list is null, and otherwise rebuilds the rows only when it receives a different list object.
 * Tapping a row posts that entry to MsgListViewModel's sendStoryline or sendQa LiveData, chosen by
 * the type of the message at tap time.
 */
package com.bravalio.platform.android.gmchatnew.ui.policewar;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravalio.platform.android.database.model.QARepository;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.model.MsgType;
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.MessageStorylineView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;

import java.util.List;

public class PoliceWarStorylineView extends MessageStorylineView {
    private final LinearLayout contentLayout;

    /**
     * The list last drawn, kept to compare by reference on the next bind.
     */
    private List<QARepository> qaLists;

    /**
     * Click handlers read this field when tapped, so they follow the most recently bound message,
     * not the one bound when the row was made.
     */
    private ChatMessage message;

    public PoliceWarStorylineView(Context context) {
        super(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(630), LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        // Setting gravity after setLayoutParams still applies, because the view keeps this same
        // params object.
        params.gravity = Gravity.CENTER_HORIZONTAL;
        setOrientation(VERTICAL);

        ImageView divider = new ImageView(context);
        divider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(4)));
        divider.setImageDrawable(ChatSystemUtils.getLocalDrawable("pw_storyline_divider"));
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(divider);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(VERTICAL);
        addView(contentLayout);
    }

    @Override
    public void setChatMessage(ChatMessage chatMessage) {
        message = chatMessage;
        List<QARepository> list = message.getStoryLineMessage().getQaLists();
        // A null list hides the view but leaves the old rows and qaLists in place.
        if (list == null) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);

        // rebuild the items only when the question list has changed
        if (qaLists != list) {
            contentLayout.removeAllViews();
            qaLists = list;
            for (int i = 0; i < qaLists.size(); i++) {
                QARepository qaDTO = qaLists.get(i);
                addItem(getContext(), qaDTO, contentLayout, i);
            }
        }
    }

    private void addItem(Context context, QARepository qaDTO, ViewGroup viewGroup, int index) {
        FrameLayout frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // With 15 units of padding above and below, a one-line row is at least 70 units high.
        frameLayout.setMinimumHeight(ChatSystemUtils.ui2px(70));
        frameLayout.setPadding(0, ChatSystemUtils.ui2px(15),0, ChatSystemUtils.ui2px(15));
        frameLayout.setLayoutParams(params);
        frameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // For any other message type a tap does nothing.
                if (message.getMsgType() == MsgType.STORYLINE_NEW) {
                    MsgListViewModel.sendStoryline.setValue(qaDTO);
                } else if (message.getMsgType() == MsgType.QUESTION_ANSWER) {
                    MsgListViewModel.sendQa.setValue(qaDTO);
                }
            }
        });

        PoliceWarTextView textView = new PoliceWarTextView(context, PoliceWarTextView.FontType.HEAD, false);
        FrameLayout.LayoutParams textViewParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textViewParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        // Capping the text at 605 units leaves 25 units of the 630-unit width for the 20-unit
        // arrow, so wrapped text does not run under it.
        textView.setMaxWidth(ChatSystemUtils.ui2px(605));
        textView.setLineSpacing(ChatSystemUtils.ui2px(6), 1);
        textView.setLayoutParams(textViewParams);
        textView.setText(qaDTO.getQuestion());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
        textView.setTextColor(0xFF006FBC);

        ImageView imageView = new ImageView(context);
        FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(32));
        imageViewParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        imageView.setImageDrawable(ChatSystemUtils.getLocalDrawable("pw_chat_storyline_arrow"));
        imageView.setLayoutParams(imageViewParams);

        // In the FrameLayout both children overlap the same area. Their START and END gravities
        // set the text on one side and the arrow on the other.
        frameLayout.addView(textView);
        frameLayout.addView(imageView);

        viewGroup.addView(frameLayout);
    }

}

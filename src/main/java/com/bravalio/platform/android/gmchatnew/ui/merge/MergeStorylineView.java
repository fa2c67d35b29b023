/*
 * Shows a vertical list of tappable question rows for a chat message's storyline QA list, under a
 * top divider image. setChatMessage keeps the message and rebuilds the rows only when the list
 * object itself changes. Each row's click handler reads the message field when the click happens
 * and sends that row's QARepository to MsgListViewModel.sendStoryline or sendQa, depending on the
 * message type. If a later message reuses the same list instance, the rows stay but clicks follow
 * the newer message's type.
 */
package com.bravalio.platform.android.gmchatnew.ui.merge;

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

public class MergeStorylineView extends MessageStorylineView {
    /**
     * This is the list last rendered. It is compared by reference to decide whether the rows must
     * be rebuilt.
     */
    private List<QARepository> qaLists;
    private final LinearLayout contentLayout;
    /**
     * Row click listeners read this field at click time instead of capturing it, so it must be set
     * before any row can be tapped.
     */
    private ChatMessage message;
    public MergeStorylineView(Context context) {
        super(context);
        LinearLayout.LayoutParams parentLayout = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(700), LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(parentLayout);
        // The gravity is set on the params object already passed to setLayoutParams, changing that
        // same instance.
        parentLayout.gravity = Gravity.CENTER_HORIZONTAL;
        setOrientation(LinearLayout.VERTICAL);

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(4)));
        imageView.setImageDrawable(ChatSystemUtils.getLocalDrawable("hm_storyline_divider"));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(contentLayout);
    }

    @Override
    public void setChatMessage(ChatMessage message) {
        this.message = message;
        List<QARepository> list = message.getStoryLineMessage().getQaLists();
        // A null list hides the whole view. An empty list keeps the view visible with only the top
        // divider and no rows.
        if (list == null) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        // Only the reference is compared: a new list with identical content still triggers a
        // rebuild, while changes made inside the same list instance are not redrawn.
        if (this.qaLists != list) {
           contentLayout.removeAllViews();
           // qaLists must be assigned before the loop because addItem compares each index with
           // qaLists.size() to leave out the last divider.
           this.qaLists = list;
           for (int i = 0; i < qaLists.size(); i++) {
              QARepository qaDTO = qaLists.get(i);
              addItem(getContext(), qaDTO, contentLayout, i);
           }
        }
    }

    /**
     * Builds one row with a minimum height of 100 units: the question text on the left, an arrow
     * on the right, and a divider along the bottom edge. The row is then added to the parent.
     */
    private void addItem(Context context, final QARepository qaDTO, ViewGroup parent, int index) {
        FrameLayout relativeLayout = new FrameLayout(context);
        FrameLayout.LayoutParams parentLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayout.setMinimumHeight(ChatSystemUtils.ui2px(100));
        relativeLayout.setLayoutParams(parentLayout);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For any message type other than these two, a tap does nothing.
                if (message.getMsgType() == MsgType.STORYLINE_NEW) {
                    MsgListViewModel.sendStoryline.setValue(qaDTO);
                } else if (message.getMsgType() == MsgType.QUESTION_ANSWER) {
                    MsgListViewModel.sendQa.setValue(qaDTO);
                }
            }
        });

        TextView textView = new TextView(context);
        FrameLayout.LayoutParams textLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayout.gravity = Gravity.START|Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(textLayout);
        textView.setText(qaDTO.getQuestion());
        // ui2px already returns pixels, so the COMPLEX_UNIT_PX unit stops a second scaling from
        // being applied.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(40));
        // The font is loaded from the activity's assets again for every row that is created.
        textView.setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/hollywood.otf"));
        textView.setPadding(0,ChatSystemUtils.ui2px(10),0,ChatSystemUtils.ui2px(20));
        textView.setTextColor(0xffce7dbc);

        ImageView rImageView = new ImageView(context);
        FrameLayout.LayoutParams rImageviewLayout = new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(22), ChatSystemUtils.ui2px(37));
        rImageviewLayout.gravity = Gravity.END|Gravity.CENTER_VERTICAL;
        rImageView.setImageDrawable(ChatSystemUtils.getLocalDrawable("hm_chat_storyline_arrow"));
        rImageView.setLayoutParams(rImageviewLayout);

        ImageView bottomDivider = new ImageView(context);
        FrameLayout.LayoutParams bottomLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(4));
        bottomLayout.gravity = Gravity.BOTTOM;
        bottomDivider.setLayoutParams(bottomLayout);
        bottomDivider.setImageDrawable(ChatSystemUtils.getLocalDrawable("hm_storyline_divider"));
        bottomDivider.setScaleType(ImageView.ScaleType.FIT_XY);

        relativeLayout.addView(textView);
        relativeLayout.addView(rImageView);
        // Every row except the last gets a bottom divider. For example, with 3 questions the rows
        // at index 0 and 1 have one and row 2 does not.
        if(index != qaLists.size() - 1){
            relativeLayout.addView(bottomDivider);
        }
        parent.addView(relativeLayout);
    }
}

/*
 * Lists a storyline message's questions as tappable rows separated by horizontal dividers, in a
 * fixed 643-unit column. setChatMessage keeps the bound message and list in fields. It rebuilds
 * contentLayout through addItem and addDivider only when a different list object arrives. A row
 * click posts its QARepository to MsgListViewModel.sendStoryline or sendQa, depending on the type
 * of the message bound at tap time.
 */
package com.bravalio.platform.android.gmchatnew.ui.everlegion;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.database.model.QARepository;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.model.MsgType;
import com.bravalio.platform.android.gmchatnew.ui.common.ChatTextView;
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.MessageStorylineView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;

import java.util.List;

public class ELMessageStorylineView extends MessageStorylineView {

    private final LinearLayout contentLayout;
    /**
     * Read by row click listeners at tap time, so rows kept across a rebind with the same list
     * follow the new message's type.
     */
    private ChatMessage message;
    private List<QARepository> qaLists;

    public ELMessageStorylineView(Context context) {
        super(context);
        LayoutParams params = new LayoutParams(
                ChatSystemUtils.ui2px(643),
                LayoutParams.WRAP_CONTENT
        );
        setLayoutParams(params);
        // Set after setLayoutParams, but on the same params object, so the stored params still get
        // the centring.
        params.gravity = Gravity.CENTER_HORIZONTAL;
        setOrientation(VERTICAL);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(VERTICAL);
        addView(contentLayout);
    }

    @Override
    public void setChatMessage(ChatMessage message) {
        this.message = message;
        // A null list hides the view and leaves the stored list in place. An empty list stays
        // visible but adds no rows.
        List<QARepository> qaLists = message.getStoryLineMessage().getQaLists();
        if(qaLists == null) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }
        // Rebuild the items only when the list itself has changed
        if(this.qaLists == qaLists) {
            return;
        }
        // Reached only for a different list object, because the check above compares references.
        // An equal but new list is rebuilt; a list changed in place is not.
        contentLayout.removeAllViews();
        this.qaLists = qaLists;
        // n questions yield n rows and n - 1 dividers; for two questions the order is row,
        // divider, row, and no divider sits above the first row.
        for(int index = 0; index < this.qaLists.size(); index++){
            QARepository qaRepository = this.qaLists.get(index);
            addItem(getContext(), qaRepository, contentLayout);
            if(index != this.qaLists.size() - 1){
                addDivider(getContext(), contentLayout);
            }
        }
    }

    private void addDivider(Context context, LinearLayout parent){
        ImageView divider = new ImageView(context);
        LayoutParams params = new LayoutParams(
                ChatSystemUtils.ui2px(643),
                ChatSystemUtils.ui2px(4)
        );
        params.setMargins(0, 0, 0, 0);
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        divider.setLayoutParams(params);
        divider.setImageDrawable(ChatSystemUtils.getLocalDrawable(
                "el_gm_chat_storyline_divider_horizontal"
        ));
        parent.addView(divider);
    }

    /**
     * Builds one 643-unit row with 15 units of vertical padding. The question label sits on one
     * side and an arrow is pinned to the top of the other side.
     */
    private void addItem(Context context, QARepository qaDTO, ViewGroup parent) {
        FrameLayout item = new FrameLayout(context);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                ChatSystemUtils.ui2px(643),
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        item.setLayoutParams(frameLayoutParams);
        item.setPadding(0, ChatSystemUtils.ui2px(15), 0, ChatSystemUtils.ui2px(15));
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(message.getMsgType() == MsgType.STORYLINE_NEW){
                    MsgListViewModel.sendStoryline.setValue(qaDTO);
                } else if(message.getMsgType() == MsgType.QUESTION_ANSWER){
                    MsgListViewModel.sendQa.setValue(qaDTO);
                }
            }
        });

        ChatTextView title = new ChatTextView(
                context, 32, 0xFF4DEFF1);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The 30-unit margin sits on the arrow's side in both language branches.
        if("ar_SA".equals(Constant.language)){
            titleParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            titleParams.setMarginStart(ChatSystemUtils.ui2px(30));
        } else {
            titleParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            titleParams.setMargins(0, 0, ChatSystemUtils.ui2px(30), 0);
        }
        title.setLayoutParams(titleParams);
        title.setText(qaDTO.getQuestion());


        // The arrow is 31 by 52 units and is anchored to the row's top rather than vertically
        // centred.
        ImageView icon = new ImageView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ChatSystemUtils.ui2px(31),
                ChatSystemUtils.ui2px(52)
        );
        if("ar_SA".equals(Constant.language)) {
            layoutParams.gravity = Gravity.START | Gravity.TOP;
            // Mirror the arrow for right-to-left layout
            icon.setScaleX(-1);
        } else {
            layoutParams.gravity = Gravity.END | Gravity.TOP;
        }
        // This 10-unit top margin applies in both language branches because it is set after them.
        layoutParams.setMargins(0, ChatSystemUtils.ui2px(10), 0, 0);
        icon.setImageDrawable(ChatSystemUtils.getLocalDrawable("el_gm_chat_search_result_arrow"));
        icon.setLayoutParams(layoutParams);

        item.addView(title);
        item.addView(icon);
        parent.addView(item);
    }
}

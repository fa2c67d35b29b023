/*
 * Shows a storyline message's questions as a vertical stack of tappable rows, each with the
 * question text and an arrow, separated by image dividers. The constructor builds the fixed frame:
 * a width chosen by Constant.gameID, a header divider and an empty contentLayout. setChatMessage
 * then fills contentLayout through addItem and addDivider. The bound message and list are kept in
 * fields so that a rebind with the same list skips the rebuild. A row click publishes the tapped
 * QARepository to MsgListViewModel.sendStoryline or sendQa, depending on the message type.
 */
package com.bravalio.platform.android.gmchatnew.ui.dino;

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

public class DinoMessageStorylineView extends MessageStorylineView {

    private final LinearLayout contentLayout;
    /**
     * Most recently bound message. Row click listeners read this field at tap time, so a rebind
     * that keeps the same list still routes clicks by the new message's type.
     */
    private ChatMessage message;
    /**
     * List whose rows are currently built. setChatMessage compares it by reference to decide
     * whether contentLayout must be rebuilt.
     */
    private List<QARepository> qaLists;

    public DinoMessageStorylineView(Context context) {
        super(context);
        LayoutParams params;
        // Frame width depends on the game ID: 730 design units when it is 174, 988 otherwise,
        // converted to pixels by ui2px.
        if(Constant.gameID == 174) {
            params = new LayoutParams(
                    ChatSystemUtils.ui2px(730),
                    LayoutParams.WRAP_CONTENT
            );
        } else {
            params = new LayoutParams(
                    ChatSystemUtils.ui2px(988),
                    LayoutParams.WRAP_CONTENT
            );
        }
        setLayoutParams(params);
        // Gravity is set after setLayoutParams, but on the same params object, so the view's
        // stored params still carry it.
        params.gravity = Gravity.CENTER_HORIZONTAL;
        setOrientation(VERTICAL);

        // This header divider lives outside contentLayout, so it survives removeAllViews and stays
        // above the first row on every rebind.
        ImageView divider = new ImageView(context);
        divider.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                ChatSystemUtils.ui2px(4)
        ));
        if(Constant.gameID == 174) {
            divider.setImageDrawable(ChatSystemUtils.getLocalDrawable("dino_gm_chat_storyline_divider_new"));
        } else {
            divider.setImageDrawable(ChatSystemUtils.getLocalDrawable("dino_gm_chat_storyline_divider"));
        }
        addView(divider);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(VERTICAL);
        addView(contentLayout);
    }

    @Override
    public void setChatMessage(ChatMessage message) {
        this.message = message;
        // A null list hides the whole view. An empty list keeps it visible with only the header
        // divider, since the loop below adds nothing.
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
        // Reached only for a list object different from the stored one. The check above compares
        // references, so a new list with equal contents is rebuilt, while in-place changes to the
        // same list are not picked up. The stored list also survives a GONE bind, so binding it
        // again later skips the rebuild.
        contentLayout.removeAllViews();
        this.qaLists = qaLists;
        // Dividers go only between rows: three questions give row, divider, row, divider, row,
        // with no trailing divider after the last.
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
        divider.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                ChatSystemUtils.ui2px(4)
        ));
        if(Constant.gameID == 174) {
            divider.setImageDrawable(ChatSystemUtils.getLocalDrawable("dino_gm_chat_storyline_divider_new"));
        } else {
            divider.setImageDrawable(ChatSystemUtils.getLocalDrawable("dino_gm_chat_storyline_divider"));
        }
        parent.addView(divider);
    }

    /**
     * Builds one row as a FrameLayout that holds the question text and an arrow icon on opposite
     * sides, and appends it to parent.
     */
    private void addItem(Context context, QARepository qaDTO, ViewGroup parent) {
        FrameLayout item = new FrameLayout(context);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Rows are at least 80 units tall; a longer question grows the row through WRAP_CONTENT.
        item.setMinimumHeight(ChatSystemUtils.ui2px(80));
        item.setLayoutParams(frameLayoutParams);
        // A message whose type is neither STORYLINE_NEW nor QUESTION_ANSWER ignores the tap.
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

        TextView title = new TextView(context);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // For ar_SA the title sits at the end with a 70-unit start margin, which keeps it clear of
        // the arrow at the start. Otherwise it starts at the left with a 70-unit right margin,
        // which keeps it clear of the arrow at the end.
        if("ar_SA".equals(Constant.language)){
            titleParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            titleParams.setMarginStart(ChatSystemUtils.ui2px(70));
        } else {
            titleParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            titleParams.setMargins(0, 0, ChatSystemUtils.ui2px(70), 0);
        }
        title.setLayoutParams(titleParams);
        title.setText(qaDTO.getQuestion());
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(30));
        // The typeface is loaded from the activity's assets for every row, so Constant.activity
        // must be set before setChatMessage builds rows.
        title.setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/dino_font.ttf"));
        if(Constant.gameID == 174) {
            title.setTextColor(0xFFC9B374);
        } else {
            title.setTextColor(0xFFD2BA77);
        }

        ImageView icon = new ImageView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ChatSystemUtils.ui2px(24),
                ChatSystemUtils.ui2px(24));
        // The 24-unit arrow takes the side opposite the title: start for ar_SA, end otherwise.
        if("ar_SA".equals(Constant.language)) {
            layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        } else {
            layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        }
        icon.setImageDrawable(ChatSystemUtils.getLocalDrawable("dino_gm_chat_storyline_arrow"));
        icon.setLayoutParams(layoutParams);

        item.addView(title);
        item.addView(icon);
        parent.addView(item);
    }
}

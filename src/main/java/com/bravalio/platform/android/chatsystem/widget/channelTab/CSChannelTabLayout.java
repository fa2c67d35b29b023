/*
 * Builds the fixed-height bar pinned to the top of its RelativeLayout parent, with a channel
 * button on one edge and a CSChannelTabButtonLayout filling the rest. Both views switch sides when
 * Constant.language is ar_SA, and tapping the button hands off to
 * ChatSystemStatus.triggerChannelView.
 */
package com.bravalio.platform.android.chatsystem.widget.channelTab;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystem.ChatSystemStatus;
import com.bravalio.platform.android.chatsystem.ChatSystemViewID;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;

/**
 * Top bar of the chat content (id 1): the button that opens the channel panel, then the tabs.
 */
public class CSChannelTabLayout extends RelativeLayout {

    public CSChannelTabLayout(Context context) {
        super(context);
        // The content layout below places itself BELOW this view's id, so the id set here and that
        // rule must stay in step.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(110));
        lp.addRule(ALIGN_PARENT_TOP);
        setLayoutParams(lp);
        setId(ChatSystemViewID.CS_CHANNEL_TAB_LAYOUT_ID);
        setBackgroundColor(Color.rgb(40, 36, 31));
        // Right-to-left applies only for the exact string ar_SA, and any other value keeps
        // left-to-right. Constant.language must be non-null here, or equals throws.
        boolean rtl = Constant.language.equals("ar_SA");

        TextView channelButton = new TextView(context);
        // A generated id is needed because the tab strip is positioned relative to this button
        // through getId().
        channelButton.setId(View.generateViewId());
        channelButton.setText(ChatSystemUtils.getMessage("channel_title"));
        channelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
        channelButton.setTextColor(Color.rgb(234, 219, 154));
        channelButton.setGravity(Gravity.CENTER);
        channelButton.setBackground(ChatSystemUtils.getLocalDrawable("grand_chat_channel_title_bg"));
        LayoutParams buttonLp = new LayoutParams(ChatSystemUtils.ui2px(200), LayoutParams.MATCH_PARENT);
        buttonLp.addRule(rtl ? ALIGN_PARENT_RIGHT : ALIGN_PARENT_LEFT);
        int margin = ChatSystemUtils.ui2px(12);
        buttonLp.setMargins(margin, margin, margin, margin);
        addView(channelButton, buttonLp);
        channelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatSystemStatus.triggerChannelView();
            }
        });

        CSChannelTabButtonLayout buttons = new CSChannelTabButtonLayout(context);
        LayoutParams buttonsLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // With MATCH_PARENT width, LEFT_OF or RIGHT_OF the button makes the strip take whatever
        // width remains beside the button and its margins.
        buttonsLp.addRule(rtl ? LEFT_OF : RIGHT_OF, channelButton.getId());
        addView(buttons, buttonsLp);
    }
}

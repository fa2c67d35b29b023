/*
 * Action panel with two buttons for one channel: pin or unpin, and delete. updateStatus stores the
 * channel id and picks the pin icon. Both click handlers look up the channel by that stored id, so
 * updateStatus must run before the buttons are used. Both actions report to ChatSystem methods,
 * and pinning also closes the open panel through ChatChannelUtils.setShowTopId.
 */
package com.bravalio.platform.android.chatsystem.widget.channelView;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystem.ChatSystem;
import com.bravalio.platform.android.chatsystem.model.ChatChannel;
import com.bravalio.platform.android.chatsystem.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;

public class CSChannelTopPanel extends RelativeLayout {
    private Context mContext;
    private ImageView topBtnBg, deleteBtnBg, topIcon, deleteIcon;

    /**
     * Holds the id of the bound channel. It stays 0 until updateStatus sets it.
     */
    private int channelId;

    public CSChannelTopPanel(Context context) {
        super(context);

        mContext = context;
        initView();
        initChildView();
        initEvents();
    }

    private void initView() {
        // For ar_SA the layout is forced left to right, so the left margins below place the
        // buttons the same way in every language.
        if (Constant.language.equals("ar_SA"))
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
        setLayoutParams(new LayoutParams(ChatSystemUtils.ui2px(210), ChatSystemUtils.ui2px(178)));
        setBackgroundColor(Color.parseColor("#5c5143"));
    }

    private void initChildView() {
        LayoutParams layoutParams;
        // The 80-unit button backgrounds sit at x 10 and x 100, and the 50-unit icons at x 25 and
        // x 115. This centers each icon in its button: 10 + (80 - 50) / 2 = 25 and 45 + 15 = 60.
        layoutParams = new LayoutParams(ChatSystemUtils.ui2px(80), ChatSystemUtils.ui2px(80));
        layoutParams.setMargins(ChatSystemUtils.ui2px(10), ChatSystemUtils.ui2px(45), 0, 0);
        topBtnBg = new ImageView(mContext);
        topBtnBg.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_channel_top_bg"));
        topBtnBg.setLayoutParams(layoutParams);
        addView(topBtnBg);

        layoutParams = new LayoutParams(ChatSystemUtils.ui2px(80), ChatSystemUtils.ui2px(80));
        layoutParams.setMargins(ChatSystemUtils.ui2px(100), ChatSystemUtils.ui2px(45), 0, 0);
        deleteBtnBg = new ImageView(mContext);
        deleteBtnBg.setLayoutParams(layoutParams);
        deleteBtnBg.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_channel_delete_bg"));
        addView(deleteBtnBg);

        layoutParams = new LayoutParams(ChatSystemUtils.ui2px(50), ChatSystemUtils.ui2px(50));
        layoutParams.setMargins(ChatSystemUtils.ui2px(25), ChatSystemUtils.ui2px(60), 0, 0);
        topIcon = new ImageView(mContext);
        topIcon.setLayoutParams(layoutParams);
        addView(topIcon);

        layoutParams = new LayoutParams(ChatSystemUtils.ui2px(50), ChatSystemUtils.ui2px(50));
        layoutParams.setMargins(ChatSystemUtils.ui2px(115), ChatSystemUtils.ui2px(60), 0, 0);
        deleteIcon = new ImageView(mContext);
        deleteIcon.setLayoutParams(layoutParams);
        deleteIcon.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_channel_delete_icon"));
        addView(deleteIcon);
    }

    private void initEvents() {
        topBtnBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatSystem.onButtonClickCallUnity("top");
                ChatChannel channel = ChatChannelUtils.getChatChannel(channelId);
                // Flips the flag between 0 and 1: |1 - 1| = 0 and |0 - 1| = 1. The lookup must
                // find the channel, because the result is used without a null check.
                channel.setIsTop(Math.abs(channel.getIsTop() - 1));
                ChatSystem.setTopChannelCallUnity(channel);

                // Passes -1 to close whatever panel is open.
                ChatChannelUtils.setShowTopId(-1, false);
            }
        });

        deleteBtnBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatSystem.onButtonClickCallUnity("delete");
                // Only reports the deletion with the looked-up channel; nothing in this view
                // changes.
                ChatSystem.deleteChannelCallUnity(ChatChannelUtils.getChatChannel(channelId));
            }
        });
    }

    /**
     * The channel must not be null.
     */
    public void updateStatus(ChatChannel channel) {
        this.channelId = channel.getChannelId();

        // 置顶图标
        if (topIcon != null) {
            String topName;
            // Only a flag of exactly 1 shows the cancel-pin icon; any other value shows the pin
            // icon.
            if (channel.getIsTop() == 1) {
                topName = "grand_chat_channel_cancel_top_icon";
            } else {
                topName = "grand_chat_channel_top_icon";
            }
            topIcon.setImageDrawable(ChatSystemUtils.getLocalDrawable(topName));
        }
    }
}

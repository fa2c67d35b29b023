/*
 * Renders a tappable banner row: an icon on the left, with a title above a description beside it.
 * setChatMessage looks up a ShareMsgConfig entry by message type and share id, and hides the view
 * when there is none. Otherwise it starts async loads of the background and icon from
 * ChatResources.getResURL() plus the entry's paths, and sets both texts. The click listener is set
 * once in the constructor and reads shareMessage and shareId, which every bind replaces.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.gmchatnew.GMChatSystem;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.model.message.ShareMessage;
import com.bravalio.platform.android.gmchatnew.utils.ChatResources;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.ShareMsgConfig;

/**
 * Banner of a shared gift bag, help center, activity or info center, from the share config the
 * game sent; a tap asks the game to go there (its content names the place).
 */
public class CSMessageSpecialBannerView extends LinearLayout {
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView descView;
    /**
     * Null when the bound message has no share entry; the click handler then does nothing.
     */
    private ShareMessage shareMessage;
    private long shareId;

    public CSMessageSpecialBannerView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // LinearLayout params, so the fixed size and top margin apply inside a LinearLayout
        // parent.
        LayoutParams lp = new LayoutParams(ChatSystemUtils.ui2px(600), ChatSystemUtils.ui2px(160));
        lp.setMargins(0, ChatSystemUtils.ui2px(10), 0, 0);
        setLayoutParams(lp);
        setPadding(ChatSystemUtils.ui2px(16), 0, ChatSystemUtils.ui2px(16), 0);

        iconView = new ImageView(context);
        iconView.setLayoutParams(new LayoutParams(ChatSystemUtils.ui2px(120), ChatSystemUtils.ui2px(120)));
        addView(iconView);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(ChatSystemUtils.ui2px(16), 0, 0, 0);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(34));
        titleView.setTextColor(0xFFFFFFFF);
        descView = new TextView(context);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(28));
        descView.setTextColor(0xFFEEEEEE);
        texts.addView(titleView);
        texts.addView(descView);
        addView(texts);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareMessage != null) {
                    // Hands the game the action "goto", the current share id and the entry's
                    // content.
                    GMChatSystem.jumpToGame("goto", shareId, shareMessage.getContent());
                }
            }
        });
    }

    /** Hidden when the share config has no such item. */
    public void setChatMessage(ChatMessage message) {
        // Stored before the lookup, so shareId belongs to the latest bound message even when the
        // banner ends up hidden.
        shareId = message.getShareId();
        shareMessage = ShareMsgConfig.getShareResByMessage(message.getMsgType(), shareId);
        if (shareMessage == null) {
            // The early return leaves the previous texts and images in place, but they are not
            // visible while the view is gone.
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Set on every bind so the banner has a solid background before the async background load
        // completes.
        setBackgroundColor(0xFF3A6EA5);
        // The base URL and the entry's path are joined with no separator added, so one of them
        // must supply the slash.
        AsyncImageLoader.getInstance().setBackgroundAsync(this, ChatResources.getResURL() + shareMessage.getBannerBg());
        AsyncImageLoader.getInstance().setImageBitmapAsync(iconView, ChatResources.getResURL() + shareMessage.getIcon());
        titleView.setText(shareMessage.getTitle());
        descView.setText(shareMessage.getDesc());
    }
}

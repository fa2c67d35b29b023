package com.bravalio.platform.android.chatsystem.widget.chatMessage;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.chatsystem.model.message.SpecialBanner;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;

/**
 * Banner card for a special message; all sizes are UI units converted with ui2px.
 */
public class CSMessageSpecialBannerView extends RelativeLayout {

    private Context mContext;

    private ImageView iconView;
    private ImageView iconBgView;
    private TextView  titleView;
    private TextView  contentView;

    public CSMessageSpecialBannerView (Context context){
        super(context);

        mContext = context;

        initView();
        initChildView();
    }

    private void initView() {
        // LinearLayout params, so the parent is expected to be a LinearLayout. The width of
        // 643 matches where the text columns below end.
        setLayoutParams(new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(643), ChatSystemUtils.ui2px(168)));
        setBackground(ChatSystemUtils.getLocalDrawable("grand_chat_message_special_banner_bg"));
    }

    private void initChildView() {
        iconView = new ImageView(mContext);
        iconBgView = new ImageView(mContext);
        titleView = new TextView(mContext);
        contentView = new TextView(mContext);

        LayoutParams iconLp = new LayoutParams(ChatSystemUtils.ui2px(124), ChatSystemUtils.ui2px(168));
        iconLp.setMargins(ChatSystemUtils.ui2px(23), ChatSystemUtils.ui2px(18), 0, 0);
        iconView.setLayoutParams(iconLp);
        iconView.setScaleType(ImageView.ScaleType.FIT_START);

        LayoutParams iconBgLp = new LayoutParams(ChatSystemUtils.ui2px(146), ChatSystemUtils.ui2px(153));
        iconBgLp.setMargins(ChatSystemUtils.ui2px(11), ChatSystemUtils.ui2px(7), 0, 0);
        iconBgView.setLayoutParams(iconBgLp);
        iconBgView.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_message_special_banner_icon_bg"));

        // The text column starts at x 168 and is 475 wide, so it ends at 643, the banner's
        // right edge.
        LayoutParams titleLp = new LayoutParams(ChatSystemUtils.ui2px(475), ChatSystemUtils.ui2px(48));
        titleLp.setMargins(ChatSystemUtils.ui2px(168), ChatSystemUtils.ui2px(11), 0, 0);
        titleView.setLayoutParams(titleLp);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(33));
        titleView.setTextColor(Color.rgb(232, 149, 30));

        // Content runs from 61 to 157, below the title (11 to 59) and inside the 168 height.
        LayoutParams contentLp = new LayoutParams(ChatSystemUtils.ui2px(475), ChatSystemUtils.ui2px(96));
        contentLp.setMargins(ChatSystemUtils.ui2px(168), ChatSystemUtils.ui2px(61), 0, 0);
        contentView.setLayoutParams(contentLp);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(33));
        contentView.setTextColor(Color.rgb(247, 200, 148));

        // Background first so the icon is drawn on top of it
        addView(iconBgView);
        addView(iconView);
        addView(titleView);
        addView(contentView);
    }

    /**
     * A null banner is ignored, so the views keep whatever was set before.
     */
    public void setSpecialBanner(SpecialBanner specialBanner) {
        if (specialBanner == null) {
            return;
        }

        // The icon loads asynchronously, while the title and content are set at once.
        AsyncImageLoader.getInstance().setImageBitmapAsync(iconView, specialBanner.getBannerIconUrl());
        titleView.setText(specialBanner.getBannerTitle());
        contentView.setText(specialBanner.getBannerContent());

    }

}

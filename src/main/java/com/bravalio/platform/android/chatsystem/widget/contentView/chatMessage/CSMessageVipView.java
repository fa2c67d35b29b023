package com.bravalio.platform.android.chatsystem.widget.contentView.chatMessage;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;

/**
 * Shows the VIP level as digit images, or the GM icon for GM messages.
 */
public class CSMessageVipView extends LinearLayout {

    private Context mContext;
    private Activity mActivity;
    private ImageView vImg;
    private ImageView firstImageView;
    private ImageView secondImageView;
    private ImageView gmImg;

    /**
     * Starts at -255 so the first setVipLevel call always draws, unless that level is also -255.
     */
    private int mVip = -255;

    /**
     * The context must be an Activity; otherwise the cast throws ClassCastException. Child views
     * are built only when Constant.gameID is 127.
     */
    public CSMessageVipView(Context context) {
        super(context);
        mContext = context;
        mActivity = (Activity) context;
        initView();
    }

    private void initView() {
        if (Constant.gameID == 127) {
            LayoutParams mLp = new LayoutParams(ChatSystemUtils.ui2px(90), ChatSystemUtils.ui2px(38));
            mLp.setMargins(0,0, ChatSystemUtils.ui2px(10),0);
            setLayoutParams(mLp);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "vip_bg"));  // VIP background

            // VIP Text Image
            vImg = new ImageView(mActivity);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(26));
            vImg.setLayoutParams(lp);
            vImg.setAdjustViewBounds(true);
            vImg.setImageDrawable(AsyncImageLoader.getInstance().bitmapToDrawable(XinydPictureUtils.getBitmapFromAssets("vip.png")));
            addView(vImg);

            // VIP Level Image, first digit
            firstImageView = new ImageView(mActivity);
            LayoutParams firstLp = new LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(26));
            firstImageView.setLayoutParams(firstLp);
            firstImageView.setAdjustViewBounds(true);
            addView(firstImageView);

            // VIP Level Image, second digit
            secondImageView = new ImageView(mActivity);
            LayoutParams secondLp = new LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(26));
            secondImageView.setLayoutParams(secondLp);
            secondImageView.setAdjustViewBounds(true);
            addView(secondImageView);

            // GM Icon
            gmImg = new ImageView(mContext);
            LayoutParams gmLp = new LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(30));
            gmImg.setLayoutParams(gmLp);
            gmImg.setImageDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "grand_chat_message_gm"));
            gmImg.setAdjustViewBounds(true);
            gmImg.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(gmImg);
        }
    }

    /**
     * Does nothing when the VIP level is unchanged.
     */
    public void setVipLevel(ChatMessage chatMessage) {
        // Only the level is compared here; the GM flag is not part of this check.
        int vipLevel = chatMessage.getVipLevel();
        if (mVip == vipLevel) { return;}
        mVip = vipLevel;
        hideAllViews();;

        // GM messages show only the GM icon, whatever their level.
        if (chatMessage.isGM()) {
            gmImg.setVisibility(VISIBLE);
        } else {
            vImg.setVisibility(VISIBLE);
            // One image per decimal digit. Level 7 loads vip_7.png, and level 12 loads vip_1.png
            // and vip_2.png. Levels of 100 or more show only their first two digits.
            String vipStr = String.valueOf(vipLevel);
            // If first level is 0, still show.
            firstImageView.setImageDrawable(AsyncImageLoader.getInstance().bitmapToDrawable(XinydPictureUtils.getBitmapFromAssets("vip_" + vipStr.charAt(0) + ".png")));
            firstImageView.setVisibility(VISIBLE);
            if (vipLevel > 9) {
                secondImageView.setImageDrawable(AsyncImageLoader.getInstance().bitmapToDrawable(XinydPictureUtils.getBitmapFromAssets("vip_" + vipStr.charAt(1) + ".png")));
                secondImageView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Also hides vImg, so a GM row shows the GM icon alone.
     */
    private void hideAllViews() {
        vImg.setVisibility(GONE);
        firstImageView.setVisibility(GONE);
        secondImageView.setVisibility(GONE);
        gmImg.setVisibility(GONE);
    }
}

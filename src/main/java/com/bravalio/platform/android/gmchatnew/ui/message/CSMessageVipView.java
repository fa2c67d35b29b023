/*
 * Shows a sender's rank in a chat title row, either as the VIP image followed by one or two digit
 * images or as a GM icon. initView builds the four child images once for the supported game IDs,
 * and setVipLevel later only toggles their visibility and swaps the digit images. setVipLevel
 * remembers the last level in mVip and skips all work when called again with the same level. For
 * any other game ID the children stay null, and setVipLevel hides the whole view before it would
 * touch them.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

/**
 * Badge made of a "VIP" image plus up to two digit images, or a GM icon. Children are built only
 * for game IDs 127, 140 and 178.
 */
public class CSMessageVipView extends LinearLayout {
    private Context mContext;
    private Activity mActivity;
    private ImageView vImg;
    private ImageView firstImageView;
    private ImageView secondImageView;
    private ImageView gmImg;
    /**
     * Last level applied; -255 lets a first call with any other level redraw.
     */
    private int mVip = -255;

    public CSMessageVipView(Context context) {
        super(context);
        mContext = context;
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        mActivity = (Activity) mContext;
        initView();
    }

    private void initView() {

        // Other games return before any child is created; setVipLevel checks the same IDs, so
        // hideAllViews never runs on the null children.
        if (!(Constant.gameID == 127 || Constant.gameID == 140 || Constant.gameID == 178)) return;

        LinearLayout.LayoutParams mLp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(90), ChatSystemUtils.ui2px(38));
        mLp.setMargins(0, 0, ChatSystemUtils.ui2px(10), 0);
        setLayoutParams(mLp);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "vip_bg"));

        vImg = new ImageView(mActivity);
        mLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(26));
        vImg.setLayoutParams(mLp);
        vImg.setAdjustViewBounds(true);
        vImg.setImageDrawable(AsyncImageLoader.getInstance().bitmapToDrawable(XinydPictureUtils.getBitmapFromAssets("vip.png")));
        addView(vImg);

        firstImageView = new ImageView(mActivity);
        mLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(26));
        firstImageView.setLayoutParams(mLp);
        firstImageView.setAdjustViewBounds(true);
        addView(firstImageView);

        secondImageView = new ImageView(mActivity);
        mLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(26));
        secondImageView.setLayoutParams(mLp);
        secondImageView.setAdjustViewBounds(true);
        addView(secondImageView);

        gmImg = new ImageView(mContext);
        mLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(30));
        gmImg.setLayoutParams(mLp);
        gmImg.setImageDrawable(XinydPictureUtils.getDrawableFromResource(mActivity,"grand_chat_message_gm"));
        gmImg.setAdjustViewBounds(true);
        gmImg.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(gmImg);
    }

    public void setVipLevel(int vipLevel) {

        if (!(Constant.gameID == 127 || Constant.gameID == 140 || Constant.gameID == 178)) {
            setVisibility(View.GONE);
            return;
        }

        // Skipped when the level is unchanged, so visibility stays as the previous call left it,
        // including GONE after -2.
        if (mVip != vipLevel) {
            mVip = vipLevel;
            setVisibility(View.VISIBLE);
            // Clears every child first because the children are reused: going from 12 to 7 must
            // drop the second digit.
            hideAllViews();
            XinydUtils.logD("vipLevel: " + vipLevel);
            // -1 shows only the GM icon, -2 hides the whole badge, and other values are drawn
            // digit by digit.
            if (vipLevel == -1) {
                gmImg.setVisibility(View.VISIBLE);
            } else if (vipLevel == -2) {
                gmImg.setVisibility(View.GONE);
                setVisibility(View.GONE);
            } else {
                vImg.setVisibility(View.VISIBLE);
                String vipLevelString = String.valueOf(vipLevel);
                // Digits come from the decimal string: 12 loads vip_1.png and vip_2.png, while 7
                // loads only vip_7.png. At most two digits are drawn, so 123 shows as 1 and 2.
                firstImageView.setImageDrawable(AsyncImageLoader.getInstance().bitmapToDrawable(XinydPictureUtils.getBitmapFromAssets("vip_" + vipLevelString.charAt(0) + ".png")));
                firstImageView.setVisibility(View.VISIBLE);
                if (vipLevel > 9) {
                    secondImageView.setImageDrawable(AsyncImageLoader.getInstance().bitmapToDrawable(XinydPictureUtils.getBitmapFromAssets("vip_" + vipLevelString.charAt(1) + ".png")));
                    secondImageView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void hideAllViews() {
        vImg.setVisibility(View.GONE);
        firstImageView.setVisibility(View.GONE);
        secondImageView.setVisibility(View.GONE);
        gmImg.setVisibility(View.GONE);
    }
}

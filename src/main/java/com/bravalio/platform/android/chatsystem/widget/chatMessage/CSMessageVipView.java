/*
 * Shows a chat sender's VIP badge as images: a "V" icon followed by one or two digit images taken
 * from assets, or a GM icon in their place. The constructor builds all four image children once,
 * and each later setVipLevel call picks which of them to show. setVipLevel reads the level from a
 * ChatMessage and only rebuilds the badge when that level differs from the cached mVip. The
 * context passed in must be an Activity, because the constructor casts it.
 */
package com.bravalio.platform.android.chatsystem.widget.chatMessage;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class CSMessageVipView extends LinearLayout {

    private Context mContext;
    private Activity mActivity;
    private ImageView vImg;
    private ImageView firstImageView;
    private ImageView secondImageView;
    private ImageView gmImg;
    /**
     * Sentinel that differs from -1, -2 and every non-negative level, so the first setVipLevel
     * call with any of those levels refreshes the badge.
     */
    private int mVip = -255;

    public CSMessageVipView(Context context) {
        super(context);
        mContext = context;
        // The cast throws ClassCastException when the context is not an Activity.
        mActivity = (Activity) context;

        initView();
    }

    private void initView() {
        // The badge box is fixed at 90x38 design units, with a gap of 10 units to the right and 5
        // below.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(90), ChatSystemUtils.ui2px(38));
        lp.setMargins(0, 0, ChatSystemUtils.ui2px(10), ChatSystemUtils.ui2px(5));
        setLayoutParams(lp);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "vip_bg"));

        // V icon
        vImg = new ImageView(mActivity);
        // Only the height is fixed; with setAdjustViewBounds the width follows the drawable's
        // aspect ratio.
        lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(26));
        vImg.setLayoutParams(lp);
        vImg.setAdjustViewBounds(true);
        vImg.setImageDrawable(AsyncImageLoader.getInstance().bitmapToDrawable(XinydPictureUtils.getBitmapFromAssets("vip.png")));
        addView(vImg);

        // first number
        firstImageView = new ImageView(mActivity);
        lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(26));
        firstImageView.setLayoutParams(lp);
        firstImageView.setAdjustViewBounds(true);
        // Starts with no image; setVipLevel fills in the digit for each level.
        addView(firstImageView);

        // second number
        secondImageView = new ImageView(mActivity);
        lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(26));
        secondImageView.setLayoutParams(lp);
        secondImageView.setAdjustViewBounds(true);
        addView(secondImageView);

        // GM icon
        gmImg = new ImageView(mContext);
        lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(30));
        gmImg.setLayoutParams(lp);
        gmImg.setImageDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "grand_chat_message_gm"));
        gmImg.setAdjustViewBounds(true);
        // FIT_XY stretches the GM drawable to the full 30-unit-high bounds.
        gmImg.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(gmImg);

    }

    /**
     * Level -1 shows only the GM icon and -2 shows no child at all. Any other level is turned into
     * its decimal string, and each digit selects an asset named "vip_<digit>.png". For level 12
     * that is vip_1.png then vip_2.png; for level 7 it is vip_7.png alone. Only the first two
     * characters are ever shown.
     */
    public void setVipLevel(ChatMessage message) {
        int vipLevel = message.getVipLevel();
        // The level is cached per view, so rebinding a reused view to a message with the same
        // level keeps its current images and skips reloading the bitmaps.
        if (mVip != vipLevel) {
            mVip = vipLevel;
            // Hiding every child first clears a second digit left over from an earlier two-digit
            // level.
            hideAllViews();
            XinydUtils.logD("vipLevel: " + vipLevel);
            if (vipLevel == -1) {
                gmImg.setVisibility(VISIBLE);
                return;
            } else if (vipLevel == -2) {
                // For -2 every child stays hidden, so only the container's vip_bg background
                // remains.
                gmImg.setVisibility(GONE);
                return;
            }
            vImg.setVisibility(VISIBLE);
            String sVipLevel = String.valueOf(vipLevel);
            firstImageView.setImageDrawable(AsyncImageLoader.getInstance().bitmapToDrawable(XinydPictureUtils.getBitmapFromAssets("vip_" + sVipLevel.charAt(0) + ".png")));
            firstImageView.setVisibility(VISIBLE);
            // A level above 9 has at least two characters, so charAt(1) exists.
            if (vipLevel > 9) {
                secondImageView.setImageDrawable(AsyncImageLoader.getInstance().bitmapToDrawable(XinydPictureUtils.getBitmapFromAssets("vip_" + sVipLevel.charAt(1) + ".png")));
                secondImageView.setVisibility(VISIBLE);
            }
        }
    }

    private void hideAllViews() {
        vImg.setVisibility(GONE);
        firstImageView.setVisibility(GONE);
        secondImageView.setVisibility(GONE);
        gmImg.setVisibility(GONE);
    }

}

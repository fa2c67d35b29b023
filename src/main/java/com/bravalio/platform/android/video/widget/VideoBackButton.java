/*
 * An image view for the top-left back control of the video screen: only when Constant.gameID is
 * 93, 97 or 169 does it get its size, placement and image, and for any other ID it stays a bare
 * ImageView. VideoControlLayout wires its clicks and forwards them to its listener.
 */
package com.bravalio.platform.android.video.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

/**
 * 视频界面的退出按钮
 */

public class VideoBackButton extends ImageView {
    private Activity mActivity;

    /**
     * The context must be an Activity, since the cast throws otherwise; the activity is kept for
     * pixel scaling and image loading.
     */
    public VideoBackButton(Context context) {
        super(context);
        mActivity = (Activity) context;
        initView();
    }

    private void initView(){
        if(Constant.gameID != 93 && Constant.gameID != 97 && Constant.gameID != 169){
            return;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                XinydUtils.getPXHeight(mActivity,72),
                XinydUtils.getPXWidth(mActivity,67));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.setMargins(
                XinydUtils.getPXHeight(mActivity,30),
                XinydUtils.getPXHeight(mActivity,30),
                0,
                0);
        setLayoutParams(layoutParams);
        setImageBitmap(XinydPictureUtils.getBitmapFromResource(mActivity,"mafia_video_back_btn"));
    }
}

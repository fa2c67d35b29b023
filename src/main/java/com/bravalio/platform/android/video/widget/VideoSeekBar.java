/*
 * A seek bar that fills the width of its wrapping layout and, only for game IDs 93, 97 and 169,
 * uses drawables loaded by name for its thumb and track. VideoControlLayout sets its max and
 * progress in whole seconds.
 */
package com.bravalio.platform.android.video.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

/**
 * 视频播放界面锁底部的进度条
 */

public class VideoSeekBar extends SeekBar {
    private Activity mActivity;

    public VideoSeekBar(Context context) {
        super(context);
        mActivity = (Activity) context;
        initView();
    }

    private void initView() {
        if(Constant.gameID != 93 && Constant.gameID != 97 && Constant.gameID != 169){
            return;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                XinydUtils.getPXWidth(mActivity,10));
        // Centred vertically in the wrapping RelativeLayout, whose touch listener in
        // VideoControlLayout relays nearby touches here.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(layoutParams);

        setThumb(XinydPictureUtils.getDrawableFromResource(mActivity,"mafia_video_slider_btn"));
        setProgressDrawable(XinydPictureUtils.getDrawableFromResource(mActivity,"seek_bar"));
    }
}

/*
 * A white bottom text label for the current playback position, starting at 00:00 and updated by
 * VideoControlLayout.changeVideoInfo.
 */
package com.bravalio.platform.android.video.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydUtils;
import com.bravalio.platform.android.video.VideoActivity;

/**
 * 视频播放界面底部的当前播放时间
 */

public class VideoPlayTime extends TextView {
    private Activity mActivity;

    public VideoPlayTime(Context context) {
        super(context);
        mActivity = (Activity) context;
        initView();
    }

    private void initView(){
        // Set before the game check so the seek bar area can always resolve its RIGHT_OF rule
        // against this ID.
        this.setId(VideoActivity.VIDEO_PLAY_CURRENT_TIME_ID);
        if(Constant.gameID != 93 && Constant.gameID != 97 && Constant.gameID != 169){
            return;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                XinydUtils.getPXWidth(mActivity,56));
        layoutParams.addRule(RelativeLayout.RIGHT_OF,VideoActivity.VIDEO_PLAY_BUTTON_ID);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The 180-unit bottom margin matches the play button, seek bar area and total time label,
        // so they share one row.
        layoutParams.setMargins(XinydUtils.getPXHeight(mActivity,40),
                0,
                0,
                XinydUtils.getPXHeight(mActivity,180));
        setLayoutParams(layoutParams);
        setText("00:00");
        setTextColor(Color.WHITE);
    }
}

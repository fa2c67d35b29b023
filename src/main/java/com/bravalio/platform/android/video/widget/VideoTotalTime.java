/*
 * A white bottom-right text label for the video's total length, starting at 00:00 and set by
 * VideoControlLayout.initVideoInfo.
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
 * 视频播放界面底部的总播放时间
 */

public class VideoTotalTime extends TextView {
    private Activity mActivity;

    public VideoTotalTime(Context context) {
        super(context);
        mActivity = (Activity) context;
        initView();
    }

    private void initView(){
        // Assigned before the game check; the seek bar area uses LEFT_OF with this ID, so it
        // stretches from the current-time label up to this one.
        this.setId(VideoActivity.VIDEO_PLAY_TOTAL_TIME_ID);
        if(Constant.gameID != 93 && Constant.gameID != 97 && Constant.gameID != 169){
            return;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                XinydUtils.getPXWidth(mActivity,56));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Only right and bottom margins are set, as the label is pinned to the parent's right and
        // bottom edges.
        layoutParams.setMargins(0,
                0,
                XinydUtils.getPXHeight(mActivity,30),
                XinydUtils.getPXHeight(mActivity,180));
        setLayoutParams(layoutParams);
        setText("00:00");
        setTextColor(Color.WHITE);
    }
}

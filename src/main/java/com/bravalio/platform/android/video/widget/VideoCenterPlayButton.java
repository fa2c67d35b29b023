/*
 * A centred play icon over the video that starts hidden and flips between shown and hidden on each
 * call to showOrHiddenButton. VideoControlLayout calls it together with
 * VideoPlayButton.changeButtonBackground, so the two icons stay in step.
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
 * 视频播放中间的播放按钮
 */

public class VideoCenterPlayButton extends ImageView {
    private Activity mActivity;
    /**
     * Starts true, so the first toggle shows the icon and the next hides it again; it tracks only
     * the number of toggles, not the player.
     */
    private boolean isPlaying =true;

    public VideoCenterPlayButton(Context context) {
        super(context);
        mActivity = (Activity) context;
        initView();
    }

    private void initView(){
        if(Constant.gameID != 93 && Constant.gameID != 97 && Constant.gameID != 169){
            return;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                XinydUtils.getPXHeight(mActivity,170),
                XinydUtils.getPXHeight(mActivity,170));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        setLayoutParams(layoutParams);
        setImageBitmap(XinydPictureUtils.getBitmapFromResource(mActivity,"mafia_video_play_center"));
        // Hidden at start to match the pause image the bottom button starts with.
        this.setVisibility(GONE);
    }

    public void showOrHiddenButton(){
        if(isPlaying){
            this.setVisibility(VISIBLE);
        } else {
            this.setVisibility(GONE);
        }
        isPlaying = !isPlaying;
    }
}

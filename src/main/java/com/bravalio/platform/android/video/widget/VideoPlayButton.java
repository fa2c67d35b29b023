/*
 * The bottom-left play/pause button, which swaps between the pause and play images on each
 * changeButtonBackground call. VideoPlayTime anchors to its view ID with RIGHT_OF, so the time
 * label sits beside it.
 */
package com.bravalio.platform.android.video.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;
import com.bravalio.platform.android.video.VideoActivity;

/**
 * 视频播放界面底部的播放或暂停按钮
 */

public class VideoPlayButton extends ImageView {
    private Activity mActivity;
    /**
     * True at start to match the pause image set in initView; each toggle flips it, so the first
     * call shows the play image.
     */
    private boolean isPlaying = true;

    public VideoPlayButton(Context context) {
        super(context);
        mActivity = (Activity) context;
        initView();
    }

    private void initView(){
        // Set before the game check so the ID exists for every game, though layout and image are
        // applied only for IDs 93, 97 and 169.
        this.setId(VideoActivity.VIDEO_PLAY_BUTTON_ID);
        if(Constant.gameID != 93 && Constant.gameID != 97 && Constant.gameID != 169){
            return;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                XinydUtils.getPXHeight(mActivity,50),
                XinydUtils.getPXWidth(mActivity,56));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.setMargins(XinydUtils.getPXHeight(mActivity,30),
                0,
                0,
                XinydUtils.getPXHeight(mActivity,180));

        setLayoutParams(layoutParams);
        setImageBitmap(XinydPictureUtils.getBitmapFromResource(mActivity,"mafia_video_pause"));
    }

    public void changeButtonBackground(){
        if(isPlaying){
            setImageBitmap(XinydPictureUtils.getBitmapFromResource(mActivity,"mafia_video_play"));
        } else {
            setImageBitmap(XinydPictureUtils.getBitmapFromResource(mActivity,"mafia_video_pause"));
        }
        isPlaying = !isPlaying;
    }
}

/*
 * A full-screen transparent overlay that builds the back, play/pause, centre play, time labels and
 * seek bar views, and turns their taps and drags into calls on an onVideoControlListener. The host
 * feeds playback state back through initVideoInfo with the duration and changeVideoInfo with the
 * position, both in milliseconds, and calls videoPlayComplete at the end. The seek bar's max and
 * progress are whole seconds, so onSlideProgress also reports seconds. For game IDs other than 93,
 * 97 and 169 no children are created, and these update methods return without effect.
 */
package com.bravalio.platform.android.video.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.utils.XinydUtils;
import com.bravalio.platform.android.video.VideoActivity;

/**
 * 视频播放的全部布局.
 */

public class VideoControlLayout extends RelativeLayout {
    private Activity mActivity;
    /**
     * May stay null; each callback checks it, so taps still toggle the icons when no listener is
     * set.
     */
    private XinydInterface.onVideoControlListener mListener;

    private VideoBackButton backButton;
    private VideoPlayButton playButton;
    private VideoCenterPlayButton centerPlayButton;
    private VideoPlayTime videoPlayTime;
    private VideoTotalTime videoTotalTime;
    private RelativeLayout seekBarLayout;
    private VideoSeekBar videoSeekBar;

    public VideoControlLayout(Context context) {
        super(context);
        mActivity = (Activity)context;
        initView();
        // Must follow initView: listeners are attached only to children that initView created.
        initViewListener();
    }

    public void setVideoControlListener(XinydInterface.onVideoControlListener listener){
        mListener = listener;
    }

    /**
     * 创建全部布局
     */
    private void initView(){
        if(Constant.gameID != 93 && Constant.gameID != 97 && Constant.gameID != 169){
            return;
        }

        //设置最外层全屏的布局
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        this.setLayoutParams(layoutParams);
        this.setBackgroundColor(Color.TRANSPARENT);

        addView(backButton = new VideoBackButton(mActivity));
        addView(playButton = new VideoPlayButton(mActivity));
        addView(centerPlayButton = new VideoCenterPlayButton(mActivity));
        addView(videoPlayTime = new VideoPlayTime(mActivity));
        addView(videoTotalTime = new VideoTotalTime(mActivity));
        seekBarLayout = new RelativeLayout(mActivity);
        // The seek bar area spans the gap between the current-time and total-time labels by their
        // IDs, which those labels set in their own initView.
        LayoutParams relativeLayoutParam = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                XinydUtils.getPXWidth(mActivity,56));
        relativeLayoutParam.addRule(RIGHT_OF,VideoActivity.VIDEO_PLAY_CURRENT_TIME_ID);
        relativeLayoutParam.addRule(LEFT_OF,VideoActivity.VIDEO_PLAY_TOTAL_TIME_ID);
        relativeLayoutParam.addRule(ALIGN_PARENT_BOTTOM);
        relativeLayoutParam.setMargins(XinydUtils.getPXHeight(mActivity,40),0,
                XinydUtils.getPXHeight(mActivity,40),
                XinydUtils.getPXHeight(mActivity,180));
        seekBarLayout.setLayoutParams(relativeLayoutParam);

        videoSeekBar = new VideoSeekBar(mActivity);
        seekBarLayout.addView(videoSeekBar);
        addView(seekBarLayout);
    }

    private void initViewListener(){
        if(backButton != null){
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null){
                        mListener.onTouchBack();
                    }
                }
            });
        }

        if(playButton != null){
            playButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both icons toggle before the listener runs, so the listener sees them
                    // already flipped; the centre button has no null check, relying on initView
                    // creating both together.
                    playButton.changeButtonBackground();
                    centerPlayButton.showOrHiddenButton();
                    if(mListener != null){
                        mListener.onTouchPlay();
                    }
                }
            });
        }

        if(centerPlayButton != null){
            centerPlayButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same toggle as the bottom button, so either control keeps both icons in
                    // step; only the listener method differs.
                    playButton.changeButtonBackground();
                    centerPlayButton.showOrHiddenButton();
                    if(mListener != null){
                        mListener.onTouchCenterPlay();
                    }
                }
            });
        }

        if(videoSeekBar != null){
            videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar,int progress,boolean b) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if(mListener != null){
                        mListener.onSlideProgress(seekBar.getProgress());
                    }
                }
            });
        }

        if(seekBarLayout == null){
            return;
        }

        // 将进度条附近的触摸转发给进度条,便于拖动
        seekBarLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect seekRect = new Rect();
                videoSeekBar.getHitRect(seekRect);

                // Touches more than 500 px above or below the seek bar's hit rect are left
                // unhandled, so other views can take them.
                if (event.getY() < (seekRect.top - 500) || event.getY() > (seekRect.bottom + 500)) {
                    return false;
                }

                // The relayed touch is pinned to the seek bar's vertical middle, so any touch in
                // the band counts as on the bar.
                float y = seekRect.top + (seekRect.height() / 2);

                // Shifts into seek bar coordinates and clamps to its width: with left 40 and width
                // 600, x 20 becomes 0 and x 700 becomes 600.
                float x = event.getX() - seekRect.left;
                if (x < 0) {
                    x = 0;
                } else if (x > seekRect.width()) {
                    x = seekRect.width();
                }

                // obtain takes the event from a shared pool, so it is recycled right after the
                // seek bar has consumed it.
                MotionEvent me = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), x, y, event.getMetaState());
                boolean handled = videoSeekBar.onTouchEvent(me);
                me.recycle();
                return handled;
            }
        });
    }

    /**
     * Toggles both icons once, as a tap on either play button does, but without telling the
     * listener.
     */
    public void videoPlayComplete(){
        // Games without controls have none of these views (initView returns early).
        if (playButton == null) {
            return;
        }
        playButton.changeButtonBackground();
        centerPlayButton.showOrHiddenButton();
    }

    public void initVideoInfo(int duration) {
        if (videoTotalTime == null) {
            return;
        }
        // Milliseconds are rounded to the nearest second: 7499 gives 7 and 7500 gives 8.
        int seconds = duration / 1000;
        if((duration - seconds * 1000) >= 500){
            seconds ++;
        }

        // Shown as MM:SS, so 7 gives 00:07 and 75 gives 01:15.
        videoTotalTime.setText(formatTime(seconds));
        // The max is in seconds, so progress and slide reports share that unit.
        videoSeekBar.setMax(seconds);
    }

    public void changeVideoInfo(int currentPosition) {
        if (videoPlayTime == null) {
            return;
        }
        // Rounded the same way as the duration, so the position can reach the max at the end.
        int seconds = currentPosition / 1000;
        if((currentPosition - seconds * 1000) >= 500){
            seconds ++;
        }

        videoPlayTime.setText(formatTime(seconds));
        videoSeekBar.setProgress(seconds);
    }

    private static String formatTime(int seconds) {
        // Minutes do not wrap into hours, so 3700 seconds shows 61:40; Locale.US keeps the digits
        // ASCII.
        return String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}

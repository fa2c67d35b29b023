/*
 * Full-screen video player started with a "url" extra: a VideoView fills a transparent
 * FrameLayout, and a VideoControlLayout is overlaid on it. Playback starts once the media is
 * prepared; a background thread then samples the position every 500 ms and posts it through
 * changeHandler to the controls. Control callbacks toggle play and pause, seek, or finish the
 * activity, and isPlaying and isComplete carry state between them. Tapping the video shows the
 * controls, and tapping the controls hides them.
 */
package com.bravalio.platform.android.video;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.utils.XinydUtils;
import com.bravalio.platform.android.video.widget.VideoControlLayout;

public class VideoActivity extends Activity {

	/**
	 * Read from the "url" extra; when it is null or empty, no source is set.
	 */
	private String mUrl;
	private VideoView mVideoView;

	/**
	 * Starts true because onPrepared plays automatically; playOrPauseVideo flips it and completion
	 * clears it.
	 */
	private boolean isPlaying = true;
	/**
	 * Set on completion so that the next play() calls resume() instead of start().
	 */
	private boolean isComplete = false;

	public static final int VIDEO_PLAY_BUTTON_ID = 1;
	public static final int VIDEO_PLAY_CURRENT_TIME_ID = 2;
	public static final int VIDEO_PLAY_TOTAL_TIME_ID = 3;

	private VideoControlLayout videoControlLayout;

	/**
	 * Created with the activity on the main thread, so handleMessage runs where views may be
	 * touched; msg.obj holds the position in ms as an Integer.
	 */
	private Handler changeHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(videoControlLayout != null){
				int currentTime = (int)msg.obj;
				videoControlLayout.changeVideoInfo(currentTime);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUrl = getIntent().getStringExtra("url");

		FrameLayout parent = new FrameLayout(this);
		FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		parent.setLayoutParams(parentParams);
		parent.setBackgroundColor(Color.TRANSPARENT);

		mVideoView = new VideoView(this);
		FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		videoParams.gravity = Gravity.CENTER;
		mVideoView.setLayoutParams(videoParams);
		parent.addView(mVideoView);

		videoControlLayout = new VideoControlLayout(this);
		// Added after the VideoView, so it is drawn on top of the video.
		parent.addView(videoControlLayout);

		mVideoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				XinydUtils.logE("mVideoView click");
				videoControlLayout.setVisibility(View.VISIBLE);
			}
		});

		videoControlLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				XinydUtils.logE("videoControlLayout click");
				videoControlLayout.setVisibility(View.GONE);
			}
		});

		setContentView(parent);

		initVideoViewListener();
	}

	private void initVideoViewListener() {
		if (mVideoView == null) {
			return;
		}

		if (!TextUtils.isEmpty(mUrl)) {
			// Any string containing "http", including "https", is set as a URI; anything else is
			// treated as a file path, such as a local copy chosen by VideoUtils.playVideo.
			if (mUrl.contains("http")) {
				mVideoView.setVideoURI(Uri.parse(mUrl));
			} else {
				mVideoView.setVideoPath(mUrl);
			}
		}

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				XinydUtils.logE("视频加载完成,准备好播放视频的回调");
				play();
				initVideoInfo();
			}
		});

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				XinydUtils.logE("视频播放完成后的回调");
				isComplete = true;
				isPlaying = false;
				if(videoControlLayout != null){
					videoControlLayout.videoPlayComplete();
				}
			}
		});

		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning false means the error is not handled, so MediaPlayer then calls the
				// completion listener above.
				return false;
			}
		});

		if(videoControlLayout != null){
			videoControlLayout.setVideoControlListener(new XinydInterface.onVideoControlListener() {
				@Override
				public void onTouchPlay() {
					playOrPauseVideo();
				}

				@Override
				public void onTouchBack() {
					VideoActivity.this.finish();
				}

				@Override
				public void onTouchCenterPlay() {
					playOrPauseVideo();
				}

				@Override
				public void onSlideProgress(int progress) {
					XinydUtils.logE("onSlideProgress ---> " + progress);
					// progress arrives in seconds and is converted to ms, so 12 becomes 12000.
					seekVideo(progress * 1000);
				}
			});
		}
	}

	private void play() {
		if (mVideoView == null) {
			return;
		}

		// After completion resume() is used; the flag is then cleared so that later plays use
		// start().
		if (isComplete) {
			mVideoView.resume();
		} else {
			mVideoView.start();
		}
		isComplete = false;

		// Every play starts a new polling thread.
		changeTime();
	}

	private void pause() {
		if (mVideoView == null) {
			return;
		}

		mVideoView.pause();
	}

	private void playOrPauseVideo(){
		if (isPlaying) {
			pause();
		} else {
			play();
		}
		// Flipped after the action, so it records what was just done; after completion it is
		// false, so the next touch plays.
		isPlaying = !isPlaying;
	}

	private void seekVideo(int progress){
		XinydUtils.logE("seekVideo -----> " + progress);

		if (mVideoView != null) {
			mVideoView.seekTo(progress);
		}

		if(videoControlLayout != null){
			// Updates the controls at once with the target position instead of waiting for the
			// next poll.
			videoControlLayout.changeVideoInfo(progress);
		}
	}

	private void initVideoInfo() {
		if (mVideoView == null) {
			return;
		}

		// Read in onPrepared, when the duration in ms is available.
		int totalTime = mVideoView.getDuration();
		XinydUtils.logE("totalTime -----> " + totalTime);

		if(videoControlLayout != null){
			videoControlLayout.initVideoInfo(totalTime);
		}
	}

	private void changeTime() {
		if (mVideoView == null) {
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The loop stops once playback stops, on pause or completion; a later play
					// starts a new thread.
					while (mVideoView.isPlaying()) {
						int currentTime = mVideoView.getCurrentPosition();
						XinydUtils.logE("currentTime ----> " + currentTime);
						// Each sample needs a new Message; obj carries the Integer position that
						// handleMessage casts back.
						Message message = new Message();
						message.obj = currentTime;
						changeHandler.sendMessage(message);

						Thread.sleep(500);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}
}

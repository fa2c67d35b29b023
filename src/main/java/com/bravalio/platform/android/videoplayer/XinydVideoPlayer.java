/*
 * Plays one video over the game in an opaque full-screen panel. The static play method posts to
 * the UI thread and creates a player that builds a video view, a subtitle line and an optional
 * skip button. Once the video is prepared, it starts and a repeating task updates the subtitle
 * every 200 ms. Completion, a playback error or skip all go through finish. finish stops the
 * subtitle task, removes the panel and runs exactly one listener callback. A missing path reports
 * onError before any view is created.
 */
package com.bravalio.platform.android.videoplayer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plays a video full screen over the game with timed subtitles and a skip button, and reports
 * exactly one of onCompleted, onSkipped or onError. subtitleJson is a JSON array of
 * {"start": ms, "end": ms, "text": "..."}; skipButtonText empty means no skip button.
 */
public class XinydVideoPlayer {
    /** The code of onError when there is no video to play. */
    public static final int ERROR_NO_VIDEO = -1;

    private final Activity activity;
    private final XinydInterface.onNativeVideoListener listener;
    /**
     * Runs on the main thread, so showSubtitle, the listeners and finish all run on one thread,
     * and the finished flag needs no locking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Empty by default, so a missing or unreadable subtitle JSON leaves the subtitle line blank.
     */
    private JSONArray subtitles = new JSONArray();
    private FrameLayout root;
    private VideoView videoView;
    private TextView subtitleView;
    /**
     * Set by the first finish call. A later completion, error or skip then does nothing.
     */
    private boolean finished;

    private final Runnable showSubtitle = new Runnable() {
        @Override
        public void run() {
            // A line is shown while start <= position < end. At 1500 ms, a line with start 1000
            // and end 2000 is shown, and at 2000 ms it is not. If several lines match, the last
            // one in the array wins.
            int position = videoView.getCurrentPosition();
            String text = "";
            for (int i = 0; i < subtitles.length(); i++) {
                JSONObject line = subtitles.optJSONObject(i);
                if (line != null && position >= line.optInt("start") && position < line.optInt("end")) {
                    text = line.optString("text");
                }
            }
            subtitleView.setText(text);
            // Schedules itself again every 200 ms until finish removes it.
            handler.postDelayed(this, 200);
        }
    };

    private XinydVideoPlayer(Activity activity, XinydInterface.onNativeVideoListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public static void play(final String videoPath, final String subtitleJson, final String skipButtonText,
                            final XinydInterface.onNativeVideoListener listener) {
        // Constant.activity must already be set when play is called.
        final Activity activity = Constant.activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new XinydVideoPlayer(activity, listener).show(videoPath, subtitleJson, skipButtonText);
            }
        });
    }

    private void show(String videoPath, String subtitleJson, String skipButtonText) {
        if (TextUtils.isEmpty(videoPath)) {
            // No view has been added yet, so nothing needs removing.
            listener.onError(ERROR_NO_VIDEO, "no video path");
            return;
        }
        if (!TextUtils.isEmpty(subtitleJson)) {
            try {
                subtitles = new JSONArray(subtitleJson);
            } catch (Exception e) {
                // Bad subtitles only log an error. The video still plays without them.
                XinydUtils.logE("XinydVideoPlayer subtitles unreadable: " + e);
            }
        }
        root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);
        // the game below gets no touches while the video plays
        root.setClickable(true);

        videoView = new VideoView(activity);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        subtitleView = new TextView(activity);
        subtitleView.setTextColor(Color.WHITE);
        subtitleView.setTextSize(18);
        subtitleView.setShadowLayer(4, 0, 0, Color.BLACK);
        subtitleView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams subtitleParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        subtitleParams.bottomMargin = XinydUtils.getPXHeight(activity, 60);
        root.addView(subtitleView, subtitleParams);

        Button skipButton = new Button(activity);
        skipButton.setText(skipButtonText);
        // An empty or null text hides the button, so the video can only end by completing or by an
        // error.
        skipButton.setVisibility(TextUtils.isEmpty(skipButtonText) ? View.GONE : View.VISIBLE);
        FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        skipParams.setMargins(0, XinydUtils.getPXHeight(activity, 30), XinydUtils.getPXHeight(activity, 30), 0);
        root.addView(skipButton, skipParams);

        // Playback and the subtitle task start only once the video is prepared.
        videoView.setOnPreparedListener(mp -> {
            videoView.start();
            handler.post(showSubtitle);
        });
        videoView.setOnCompletionListener(mp -> finish(listener::onCompleted));
        videoView.setOnErrorListener((mp, what, extra) -> {
            // Returning true marks the error as handled. VideoView then shows no error dialog of
            // its own and does not call the completion listener as well.
            finish(() -> listener.onError(what, "video error " + what + "/" + extra));
            return true;
        });
        skipButton.setOnClickListener(v -> {
            // Playback stops before reporting, so no sound continues after onSkipped.
            videoView.stopPlayback();
            finish(listener::onSkipped);
        });

        // a panel over the game's window, as the SDK's other full-screen overlays
        activity.getWindowManager().addView(root, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, PixelFormat.OPAQUE));
        // The path is set last, after the listeners are in place and the panel is added.
        videoView.setVideoPath(videoPath);
    }

    /** Removes the player and reports once; later ends are dropped. */
    private void finish(Runnable report) {
        if (finished) {
            return;
        }
        finished = true;
        handler.removeCallbacks(showSubtitle);
        // removeViewImmediate takes the panel off at once, before the listener runs.
        activity.getWindowManager().removeViewImmediate(root);
        report.run();
    }
}

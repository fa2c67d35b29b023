/*
 * Drives the SDK's video features under Robolectric: choosing and uploading a video, full-screen
 * playback in VideoActivity, the native player shown in windows over the game, and the app update.
 * Upload results are gathered in heard. Native video events go through UnityCallBack into the
 * unityMessages recorded by SdkTestCase, and lastToUnity parses the newest of them. Views the
 * player adds outside the activity are found by walking WindowManagerGlobal's window views with
 * the recursive find. Each test starts game 1 first.
 */
package com.bravalio.platform.android.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.bravalio.platform.android.SdkTestCase;
import com.bravalio.platform.android.UnityCallBack;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.autoupdate.AutoUpdater;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.bravalio.platform.android.videoplayer.XinydVideoPlayer;
import com.bravalio.platform.example.DeviceGallery;
import com.bravalio.platform.example.ExampleDriver;

import gameserver.GameServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Video upload, full-screen playback, the native video with subtitles and skip, and the update. */
public class VideoJobsTest extends SdkTestCase {

    /**
     * Holds the upload results in call order: the url on success, or "failed <code>" on failure.
     * The list is synchronized because waitFor polls it while the upload is still running.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    private final XinydInterface.onUploadVideoListener upload = new XinydInterface.onUploadVideoListener() {
        @Override
        public void onSuccess(int width, int height, String imagePath, String url) {
            heard.add(url);
        }

        @Override
        public void onFailed(int code) {
            heard.add("failed " + code);
        }
    };

    /** As UnityInterface.playNativeVideo answers Unity. */
    private final XinydInterface.onNativeVideoListener toUnity = new XinydInterface.onNativeVideoListener() {
        @Override
        public void onCompleted() {
            // Each event is sent with its name as the type, with code 0 and an empty message
            // except on error; the tests read type, opCode and errorCode back from the JSON that
            // Unity receives.
            UnityCallBack.nativeVideoCallback("onCompleted", 0, "");
        }

        @Override
        public void onSkipped() {
            UnityCallBack.nativeVideoCallback("onSkipped", 0, "");
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            UnityCallBack.nativeVideoCallback("onError", errorCode, errorMsg);
        }
    };

    /**
     * A depth-first, pre-order search that returns the first view that is an instance of type,
     * counting subclasses, or null. Because Button extends TextView, a search for TextView can
     * return a button.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of the type in the SDK's windows shown over the game, or null. */
    private static <T extends View> T inWindows(Class<T> type) {
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Detached window views are skipped, so a player view that has been taken off screen
            // no longer counts as found.
            T found = window.isAttachedToWindow() ? find(window, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private JSONObject lastToUnity() throws Exception {
        // Element 2 of the newest recorded message is its JSON payload; this throws if nothing has
        // been sent to Unity yet.
        return new JSONObject(unityMessages.get(unityMessages.size() - 1)[2]);
    }

    @Test
    public void pickedVideoIsCompressedAndUploaded() throws Exception {
        startGame(1);
        // Storage permission is granted first so that the upload goes on to start the video
        // picker, which ExampleDriver.answer then replies to.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoUtils.uploadVideo(upload);
        assertTrue(ExampleDriver.answer(activity, shadowOf(activity).getNextStartedActivity()));
        // The upload finishes off the test thread, so the test blocks until the listener reports.
        waitFor(() -> !heard.isEmpty());
        GameServer.Request request = server.requestsTo("apis/sdk/upload_gm_video").get(0);
        assertEquals("sdk", request.fields.get("type"));
        assertEquals("1", request.fields.get("game_id"));
        // The stored name starts with video_1_, where 1 is the id of the started game.
        assertTrue(request.file, request.file.matches("video_1_.*\\.mp4"));
        // Exactly one callback arrives, and its URL is the server base plus "video/" plus the
        // uploaded file name.
        assertEquals(Arrays.asList(server.baseUrl() + "video/" + request.file), heard);
    }

    @Test
    public void videoOver16SecondsIsRefused() throws Exception {
        startGame(1);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoUtils.uploadVideo(upload);
        // The picker result is delivered directly with request code 1016 and a gallery video of
        // length 16001, just past the 16 seconds named by the test.
        Xinyd.onActivityResult(1016, Activity.RESULT_OK, new Intent().setData(DeviceGallery.addVideo(16001)));
        shadowOf(Looper.getMainLooper()).idle();
        // The only callback is a failure with code 999, a toast with text is shown, and no upload
        // request reaches the server.
        assertEquals(Arrays.asList("failed 999"), heard);
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).isEmpty());
        assertTrue(server.requestsTo("apis/sdk/upload_gm_video").isEmpty());
    }

    @Test
    public void uploadedVideoPlaysFullScreenFromItsLocalCopy() throws Exception {
        startGame(1);
        File local = XinydFileUtils.getLocalFile(null, "video", "clip.mp4");
        local.getParentFile().mkdirs();
        assertTrue(local.createNewFile());
        // A file for clip.mp4 already exists in the local video folder, so the started screen must
        // get that local path in "url" instead of the remote URL.
        VideoUtils.playVideo(server.baseUrl() + "video/clip.mp4");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(local.getAbsolutePath(), started.getStringExtra("url"));
        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, started).setup().get();
        VideoView video = find(screen.getWindow().getDecorView(), VideoView.class);
        assertEquals(local.getAbsolutePath(), shadowOf(video).getVideoPath());
        // game 1 has no controls: preparing and ending the video must not reach them
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        video.stopPlayback();
    }

    @Test
    public void nativeVideoShowsSubtitlesAndReportsSkipCompletionOrError() throws Exception {
        startGame(1);
        // Two cues with times in milliseconds: 0–1000 and 1000–3000; the seek to 1500 below falls
        // in the second cue.
        String subtitles = "[{\"start\":0,\"end\":1000,\"text\":\"Long ago\"},{\"start\":1000,\"end\":3000,\"text\":\"a city rose\"}]";
        XinydVideoPlayer.play("/sdcard/intro.mp4", subtitles, "Skip", toUnity);
        shadowOf(Looper.getMainLooper()).idle();
        VideoView video = inWindows(VideoView.class);
        assertEquals("/sdcard/intro.mp4", shadowOf(video).getVideoPath());
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        video.seekTo(1500);
        // Advancing the main looper's clock by 250 ms runs the delayed work posted there, which
        // must pick the cue that covers position 1500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        TextView subtitle = null;
        for (int i = 0; i < ((ViewGroup) video.getParent()).getChildCount(); i++) {
            View child = ((ViewGroup) video.getParent()).getChildAt(i);
            // Buttons are excluded because Button is a TextView, and the last plain TextView among
            // the video's siblings is taken as the subtitle.
            if (child instanceof TextView && !(child instanceof Button)) {
                subtitle = (TextView) child;
            }
        }
        assertEquals("a city rose", subtitle.getText().toString());
        Button skip = inWindows(Button.class);
        // The button's label is the third argument passed to play.
        assertEquals("Skip", skip.getText().toString());
        skip.performClick();
        JSONObject answer = lastToUnity();
        assertEquals(86, answer.getInt("opCode"));
        assertEquals("onSkipped", answer.getString("type"));
        // Once skip is pressed, the player's view is gone from the windows.
        assertEquals(null, inWindows(VideoView.class));
        // a later end of the same video is not reported again
        int sent = unityMessages.size();
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(sent, unityMessages.size());

        // Empty subtitles and an empty skip label still play the video, and its end is reported as
        // onCompleted.
        XinydVideoPlayer.play("/sdcard/intro.mp4", "", "", toUnity);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(inWindows(VideoView.class)).getOnCompletionListener().onCompletion(null);
        assertEquals("onCompleted", lastToUnity().getString("type"));

        XinydVideoPlayer.play("", "", "Skip", toUnity);
        // An empty path reports onError at once, without idling the looper, and carries
        // ERROR_NO_VIDEO as its code.
        assertEquals("onError", lastToUnity().getString("type"));
        assertEquals(XinydVideoPlayer.ERROR_NO_VIDEO, lastToUnity().getInt("errorCode"));
    }

    @Test
    public void updateOpensTheGamesStorePage() throws Exception {
        startGame(1);
        AutoUpdater.updateApp();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The update starts ACTION_VIEW on a store URL that ends with this app's package name as
        // the id.
        assertTrue(started.getDataString(), started.getDataString().endsWith("details?id=" + activity.getPackageName()));
    }
}

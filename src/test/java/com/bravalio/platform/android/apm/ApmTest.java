/*
 * Drives APM measurement end to end: ApmAgent and XydApm mark scenes, frames come from advancing
 * the paused Choreographer's clock, and each finished scene goes to the GameServer as Base64 JSON
 * inside a send_pub_msg request. apmUploads decodes those requests, and uploadedScene waits for a
 * given scene by its type field. Every test first resets the XydApm singleton. All but the fps
 * test call initApm after startGame; the fps test builds its own SaveThread and FpsMonitor and
 * records uploads in a list instead.
 */
package com.bravalio.platform.android.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.util.Base64;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.SdkTestCase;
import com.bravalio.platform.android.UnityCallBack;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.apm.fps.FpsMonitor;
import com.bravalio.platform.android.apm.model.ConfigItem;
import com.bravalio.platform.android.apm.network.NetworkInterface;
import com.bravalio.platform.android.apm.network.NetworkResultListener;
import com.bravalio.platform.android.apm.save.SaveThread;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

public class ApmTest extends SdkTestCase {

    @Before
    public void freshApm() throws Exception {
        // the display draws a frame each time the clock passes a frame interval
        ShadowChoreographer.setPaused(true);
        // Clearing the static instance makes getInstance build a new XydApm, so no scene or player
        // state carries over from an earlier test.
        Field instance = XydApm.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void initContextFetchesTheSettingsAndTellsUnity() throws Exception {
        startGame(1);
        initApm();

        // initApm waited for the first Unity message, and it must be the init callback with status
        // 1 from onSuccess.
        assertEquals("{\"opCode\":70,\"status\":1}", unityMessages.get(0)[2]);
        assertEquals(1, server.requestsTo("apis/sdk/get_apm_config").size());
    }

    @Test
    public void sceneIsMeasuredAndUploadedWithItsPlayerStates() throws Exception {
        // Battery state is set before start: plugged in by USB and at 76 percent, expected back as
        // charge_state 1 and power_percent 76.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        BatteryManager battery = (BatteryManager) RuntimeEnvironment.getApplication().getSystemService(Context.BATTERY_SERVICE);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 76);
        startGame(1);
        // The player ID is a string here but is uploaded as the number 9001.
        Constant.currentPlayerID = "9001";
        initApm();
        ApmAgent.setTargetFrameRate(60);
        ApmAgent.setAPMPlayerInfo("{\"level\":12}");
        ApmAgent.setQualityLAndResolution(2, 1080);

        ApmAgent.markSceneLoad("battle", 60);
        // 1300 ms keeps the scene longer than a second; the next test shows that a shorter scene
        // is not uploaded.
        playFrames(1300);
        // Arguments are scene name, timestamp and state, and the upload lists them as
        // timestamp/state objects.
        XydApm.getInstance().addPlayerState("battle", 5, "boss");
        XydApm.getInstance().markSceneFin(1);

        JSONObject scene = uploadedScene("battle");
        assertEquals(9001, scene.getLong("player_id"));
        assertEquals(60, scene.getInt("target_fps"));
        assertEquals("{\"level\":12}", scene.getString("player_info"));
        assertEquals(2, scene.getInt("quality_level"));
        assertEquals(1080, scene.getInt("resolution"));
        assertEquals(76, scene.getInt("power_percent"));
        assertEquals(1, scene.getInt("charge_state"));
        assertTrue(scene.getString("fps_info").matches("\\[\\d+.*\\]"));
        assertTrue(scene.getString("app_used_memory_info").startsWith("[0,0"));
        assertEquals("[{\"timestamp\":5,\"state\":\"boss\"}]", scene.getString("player_state"));
    }

    @Test
    public void sceneShorterThanASecondIsNotUploaded() throws Exception {
        startGame(1);
        initApm();
        ApmAgent.markSceneLoad("menu", 60);
        // The 300 ms "menu" scene is finished before a second has passed.
        playFrames(300);
        ApmAgent.markSceneFin();
        ApmAgent.markSceneLoad("shop", 60);
        playFrames(1300);
        ApmAgent.markSceneFin();

        uploadedScene("shop");
        // Once "shop" has arrived, a single upload in all shows that "menu" was dropped.
        assertEquals(1, apmUploads().size());
    }

    @Test
    public void playerStatesGoOutOnceWithTheirScene() throws Exception {
        startGame(1);
        initApm();
        // The state is added before the scene is loaded and still goes out with it.
        XydApm.getInstance().addPlayerState("arena", 1, "start");
        ApmAgent.markSceneLoad("arena", 60);
        playFrames(1200);
        XydApm.getInstance().markSceneFin(-1);
        assertEquals("[{\"timestamp\":1,\"state\":\"start\"}]", uploadedScene("arena").getString("player_state"));

        ApmAgent.markSceneLoad("arena", 60);
        playFrames(1200);
        XydApm.getInstance().markSceneFin(-1);
        // uploadedScene would return the first "arena" upload, so the count is awaited instead.
        waitFor(() -> apmUploads().size() == 2);
        // The second scene's player_state is empty, because states already uploaded are not sent
        // again.
        assertEquals("", apmUploads().get(1).getString("player_state"));
    }

    @Test
    public void missingPlayerStatesHoldTheUploadThreeSeconds() throws Exception {
        startGame(1);
        initApm();
        ApmAgent.markSceneLoad("raid", 60);
        playFrames(1200);
        XydApm.getInstance().addPlayerState("raid", 1, "enter");
        // The time is taken just before finishing, to measure how long the upload is held.
        long finished = System.currentTimeMillis();
        // Argument 2 with one state recorded so far; the second state, added right after, still
        // goes out with the scene.
        XydApm.getInstance().markSceneFin(2);
        XydApm.getInstance().addPlayerState("raid", 2, "leave");

        JSONObject scene = uploadedScene("raid");
        assertTrue(System.currentTimeMillis() - finished >= 3000);
        assertEquals(2, new org.json.JSONArray(scene.getString("player_state")).length());
    }

    @Test
    public void fpsWindowsFlagTheirDropTierAndCountJank() throws Exception {
        startGame(1);
        final List<String> uploads = new CopyOnWriteArrayList<>();
        // The NetworkInterface keeps each upload's data in the list and ignores API requests, so
        // the scene JSON can be read without the server.
        SaveThread saveThread = new SaveThread(activity, ApmConfig.fromJson("{}"), new NetworkInterface() {
            @Override
            public void makeApiRequest(String path, Map<String, String> param, String body, NetworkResultListener l) {
            }

            @Override
            public void upload(String data, int seq) {
                uploads.add(data);
            }
        });
        saveThread.start();
        saveThread.initHandler();
        XydApm.maxSecond = 60000;
        // A 30 fps target makes about 33 ms the normal frame time.
        FpsMonitor.setTargetFrameRate(30);
        FpsMonitor monitor = new FpsMonitor(new ConfigItem("fps", 1000, true, true), saveThread);
        saveThread.setSceneName(System.currentTimeMillis(), "tiers");
        monitor.start();
        long start = System.currentTimeMillis();
        // Eleven 33 ms frames, then one of 100 ms and one of 140 ms; the two slow frames are what
        // the jank and big_jank counts of 1 below check.
        monitor.postFrame(33);
        for (int i = 0; i < 10; i++) {
            monitor.postFrame(33);
        }
        monitor.postFrame(100);
        monitor.postFrame(140);
        // Sleeps until about 1050 ms after the first frame, so the next frame comes more than a
        // second later, past the monitor's 1000 ms setting.
        Thread.sleep(1050 - (System.currentTimeMillis() - start));
        monitor.postFrame(33);
        saveThread.markFin(-1);

        waitFor(() -> !uploads.isEmpty());
        JSONObject scene = new JSONObject(uploads.get(0));
        // One window of 12 frames against a target of 30, flagged in the mid drop tier and not the
        // low one.
        assertEquals("[12]", scene.getString("fps_info"));
        assertEquals(1.0, scene.getDouble("fps_drop_mid"), 0);
        assertEquals(0.0, scene.getDouble("fps_drop_low"), 0);
        assertEquals(1, scene.getInt("jank"));
        assertEquals(1, scene.getInt("big_jank"));
    }

    private void initApm() throws Exception {
        // The listener maps success to apmInitContext(1) and failure to apmInitContext(0), which
        // Unity receives as opCode 70.
        ApmAgent.initContext(new XinydInterface.onAPMInitContextListener() {
            @Override
            public void onSuccess() {
                UnityCallBack.apmInitContext(1);
            }

            @Override
            public void onFailed(String msg) {
                UnityCallBack.apmInitContext(0);
            }
        });
        waitFor(() -> !unityMessages.isEmpty());
    }

    /** The display draws frames for a while; the game keeps the main thread busy with them. */
    private static void playFrames(long millis) throws Exception {
        // Each step advances the looper clock by 16 ms and also sleeps 16 ms, so the shadow clock
        // and wall-clock time move on together.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(16);
        }
    }

    private JSONObject uploadedScene(String scene) throws Exception {
        // Waits until an upload of this scene type exists, then returns the first one; the final
        // null is not reached after a successful wait.
        waitFor(() -> {
            for (JSONObject upload : apmUploads()) {
                if (upload.getString("type").equals(scene)) {
                    return true;
                }
            }
            return false;
        });
        for (JSONObject upload : apmUploads()) {
            if (upload.getString("type").equals(scene)) {
                return upload;
            }
        }
        return null;
    }

    /** The scenes sent to the pub/sub topic, oldest first. */
    private List<JSONObject> apmUploads() throws Exception {
        List<JSONObject> scenes = new CopyOnWriteArrayList<>();
        for (GameServer.Request request : server.requestsTo("apis/sdk/send_pub_msg")) {
            // Only the first entry of each request's messages array is read.
            JSONObject message = new JSONObject(request.fields.get("msg")).getJSONArray("messages").getJSONObject(0);
            String data = new String(Base64.decode(message.getString("data"), Base64.DEFAULT));
            // Data that is not a JSON object, or that lacks fps_info, such as tracked events, is
            // skipped.
            if (data.startsWith("{") && new JSONObject(data).has("fps_info")) {
                scenes.add(new JSONObject(data));
            }
        }
        return scenes;
    }
}

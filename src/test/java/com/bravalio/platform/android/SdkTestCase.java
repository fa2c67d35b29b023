package com.bravalio.platform.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bravalio.platform.android.config.XinydConfig;
import com.bravalio.platform.android.database.XinydDBManager;
import com.bravalio.platform.example.ExampleActivity;
import com.bravalio.platform.example.ExampleDriver;
import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the server stand-in and the game's activity, which starts the SDK against it, as the
 * example does; records what reaches Unity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    protected GameServer server;
    protected ActivityController<ExampleActivity> controller;
    protected ExampleActivity activity;
    protected final List<String[]> unityMessages = new CopyOnWriteArrayList<>();
    private final UnityPlayer.MessageListener listener = (object, method, message) ->
            unityMessages.add(new String[]{object, method, message});

    @Before
    public void startServer() throws Exception {
        // each test is a fresh install: the store opens anew in this test's app folder
        java.lang.reflect.Field store = XinydDBManager.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
        server = GameServer.start();
        UnityPlayer.addMessageListener(listener);
        ExampleDriver.setUpDevice();
    }

    @After
    public void stopServer() {
        UnityPlayer.removeMessageListener(listener);
        server.stop();
    }

    /** Starts the game with the settings pointed at the server stand-in and waits for its package info. */
    protected void startGame(int gameId) throws Exception {
        startGame(ExampleDriver.settings(server, gameId));
        waitFor(() -> XinydConfig.isGetGamePackageInfoFinished);
    }

    protected void startGame(JSONObject settings) {
        XinydConfig.isGetGamePackageInfoFinished = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra("settings", settings.toString());
        controller = Robolectric.buildActivity(ExampleActivity.class, intent).setup();
        activity = controller.get();
    }

    /** Waits for the first message to Unity with this opCode and returns its payload. */
    protected JSONObject unityMessage(int opCode) throws Exception {
        final JSONObject[] found = {null};
        waitFor(() -> {
            for (String[] message : unityMessages) {
                JSONObject json = new JSONObject(message[2]);
                if (json.optInt("opCode") == opCode) {
                    found[0] = json;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

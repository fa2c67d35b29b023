/*
 * Covers the SDK's network features against the test server: the speed test, route and CDN
 * recommendations, requests with no network and the restart flag left by a failed login. It also
 * covers game log upload, the offline pub/sub event queue, server experiment groups with local
 * splits, and the CPU type check. goOnline simulates losing the network by giving the active
 * network empty capabilities, and restores it through ExampleDriver.setUpDevice. Tests that need
 * what a first run left behind, in preferences or the database, call startGame again or resume the
 * SDK after a change.
 */
package com.bravalio.platform.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.SdkTestCase;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.database.PubSubDataDBManager;
import com.bravalio.platform.android.emulator.checker.EmulatorChecker;
import com.bravalio.platform.android.experiment.XinydExperiment;
import com.bravalio.platform.android.ping.PingUtils;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.example.ExampleDriver;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** Network diagnostics, restart flags, log upload, the offline event queue, experiments, CPU type. */
public class NetworkJobsTest extends SdkTestCase {

    @Test
    public void speedTestAndRecommendedRoutesComeFromThisMachine() throws Exception {
        startGame(4);
        AtomicReference<Object> speed = new AtomicReference<>();
        AtomicReference<String> routine = new AtomicReference<>();
        AtomicReference<String> cdn = new AtomicReference<>();
        // The one URL points at a file on the test server. The result array has an object per URL,
        // and the first must mention the file.
        XinydNetwork.testSpeedFromUrls(new JSONArray().put(server.baseUrl() + "cdn/speed.bin"),
                new XinydInterface.onTestCDNSpeedListener() {
                    @Override
                    public void onResult(JSONArray array) {
                        speed.set(array);
                    }

                    @Override
                    public void onFailed(String msg) {
                        speed.set(msg);
                    }
                });
        // Both the routine's http address and the CDN url come from the test server, so they equal
        // baseUrl and baseUrl plus "cdn/".
        XinydNetwork.recommendRoutine(new XinydInterface.onRecommendRoutineListener() {
            @Override
            public void onSuccessed(String cdnUrl, String http, String tcp) {
                routine.set(http);
            }

            @Override
            public void onFailed(String msg) {
                routine.set("failed " + msg);
            }
        });
        XinydNetwork.recommendedCDN(new XinydInterface.onRecommendedCDNListener() {
            @Override
            public void onSuccessed(String url) {
                cdn.set(url);
            }

            @Override
            public void onFailed(String msg) {
                cdn.set("failed " + msg);
            }
        });
        waitFor(() -> speed.get() != null && routine.get() != null && cdn.get() != null);

        JSONObject result = ((JSONArray) speed.get()).getJSONObject(0);
        assertTrue(result.toString(), result.toString().contains("speed.bin"));
        assertEquals(server.baseUrl(), routine.get());
        assertEquals(server.baseUrl() + "cdn/", cdn.get());
        // The device set up by the test case reports a Wi-Fi connection.
        assertEquals("WiFi", XinydNetwork.getNetworkStatus());
    }

    @Test
    public void requestWithoutNetworkAnswersNoNetwork() throws Exception {
        startGame(4);
        goOnline(false);
        AtomicReference<Integer> code = new AtomicReference<>();
        // No waitFor is used: the -9992 answer is already set when makeRequest returns, and the
        // status reads no_network afterwards.
        XinydNetwork.makeRequest(new HashMap<String, String>(), "apis/sdk/get_ip", new XinydInterface.onRequestListener() {
            @Override
            public void onResult(int errorCode, String msg, JSONObject data) {
                code.set(errorCode);
            }
        });
        assertEquals(Integer.valueOf(-9992), code.get());
        assertEquals("no_network", XinydNetwork.getNetworkStatus());
    }

    @Test
    public void loginFailureAsksForARestartUntilALoginSucceeds() throws Exception {
        startGame(4);
        // Reset so the next start's value comes only from the stored failure mark.
        Constant.hasRestart = false;
        PingUtils.markLoginFailShow("timeout");
        startGame(4);
        assertTrue(Constant.hasRestart);
        assertEquals("127.0.0.1", XinydSharedPreferencesUtils.getStringValue("local_ip"));

        // checkAfterLogin clears the mark, so the third start leaves hasRestart false.
        PingUtils.checkAfterLogin();
        Constant.hasRestart = false;
        startGame(4);
        assertFalse(Constant.hasRestart);
    }

    @Test
    public void gameLogFolderIsUploadedToTheLogHost() throws Exception {
        startGame(4);
        File folder = new File(activity.getFilesDir(), "game_logs");
        folder.mkdirs();
        // The folder holds one log file with one line, which is what gets uploaded.
        XinydFileUtils.writeContentToFile(new File(folder, "a.log"), "boss fight started\n", false);
        AtomicReference<String> result = new AtomicReference<>();
        PingUtils.uploadGameLogFile("77", folder.getAbsolutePath(), new XinydInterface.onUploadGameLogFileListener() {
            @Override
            public void onSuccess() {
                result.set("ok");
            }

            @Override
            public void onFailed(String msg) {
                result.set(msg);
            }
        });
        waitFor(() -> result.get() != null);

        assertEquals("ok", result.get());
        // the SDK's own log goes first, then the game's
        Map<String, String> upload = server.requestsTo("apis/sdk/upload_sdk_logs_new").get(1).fields;
        assertEquals("game", upload.get("type"));
        // The file name is "log_4_", then the device id, then "_77", the id passed to
        // uploadGameLogFile, and ".log".
        assertEquals("log_4_" + Constant.deviceID + "_77.log", upload.get("log_file"));
    }

    @Test
    public void eventsOfflineWaitInTheDatabaseAndAreSentWhenBack() throws Exception {
        startGame(4);
        // With no network, the event sent between resume and pause is stored in the pub/sub table
        // instead of being posted.
        goOnline(false);
        Xinyd.onResume();
        BigDataTrack.sendDataToPubSub("{\"event\":\"offline_buy\"}");
        Xinyd.onPause();
        waitFor(() -> PubSubDataDBManager.getRowCount(activity) > 0);
        // No send_pub_msg request has reached the server while offline.
        assertTrue(server.requestsTo("apis/sdk/send_pub_msg").isEmpty());

        goOnline(true);
        // Back online, the next resume sends the stored rows. The table empties and at least two
        // send_pub_msg requests arrive.
        Xinyd.onResume();
        waitFor(() -> PubSubDataDBManager.getRowCount(activity) == 0
                && server.requestsTo("apis/sdk/send_pub_msg").size() >= 2);
        boolean sent = false;
        // Messages go out Base64 encoded with NO_WRAP, so the event is searched for as that
        // encoding inside each msg field; |= keeps any match.
        for (gameserver.GameServer.Request request : server.requestsTo("apis/sdk/send_pub_msg")) {
            sent |= request.fields.get("msg").contains(android.util.Base64.encodeToString(
                    "{\"event\":\"offline_buy\"}".getBytes(), android.util.Base64.NO_WRAP));
        }
        assertTrue(sent);
    }

    @Test
    public void experimentGroupsComeFromTheServerAndSplitsStayTheSame() throws Exception {
        startGame(4);
        // Groups are added on the server after start-up for the "shop" key only.
        server.experimentGroups.put("shop", new JSONArray().put(new JSONObject().put("exp_id", "e1").put("group", "b")));
        AtomicReference<String> groups = new AtomicReference<>();
        AtomicReference<Integer> missing = new AtomicReference<>();
        XinydExperiment.getExperimentalGroupsByDeviceId("shop", new XinydInterface.onGetExperimentGroupListener() {
            @Override
            public void onSuccessed(JSONArray groupInfo, String msg) {
                groups.set(groupInfo.toString());
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                groups.set("failed " + errorCode);
            }
        });
        // "arena" has no groups on the server, which answers 3001.
        XinydExperiment.getExperimentalGroupsByDeviceId("arena", new XinydInterface.onGetExperimentGroupListener() {
            @Override
            public void onSuccessed(JSONArray groupInfo, String msg) {
                missing.set(0);
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                missing.set(errorCode);
            }
        });
        waitFor(() -> groups.get() != null && missing.get() != null);
        assertEquals("[{\"exp_id\":\"e1\",\"group\":\"b\"}]", groups.get());
        assertEquals(Integer.valueOf(3001), missing.get());
        // Groups are looked up by the device_id dimension.
        assertEquals("device_id", server.requestsTo("apis/sdk/experimental/get_groups").get(0).fields.get("dimension"));

        // devideGroup picks a group from the weighted list for a device id and experiment name.
        // The same inputs give the same group on every call.
        String split = "[{\"groupKey\":\"a\",\"ratio\":50},{\"groupKey\":\"b\",\"ratio\":50}]";
        String first = XinydExperiment.devideGroup("device-1", split, "exp1");
        assertTrue(first.equals("a") || first.equals("b"));
        assertEquals(first, XinydExperiment.devideGroup("device-1", split, "exp1"));
        // A single group with ratio 100 is always picked; text that is not JSON gives an empty
        // string.
        assertEquals("only", XinydExperiment.devideGroup("device-1", "[{\"groupKey\":\"only\",\"ratio\":100}]", "exp1"));
        assertEquals("", XinydExperiment.devideGroup("device-1", "not json", "exp1"));
    }

    @Test
    public void cpuTypeIsCheckedInTheCheckerService() throws Exception {
        startGame(4);
        // Cleared so the check below sees the value the checker sets, not one left from start-up.
        Constant.CPUType = "";
        AtomicReference<String> type = new AtomicReference<>();
        new EmulatorChecker().checkEmulator(new EmulatorChecker.CheckResult() {
            @Override
            public void onReceive(String cpuType) {
                type.set(cpuType);
            }
        });
        waitFor(() -> type.get() != null);
        String arch = System.getProperty("os.arch");
        // The expected type comes from the JVM's os.arch: names containing 86 (such as x86_64) or
        // equal to amd64 map to X86, anything else to ARM. isEmulator is true only for X86.
        assertEquals(arch.contains("86") || arch.equals("amd64") ? "X86" : "ARM", type.get());
        assertEquals(type.get(), Constant.CPUType);
        assertEquals(type.get().equals("X86"), Constant.isEmulator);
    }

    /**
     * Online restores the device setup made by ExampleDriver. Offline gives the active network an
     * empty capability set, so no transport is reported and getNetworkStatus reads no_network.
     */
    private static void goOnline(boolean online) {
        if (online) {
            ExampleDriver.setUpDevice();
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities none = ShadowNetworkCapabilities.newInstance();
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), none);
    }
}

/*
 * Checks how start reaches the server: the init request and the values it sets, the error report
 * when the only main URL is dead, and moving on to the next base URL in the list. Tests build
 * settings with ExampleDriver.settings and replace platforms.main with a list that includes a
 * closed port made by deadUrl.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravalio.platform.android.config.XinydConfig;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.example.ExampleDriver;

import gameserver.GameServer;

import java.net.ServerSocket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class XinydStartTest extends SdkTestCase {

    @Test
    public void startSetsTheGameAndFetchesItsPackageInfo() throws Exception {
        startGame(7);

        // startGame(7) already waited for the package info, so the init request is recorded and
        // get(0) needs no wait.
        GameServer.Request init = server.requestsTo("apis/sdk/init").get(0);
        assertEquals("7", init.fields.get("game_id"));
        assertEquals(Constant.deviceID, init.fields.get("device_id"));
        // After start, the platform URL is the GameServer's base, and the Facebook app ID and
        // tracking topic follow game 7.
        assertEquals(server.baseUrl(), Constant.platformURL);
        assertEquals("abroad_always_show", Constant.mode);
        assertEquals("10007", Constant.fbAppID);
        assertEquals("game-events-7", BigDataTrack.topic);
        assertFalse(XinydConfig.isGetGamePackageInfoing);
    }

    @Test
    public void startWithTheServerDownReportsTheFailureToTheBackupPlatform() throws Exception {
        String deadUrl = deadUrl();
        JSONObject settings = ExampleDriver.settings(server, 8)
                .put("platforms", new JSONObject().put("main", new JSONArray().put(deadUrl)));
        startGame(settings);
        // The report still reaches the GameServer, so it is sent through a URL other than main's.
        waitFor(() -> !server.requestsTo("apis/sdk/report_sdk_error").isEmpty());

        assertFalse(XinydConfig.isGetGamePackageInfoFinished);
        assertFalse(XinydConfig.isGetGamePackageInfoing);
        GameServer.Request report = server.requestsTo("apis/sdk/report_sdk_error").get(0);
        assertEquals("web_connect", report.fields.get("type"));
        // the failed host (org.json escapes the URL's slashes)
        assertTrue(report.fields.get("data").contains(deadUrl.substring(7, deadUrl.length() - 1)));
        assertTrue(server.requestsTo("apis/sdk/init").isEmpty());
    }

    @Test
    public void requestMovesToTheNextBaseUrlWhenTheFirstFails() throws Exception {
        JSONObject settings = ExampleDriver.settings(server, 9)
                .put("platforms", new JSONObject().put("main", new JSONArray().put(deadUrl()).put(server.baseUrl())));
        startGame(settings);
        // startGame(JSONObject) does not wait by itself.
        waitFor(() -> XinydConfig.isGetGamePackageInfoFinished);

        // the server answers a request whose signature doesn't match with error 1001
        assertEquals(server.baseUrl(), Constant.platformURL);
        // Exactly one init request arrived, the one sent to the second URL.
        assertEquals(1, server.requestsTo("apis/sdk/init").size());
        assertEquals("9", server.requestsTo("apis/sdk/init").get(0).fields.get("game_id"));
    }

    /** A base URL on this machine where nothing listens. */
    static String deadUrl() throws Exception {
        // Port 0 asks the system for a free port; the socket closes when the try block ends, so
        // connections to that port are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }
}

/*
 * Holds end-to-end tests that start the SDK against a local game server and check three results. A
 * tracking payload reaches the send_pub_msg endpoint with the package info's topic. An SDK log
 * line reaches the log file in its pipe-separated format. Unity messages go to a target object
 * chosen from the current game id.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Base64;

import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.utils.XinydFileUtils;

import gameserver.GameServer;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;

public class CoreJobsTest extends SdkTestCase {

    @Test
    public void trackingEventIsSentToTheTopicOfThePackageInfo() throws Exception {
        startGame(3);
        // The wait ends only when a request to the server carries this exact payload. Requests for
        // other events are skipped.
        BigDataTrack.sendDataToPubSub("{\"event\":\"level_up\"}");
        waitFor(() -> sentEvent("{\"event\":\"level_up\"}") != null);

        GameServer.Request sent = sentEvent("{\"event\":\"level_up\"}");
        // The topic comes from the package info that startGame(3) loads, so it carries game 3's
        // name.
        assertEquals("game-events-3", sent.fields.get("topic"));
        assertEquals("1", sent.fields.get("type"));
    }

    /** The send_pub_msg request that carried this payload, or null. */
    private GameServer.Request sentEvent(String payload) throws Exception {
        // The payload sits Base64-encoded in the data field of the first message in the msg JSON.
        // It is decoded and compared as a whole string.
        for (GameServer.Request request : server.requestsTo("apis/sdk/send_pub_msg")) {
            JSONObject message = new JSONObject(request.fields.get("msg")).getJSONArray("messages").getJSONObject(0);
            if (payload.equals(new String(Base64.decode(message.getString("data"), Base64.DEFAULT)))) {
                return request;
            }
        }
        return null;
    }

    @Test
    public void sdkLogLineIsWrittenToTheLogFile() throws Exception {
        startGame(3);
        SDKLog.writeTOFile("player opened the shop", SDKLog.LogLevel.LOG_OTHER);

        File log = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "log_v3/sdk_log.txt");
        String text = XinydFileUtils.readContentFromFile(log);
        // The file starts with a header row whose columns are separated by "|#)".
        assertTrue(text.startsWith("project_id|#)category|#)type"));
        assertTrue(text.contains("SDK_OTHER_LOG|#)"));
        // The message is followed directly by the device id, which is the next column in the row.
        assertTrue(text.contains("player opened the shop|#)" + Constant.deviceID));
    }

    @Test
    public void unityGetsPayloadsOnTheObjectTheGamePicks() throws Exception {
        startGame(93);
        UnityCallBack.unitySendMesage("{\"opCode\":0}");
        // After the game id changes, the same call goes to a different Unity object. So the target
        // is chosen per call from Constant.gameID, not fixed when the game starts.
        Constant.gameID = 12;
        UnityCallBack.unitySendMesage("{\"opCode\":1}");

        // Each entry is object name, method name and payload, in the order they were sent.
        assertEquals(2, unityMessages.size());
        assertEquals("SdkInterface", unityMessages.get(0)[0]);
        assertEquals("BeCallFunc", unityMessages.get(0)[1]);
        assertEquals("{\"opCode\":0}", unityMessages.get(0)[2]);
        assertEquals("XYDSDK", unityMessages.get(1)[0]);
    }
}

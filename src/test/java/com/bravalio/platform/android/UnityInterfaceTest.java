/*
 * Exercises the static UnityInterface entry points the game calls once startGame is done, each
 * against the local GameServer. A call either returns its answer as a string at once, which is
 * checked directly, or replies later with a JSON message to Unity, which unityMessage waits for by
 * opCode while idling the main looper. Server fields such as accounts or experimentGroups are set
 * before the call whose answer depends on them. Some flows continue through a started browser
 * intent and a deep link delivered with controller.newIntent.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.bravalio.platform.example.ExampleDriver.tapText;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.bravalio.platform.android.minor.MinorAuthenticationView;
import com.bravalio.platform.android.minor.XinydMinorUtils;

import gameserver.GameServer;

import xyd.platform.android.uianalysis.UIViewIdUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Unity's calls: each job reaches its result through UnityInterface. */
public class UnityInterfaceTest extends SdkTestCase {

    @Test
    public void deviceFactsAnswerAtOnceOrByMessage() throws Exception {
        startGame(31);
        assertEquals("WiFi", UnityInterface.currentNetworkType(""));
        assertEquals(server.baseUrl(), UnityInterface.getCurrentDomain(""));
        assertEquals("0", UnityInterface.isGooglePlayGamesOnPC(""));
        assertEquals("0", UnityInterface.isAppLovinReady(""));
        assertEquals("4096", UnityInterface.getSystemTotalMemory(""));
        UnityInterface.checkCpuType("");
        UnityInterface.getDeviceResolution("");
        String arch = System.getProperty("os.arch");
        // The expected value follows the host JVM: os.arch "x86_64" contains "86" and "amd64" is
        // matched by name, both giving "X86", while "aarch64" gives "ARM".
        assertEquals(arch.contains("86") || arch.equals("amd64") ? "X86" : "ARM", unityMessage(63).getString("cpuType"));
        // checkCpuType and getDeviceResolution answer only by message; the opCode 71 reply carries
        // the screen width.
        assertTrue(unityMessage(71).getInt("width") > 0);
        // Constant.isEmulator is read after start, so the expected answer tracks whatever the SDK
        // decided about this device.
        assertEquals(Constant.isEmulator ? "1" : "0", UnityInterface.isEmulator(""));
    }

    @Test
    public void thirdPartyLoginAndPlayerEmailReachUnity() throws Exception {
        startGame(31);
        UnityInterface.tpLoginNew("{\"tpCode\":\"vk\"}");
        // tpLoginNew leaves the game through a started activity; waiting for it ensures the login
        // flow is underway before its redirect comes back.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The redirect arrives as a new intent on the running activity, carrying the provider's
        // user fields and token the way a browser callback would.
        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("game://login?tp_code=vk&id=vk-31&name=Ivan&access_token=t2")));
        // The session ID that the GameServer issues begins with "sid-".
        assertTrue(unityMessage(1).getString("sessionID").startsWith("sid-"));

        UnityInterface.bindUserEmail("{\"player_id\":\"p31\",\"email\":\"\"}");
        // An empty email is refused with error 1402.
        assertEquals(1402, unityMessage(41).getInt("errorCode"));
        // unityMessage returns the first match for an opCode, so without clearing, the next wait
        // would find the 1402 reply again.
        unityMessages.clear();
        UnityInterface.bindUserEmail("{\"player_id\":\"p31\",\"email\":\"ivan@mail.com\"}");
        assertEquals(0, unityMessage(41).getInt("errorCode"));
        UnityInterface.queryUserEmail("{\"player_id\":\"p31\"}");
        // The query reads back the address bound just before, showing that the bind reached the
        // server.
        assertEquals("ivan@mail.com", unityMessage(40).getString("email"));
        UnityInterface.unbindUserEmail("{\"player_id\":\"p31\"}");
        assertEquals(0, unityMessage(42).getInt("errorCode"));
    }

    @Test
    public void platformPageOpensLoggedInAndOtherLinksInTheBrowser() throws Exception {
        startGame(31);
        UnityInterface.openUrlWithLoginStatus(server.baseUrl() + "forum");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        String page = shadowOf(activity).getNextStartedActivity().getDataString();
        // A URL under the platform's own base is rewritten into an auto-login link carrying a
        // login token that begins "lt-".
        assertTrue(page, page.startsWith(server.baseUrl() + "login/auto_login_web?login_token=lt-"));

        // getNextStartedActivity above consumed the first intent, and there is no wait here, so
        // openURL must have started the browser with the link unchanged before it returns.
        UnityInterface.openURL("https://elsewhere.invalid/news");
        assertEquals("https://elsewhere.invalid/news", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void restartIpVersionAndExperimentsAnswerByMessage() throws Exception {
        startGame(31);
        // The "shop" scene gets one experiment entry before the request that asks for that scene.
        server.experimentGroups.put("shop", new JSONArray().put(new JSONObject().put("exp_id", "e9")));
        UnityInterface.markLoginFailed("");
        UnityInterface.checkRestart("");
        UnityInterface.checkLoginIp("");
        UnityInterface.checkVersion("");
        UnityInterface.getExperimentalGroupsByDeviceId("{\"scene\":\"shop\"}");

        // All five calls are sent before any wait; unityMessage scans every recorded message, so
        // the replies may arrive in any order.
        assertEquals(0, unityMessage(47).getInt("hasRestarted"));
        assertEquals(0, unityMessage(48).getInt("hasChanged"));
        assertEquals("1.0.0", unityMessage(49).getString("latestVersion"));
        assertEquals(1, unityMessage(50).getInt("status"));
        // The groups value is itself a JSON string, hence the escaped quotes; with a single group
        // at ratio 100, the answer expected for key "x" is that group's key, returned directly
        // rather than by message.
        String group = UnityInterface.devideGroups("{\"groups\":\"[{\\\"groupKey\\\":\\\"only\\\",\\\"ratio\\\":100}]\",\"uniqueKey\":\"x\"}");
        assertEquals("only", group);
    }

    @Test
    public void privacyStateIsReadUpdatedAndShown() throws Exception {
        // Both account settings are made before startGame so that the start-up login already sees
        // a strict privacy region and anonymous-only login.
        server.accounts.privacyRegion = "eea";
        server.accounts.loginMode = "anonymous_only";
        startGame(31);
        UnityInterface.getPrivacyState("");
        JSONObject state = unityMessage(45);
        assertEquals(1, state.getInt("isPrivacyStrictLocation"));
        assertEquals(0, state.getInt("marketingCookieState"));

        UnityInterface.updatePrivacyState("{\"performanceCookieState\":1,\"marketingCookieState\":0}");
        // The GameServer keeps the state per device as "performance/marketing", so "1/0" shows
        // that the update reached it.
        waitFor(() -> "1/0".equals(server.accounts.privacyState(Constant.deviceID)));
        // Cleared so that the next getPrivacyState is not answered by the first opCode 45 reply.
        unityMessages.clear();
        UnityInterface.getPrivacyState("");
        assertEquals(1, unityMessage(45).getInt("performanceCookieState"));
        // the consent dialog of the start-up login is still up: the player accepts
        waitFor(() -> tapText("Accept and continue"));
        // A substring check stands in for parsing: "\"opCode\":1," matches opCode 1 but not
        // "\"opCode\":12,", because the comma must follow the 1 directly.
        waitFor(() -> unityMessages.stream().anyMatch(m -> m[2].contains("\"opCode\":1,")));
    }

    @Test
    public void privacyViewOutsideAPrivacyRegionStillAnswersUnity() throws Exception {
        startGame(31);
        UnityInterface.showPrivacyView("");
        // With no privacy region set, the view still replies on opCode 83, with status 0.
        assertEquals(0, unityMessage(83).getInt("status"));
    }

    @Test
    public void adultPassesTheAgeCheckAndUnityHearsItClose() throws Exception {
        server.accounts.loginMode = "anonymous_only";
        startGame(1);
        // The login reply is awaited so that the age check starts on a logged-in player.
        unityMessage(1);
        // the overlay is made once per process: let this test's activity hold it
        java.lang.reflect.Field overlay = XinydMinorUtils.class.getDeclaredField("minorView");
        overlay.setAccessible(true);
        // The replacement is built during this test, after its activity exists; otherwise a view
        // left from an earlier test's activity would be reused.
        overlay.set(null, new MinorAuthenticationView());
        UnityInterface.showMinorAuthenticationView("p7");
        waitFor(() -> tapText("Choose your birthday"));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 here is the fifth month; a 1990 birth year makes
        // the player an adult.
        picker.updateDate(1990, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the picker's click handler store the date before the page's OK is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tapText("OK"));
        // an adult gets the success page, whose OK closes the check
        waitFor(() -> activity.findViewById(UIViewIdUtils.getViewIdByName("ageAuthSuccess")).isShown());
        assertTrue(tapText("OK"));
        // Only the arrival of opCode 66 is checked; its payload is ignored.
        unityMessage(66);
    }

    @Test
    public void shareDiscordAndDeepLinkValue() throws Exception {
        startGame(31);
        UnityInterface.shareLink("{\"tpCode\":\"twitter\",\"type\":\"invite\",\"subType\":\"friend\",\"deeplinkValue\":\"p31\","
                + "\"imgSrc\":\"https://img.invalid/a.png\",\"title\":\"Join me\",\"desc\":\"Play with me\",\"linkParams\":\"{}\"}");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://twitter.com/intent/tweet"));
        // The short-link request is read without waiting, so it must have been recorded before the
        // browser activity started.
        assertEquals("invite", server.requestsTo("apis/sdk_new/share/get_short_link").get(0).fields.get("share_type"));

        UnityInterface.checkDiscordUserInServer("p31");
        // The opCode 68 reply nests the server's answer under "data".
        assertEquals(1, unityMessage(68).getJSONObject("data").getInt("in_server"));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?deep_link_value=invite_42")));
        // The deep link value came in with the intent above; this call replays it to Unity on
        // opCode 57.
        UnityInterface.triggerDeeplinkCallback("");
        assertEquals("invite_42", unityMessage(57).getString("deep_link_value"));
    }

    @Test
    public void calendarEventIsAddedAndFound() throws Exception {
        startGame(31);
        // Calendar permissions are granted to the application before the event is added and
        // queried.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        // Times are Unix seconds passed as strings; end minus start is 3600, a one-hour event,
        // with a 10-minute reminder.
        UnityInterface.addCalendarEvent("{\"title\":\"Siege\",\"description\":\"\",\"startTime\":\"1893456000\","
                + "\"endTime\":\"1893459600\",\"reminderMinutes\":10}");
        long eventId = unityMessage(74).getLong("eventId");
        // The eventId returned on opCode 74 is what the query looks up.
        UnityInterface.queryCalendarEvent("{\"eventId\":" + eventId + "}");
        assertEquals(1, unityMessage(77).getInt("status"));
    }

    @Test
    public void routesAndTrackingGoThroughTheServer() throws Exception {
        startGame(31);
        UnityInterface.recommendedCDN("");
        UnityInterface.recommendRoutine("");
        // The CDN answer is the server's base URL plus "cdn/"; the route answer on opCode 82 is
        // the base itself, under "http".
        assertEquals(server.baseUrl() + "cdn/", unityMessage(60).getString("cdnUrl"));
        assertEquals(server.baseUrl(), unityMessage(82).getString("http"));

        UnityInterface.logProtoEvent("[\"quest_done\"]");
        UnityInterface.sendProtoDataToPubSub("");
        waitFor(() -> {
            // Every recorded send_pub_msg request is searched, since the endpoint may be hit more
            // than once; each request's msg holds a messages array whose first data entry is
            // Base64-encoded JSON.
            for (GameServer.Request request : server.requestsTo("apis/sdk/send_pub_msg")) {
                String data = new JSONObject(request.fields.get("msg")).getJSONArray("messages").getJSONObject(0).getString("data");
                if (new String(Base64.decode(data, Base64.DEFAULT)).contains("\"event_type\":7")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void playGamesFacebookAndPictureAccessAnswerWithoutAccounts() throws Exception {
        startGame(31);
        UnityInterface.loadAchievements("true");
        UnityInterface.getFbMePicture("");
        UnityInterface.checkPicAccess("");
        // Each call answers on its own opCode; the checks accept only status 0 for 73 and 53 and
        // any nonzero status for 55.
        assertEquals(0, unityMessage(73).getInt("status"));
        assertEquals(0, unityMessage(53).getInt("status"));
        assertFalse(unityMessage(55).getInt("status") == 0);
    }

    @Test
    public void playGamesPopupDecisionAndStatsAvailability() throws Exception {
        startGame(31);
        UnityInterface.checkGpgPopup("{\"serverType\":\"NORMAL\"}");
        // With serverType NORMAL, the decision comes back as "no_pop".
        assertEquals("no_pop", unityMessage(46).getString("popType"));
        UnityInterface.checkGameStatsAvailable("");
        assertEquals(0, unityMessage(85).getInt("status"));
    }
}

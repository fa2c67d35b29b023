/*
 * Exercises device-side SDK features against the test server: push notifications and their
 * tracking, the FCM token report, the notification permission answer and calendar events. It also
 * covers the latest version, social binding, event and log reports, the icon switch, translation,
 * the shared device id, reCAPTCHA and the VkQuality probe. Each test starts the game and calls one
 * SDK entry point. It then either reads Robolectric shadows (notification manager, started
 * activities, requested permissions) or waits until the server has logged the expected request.
 * Asynchronous answers go to AtomicReference holders or to Answer and are polled with waitFor.
 */
package com.bravalio.platform.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.SdkTestCase;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydPermission;
import com.bravalio.platform.android.notification.MyFirebaseMessagingService;
import com.bravalio.platform.android.notification.NotificationUtils;
import com.bravalio.platform.android.notification.XinydNotification;
import com.bravalio.platform.android.provider.PreferenceProviderHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Notifications, calendar, app version, social binding, device id sharing, reCAPTCHA, VkQuality. */
public class DeviceJobsTest extends SdkTestCase {

    @Test
    public void pushMessageIsShownAndItsDisplayTracked() throws Exception {
        startGame(6);
        // Drops the last character of baseUrl, its trailing slash, to give the home URL the push
        // payload carries.
        String homeUrl = server.baseUrl().substring(0, server.baseUrl().length() - 1);
        Map<String, String> data = new HashMap<>();
        // The "default" entry is itself a JSON string with title, text, the two ids and home_url;
        // log_data travels beside it as a separate JSON string.
        data.put("default", new JSONObject().put("title", "Raid over").put("text", "Your army is back")
                .put("notice_id", "n1").put("push_id", "p1").put("home_url", homeUrl).toString());
        data.put("log_data", "{\"campaign\":\"c1\"}");
        // The notification is read right after this call without waiting, while the tracking
        // request to the home URL is waited for.
        XinydNotification.pushNotification(activity, data);

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Raid over", shown.extras.getString(Notification.EXTRA_TITLE));
        waitFor(() -> !server.requestsTo("home_api/push_log_tracking").isEmpty());
    }

    @Test
    public void fcmTokenIsReportedWithTheActivityName() throws Exception {
        startGame(6);
        // The report carries the token as reg_id and the launching activity's class name as
        // app_name.
        MyFirebaseMessagingService.reportToken("token-123");
        waitFor(() -> !server.requestsTo("apis/sdk/record_reg_id").isEmpty());
        Map<String, String> sent = server.requestsTo("apis/sdk/record_reg_id").get(0).fields;
        assertEquals("token-123", sent.get("reg_id"));
        assertEquals("com.bravalio.platform.example.ExampleActivity", sent.get("app_name"));
    }

    @Test
    public void notificationPermissionAnswerIsReportedAndSettingsOpen() throws Exception {
        startGame(6);
        // The permission request uses XinydPermission.REQUEST_CODE. The test then answers it by
        // calling onRequestPermissionsResult directly with a denial.
        XinydNotification.registerNotification();
        assertEquals(XinydPermission.REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(XinydPermission.REQUEST_CODE,
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial is reported through update_device_info with is_notification_enabled set to "0";
        // hasPermissionReport scans every request to that endpoint for it.
        waitFor(this::hasPermissionReport);

        NotificationUtils.jumpToAppSettings();
        // Opening app settings starts an activity, which the shadow records as the next started
        // intent.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }

    private boolean hasPermissionReport() {
        for (gameserver.GameServer.Request request : server.requestsTo("apis/sdk/update_device_info")) {
            if ("0".equals(request.fields.get("is_notification_enabled"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void calendarEventIsAddedUpdatedFoundAndDeleted() throws Exception {
        startGame(6);
        // Calendar permissions are granted up front, since every calendar call below reads or
        // writes events.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        Answer added = new Answer();
        // The end string is 3600 greater than the start string; added.eventId holds the new
        // event's id once onSuccess runs.
        XinydCalendarUtils.addCalendarEvent("Guild war", "Bring potions", "1893456000", "1893459600", 15, added);
        waitFor(() -> added.done());
        assertTrue(added.eventId > 0);

        Answer updated = new Answer();
        // The update, query, delete and second query are made back to back. The second query can
        // only report not found if the delete is applied before it.
        XinydCalendarUtils.updateCalendarEvent(added.eventId, "Guild war II", "", "1893456000", "1893459600", 5, updated);
        Answer found = new Answer();
        XinydCalendarUtils.queryCalendarEvent(added.eventId, found);
        Answer deleted = new Answer();
        XinydCalendarUtils.deleteCalendarEvent(added.eventId, deleted);
        Answer gone = new Answer();
        XinydCalendarUtils.queryCalendarEvent(added.eventId, gone);
        waitFor(() -> updated.done() && found.done() && deleted.done() && gone.done());

        assertEquals(added.eventId, updated.eventId);
        assertEquals(added.eventId, found.eventId);
        assertEquals(added.eventId, deleted.eventId);
        // A query for a deleted event fails with ERROR_EVENT_NOT_FOUND.
        assertEquals(XinydCalendarUtils.ERROR_EVENT_NOT_FOUND, gone.errorCode);
    }

    /** One calendar answer. */
    private static class Answer implements XinydInterface.onCalendarEventListener {
        volatile long eventId = -1;
        volatile int errorCode;

        @Override
        public void onSuccess(long id) {
            eventId = id;
        }

        @Override
        public void onFailed(int code, String msg) {
            errorCode = code;
        }

        boolean done() {
            return eventId != -1 || errorCode != 0;
        }
    }

    @Test
    public void latestVersionAndSocialAccountBindingReachTheGame() throws Exception {
        startGame(6);
        // The version is set on the server after start-up; getLatestVersion fetches it on demand.
        server.latestAppVersion = "2.4.0";
        AtomicReference<String> version = new AtomicReference<>();
        XinydUtils.getLatestVersion(new XinydInterface.onGetAppVersionListener() {
            @Override
            public void onSuccessed(String latest) {
                version.set(latest);
            }

            @Override
            public void onFailed(int code, String msg) {
                version.set("failed");
            }
        });
        // bindSocialAccount answers the game through a Unity message, not a listener: opCode 78
        // with status "1" after a successful bind.
        XinydUtils.bindSocialAccount("42", "discord");
        waitFor(() -> version.get() != null && !unityMessages.isEmpty());

        assertEquals("2.4.0", version.get());
        JSONObject bound = new JSONObject(unityMessages.get(0)[2]);
        assertEquals(78, bound.getInt("opCode"));
        assertEquals("1", bound.getString("status"));
    }

    @Test
    public void sdkEventsLogsAndTranslationGoToTheServer() throws Exception {
        startGame(6);
        XinydUtils.recordSDKEvent("tutorial", "done");
        XinydUtils.recordFrontLog("shop opened");
        // Switching the icon on reports the icon name as app_name through record_reg_id, which is
        // why that request is waited for too.
        IconChangeUtils.changeAppIcon(true, "WinterIcon");
        AtomicReference<String> translated = new AtomicReference<>();
        // The translation answer arrives as a raw JSON string through onResult.
        XinydUtils.getTranslateFrontend("m1", "1700000000", "Bonjour", "en", "", new XinydInterface.onGetResultFromWeb() {
            @Override
            public void onResult(String json) {
                translated.set(json);
            }
        });
        waitFor(() -> translated.get() != null && !server.requestsTo("apis/sdk/record_sdk_event").isEmpty()
                && !server.requestsTo("apis/sdk/record_front_log").isEmpty()
                && !server.requestsTo("apis/sdk/record_reg_id").isEmpty());

        assertEquals("done", server.requestsTo("apis/sdk/record_sdk_event").get(0).fields.get("event_value"));
        assertEquals("shop opened", server.requestsTo("apis/sdk/record_front_log").get(0).fields.get("log"));
        assertEquals("WinterIcon", server.requestsTo("apis/sdk/record_reg_id").get(0).fields.get("app_name"));
        // a switch is made at the next pause and ends the process: not in this test run
        IconChangeUtils.changeAppIcon(false, "");
        // The answer has errorCode 0 and, under data.text, the input text unchanged.
        JSONObject answer = new JSONObject(translated.get());
        assertEquals(0, answer.getInt("errorCode"));
        assertEquals("Bonjour", answer.getJSONObject("data").getString("text"));
    }

    @Test
    public void deviceIdIsKeptInTheSharedProvider() throws Exception {
        startGame(6);
        // The provider key is the game id, a colon, the package name and "_device_id".
        String key = Constant.gameID + ":" + Constant.packageName + "_device_id";
        assertEquals(Constant.deviceID, PreferenceProviderHelper.getDeviceIdFromContentProvider(key));
        String first = Constant.deviceID;
        // A second start reads the stored id back instead of making a new one, so the id stays the
        // same.
        startGame(6);
        assertEquals(first, Constant.deviceID);
    }

    @Test
    public void recaptchaScoreComesFromTheServerForTheInitAction() throws Exception {
        startGame(6);
        RecaptchaUtils.init("site-key", false, "login");
        AtomicReference<Double> score = new AtomicReference<>();
        // The score request is repeated inside the waitFor condition, each poll making a new call
        // until one answers with a score. onFailed is ignored, so a failure just leads to another
        // try.
        waitFor(() -> {
            RecaptchaUtils.getInitScore(new XinydInterface.onRecaptchaListener() {
                @Override
                public void onSuccess(double value, JSONArray reasons) {
                    score.set(value);
                }

                @Override
                public void onFailed(String error) {
                }
            });
            return score.get() != null;
        });
        // The server's score for the init action is 0.9, compared within 0.001.
        assertEquals(0.9, score.get(), 0.001);
    }

    @Test
    public void vkQualityProbeRecommendsAnApi() throws Exception {
        startGame(6);
        // The probe runs in the background and stores its result under cache_result in the
        // xyd_vkquality preferences. Waiting for that key means CheckVkQuality reads a finished
        // result.
        VkQualityManager.probeInBackground(activity);
        waitFor(() -> activity.getSharedPreferences("xyd_vkquality", Context.MODE_PRIVATE).contains("cache_result"));
        VkQualityManager.CheckVkQuality(activity);
        assertEquals(VkQualityManager.OVERRIDE_GLES, VkQualityManager.apiOverride);
    }
}

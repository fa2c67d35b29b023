/*
 * Turns game-supplied JSON or a plain progress number into Play Games player events, buffers them
 * through the Play Games stats client, and asks for an upload after each successful buffering. The
 * JSON path runs from recordEvents through buildEvent and appendProperty, which drop malformed
 * entries and apply size limits, then into the list overload, which sends events in batches. Every
 * public entry point returns early unless GooglePlayGamesHelperNew reports successful init.
 * checkGameStatsAvailable checks locally, then asks the SDK server whether the signed-in account
 * is bound to the current Play Games player, and reports one result string to a listener.
 */
package com.bravalio.platform.android.google.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.games.GameStatsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.playergameevent.PlayerGameEvent;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GooglePlayGamesStatsHelper {

    /**
     * Event name and property key used by recordProgress; they are public so other code can refer
     * to the same names.
     */
    public static final String EVENT_PROGRESS_UPDATE = "progressUpdate";
    public static final String PROP_CURRENT_PROGRESS = "currentProgress";

    /**
     * Status values of check_tp_user_bound that the callback recognizes; any other status is
     * reported as bind_check_failed.
     */
    private static final int BIND_CHECK_NOT_BOUND = 0;
    private static final int BIND_CHECK_ALREADY_BOUND = 2;
    /**
     * Limits enforced before handing data to the stats client: events per recordEvents call, kept
     * properties per event, and characters per string value.
     */
    private static final int MAX_EVENTS_PER_BATCH = 30;
    private static final int MAX_PROPERTIES_PER_EVENT = 25;
    private static final int MAX_STRING_VALUE_LENGTH = 1024;

    /**
     * Expects an object whose "events" array holds entries with "eventName" and an optional
     * "properties" array; bad entries are skipped rather than failing the batch. Invalid JSON
     * raises JSONException, which is caught and logged, so nothing is recorded.
     */
    public static void recordEvents(Activity activity, String eventsJson) {
        if (!GooglePlayGamesHelperNew.isInitSuccess()) {
            return;
        }
        try {
            JSONArray events = new JSONObject(eventsJson).optJSONArray("events");
            List<PlayerGameEvent> playerGameEvents = new ArrayList<>();
            // With no "events" array, or no entry that builds, nothing is recorded and no upload
            // is requested.
            if (events != null) {
                for (int i = 0; i < events.length(); ++i) {
                    PlayerGameEvent event = buildEvent(events.optJSONObject(i));
                    if (event != null) {
                        playerGameEvents.add(event);
                    }
                }
                if (!playerGameEvents.isEmpty()) {
                    recordEvents(activity, playerGameEvents);
                }
            }
        } catch (Exception e) {
            XinydUtils.logD("GooglePlayGamesStatsHelper recordEvents failed: " + e.getMessage());
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Splits the list into chunks of at most 30: 65 events go out as 0–29, 30–59 and 60–64, with
     * one upload request after all chunks.
     */
    private static void recordEvents(Activity activity, List<PlayerGameEvent> events) {
        if (events == null || events.isEmpty()) {
            XinydUtils.logD("GooglePlayGamesStatsHelper recordEvents no valid event");
            return;
        }
        GameStatsClient client = PlayGames.getGameStatsClient(activity);
        for (int start = 0; start < events.size(); start += MAX_EVENTS_PER_BATCH) {
            int end = Math.min(start + MAX_EVENTS_PER_BATCH, events.size());
            // subList is only a view of the caller's list, so each chunk is copied into its own
            // ArrayList before it is passed on.
            client.recordEvents(new ArrayList<>(events.subList(start, end)));
        }
        XinydUtils.logD("GooglePlayGamesStatsHelper recordEvents buffered, count: " + events.size());
        requestUpload(activity);
    }

    /**
     * The string must parse as a whole long after trimming, so " 42 " records 42. Null or
     * non-numeric input throws, and the catch logs it, so no event is recorded.
     */
    public static void recordProgress(Activity activity, String progress) {
        if (!GooglePlayGamesHelperNew.isInitSuccess()) {
            return;
        }
        try {
            long progressValue = Long.parseLong(progress.trim());
            PlayerGameEvent event = new PlayerGameEvent.Builder(EVENT_PROGRESS_UPDATE)
                    .addProperty(PROP_CURRENT_PROGRESS, progressValue)
                    .build();
            PlayGames.getGameStatsClient(activity).recordEvent(event);
            XinydUtils.logD("GooglePlayGamesStatsHelper recordProgress buffered, progress: " + progress);
            requestUpload(activity);
        } catch (Exception e) {
            XinydUtils.logD("GooglePlayGamesStatsHelper recordProgress failed, progress: " + progress
                    + ", " + e.getMessage());
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Also called internally after events are buffered. Failures are logged, not thrown, so
     * callers need no handling.
     */
    public static void requestUpload(Activity activity) {
        if (!GooglePlayGamesHelperNew.isInitSuccess()) {
            return;
        }
        try {
            PlayGames.getGameStatsClient(activity).requestEventsUpload();
            XinydUtils.logD("GooglePlayGamesStatsHelper requestUpload requested, actual upload is decided by GMS");
        } catch (Exception e) {
            XinydUtils.logD("GooglePlayGamesStatsHelper requestUpload failed: " + e.getMessage());
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Returns null only for a missing entry or an empty "eventName"; an event with no usable
     * properties is still built and recorded.
     */
    private static PlayerGameEvent buildEvent(JSONObject eventInfo) {
        if (null == eventInfo) {
            return null;
        }
        String eventName = eventInfo.optString("eventName", "");
        if (TextUtils.isEmpty(eventName)) {
            XinydUtils.logD("GooglePlayGamesStatsHelper buildEvent invalid eventName: " + eventName);
            return null;
        }
        PlayerGameEvent.Builder builder = new PlayerGameEvent.Builder(eventName);
        JSONArray properties = eventInfo.optJSONArray("properties");
        if (properties != null) {
            int propertyCount = 0;
            // The cap counts only properties appendProperty accepted, so rejected entries do not
            // use up a slot. With 30 entries where the first 3 are invalid, entries 3–27 fill the
            // 25 slots and the loop breaks at 28, so 28 and 29 are ignored.
            for (int i = 0; i < properties.length(); ++i) {
                if (propertyCount >= MAX_PROPERTIES_PER_EVENT) {
                    XinydUtils.logD("GooglePlayGamesStatsHelper buildEvent property count over "
                            + MAX_PROPERTIES_PER_EVENT + ", ignore rest, eventName: " + eventName);
                    break;
                }
                if (appendProperty(builder, properties.optJSONObject(i))) {
                    propertyCount++;
                }
            }
        }
        return builder.build();
    }

    /**
     * Returns true only when a property was added, which is what the caller counts. The type is
     * lowercased first, so "INT64" and "int64" both match. A missing or mistyped "propertyValue"
     * falls back to 0, 0.0, "" or false rather than rejecting the property.
     */
    private static boolean appendProperty(PlayerGameEvent.Builder builder, JSONObject property) {
        if (null == property) {
            return false;
        }
        String propertyName = property.optString("propertyName", "");
        String propertyType = property.optString("propertyType", "").toLowerCase(Locale.ROOT);
        if (TextUtils.isEmpty(propertyName)) {
            XinydUtils.logD("GooglePlayGamesStatsHelper appendProperty invalid propertyName: " + propertyName);
            return false;
        }
        if (TextUtils.isEmpty(propertyType)) {
            XinydUtils.logD("GooglePlayGamesStatsHelper appendProperty propertyType is empty, name: " + propertyName);
            return false;
        }
        switch (propertyType) {
            case "int64":
                builder.addProperty(propertyName, property.optLong("propertyValue", 0L));
                return true;
            case "double":
                builder.addProperty(propertyName, property.optDouble("propertyValue", 0d));
                return true;
            case "string":
                String value = property.optString("propertyValue", "");
                // A string of 1025 characters drops the whole property, while exactly 1024 is
                // kept.
                if (value.length() > MAX_STRING_VALUE_LENGTH) {
                    XinydUtils.logD("GooglePlayGamesStatsHelper appendProperty string value over "
                            + MAX_STRING_VALUE_LENGTH + ", drop: " + propertyName);
                    return false;
                }
                builder.addProperty(propertyName, value);
                return true;
            case "bool":
                builder.addProperty(propertyName, property.optBoolean("propertyValue", false));
                return true;
            default:
                XinydUtils.logD("GooglePlayGamesStatsHelper appendProperty unknown propertyType: "
                        + propertyType + ", name: " + propertyName
                        + ", expect INT64/DOUBLE/STRING/BOOL");
                return false;
        }
    }

    /**
     * Reports an empty string when stats can be used, or a reason code otherwise. The cheap local
     * checks run first so the network request is made only for an initialized, signed-in player. A
     * null listener means nothing is checked.
     */
    public static void checkGameStatsAvailable(final XinydInterface.onCheckGameStatsListener listener) {
        if (null == listener) {
            return;
        }
        if (!GooglePlayGamesHelperNew.isInitSuccess()) {
            listener.onResult("pgs_init_failed");
            return;
        }
        final String curPlayerId = GooglePlayGamesHelperNew.getCurrentPlayerId();
        if (TextUtils.isEmpty(curPlayerId)) {
            listener.onResult("player_not_authenticated");
            return;
        }
        checkGpgBindAndMatch(listener);
    }

    /**
     * Runs the request on a new thread, so the listener can be called off the caller's thread; the
     * exception path certainly calls it from that background thread.
     */
    private static void checkGpgBindAndMatch(final XinydInterface.onCheckGameStatsListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("uid", Constant.currentUser.getUserID());
                    params.put("tp_code", "gpg");
                    XinydNetwork.makeRequest(params, "apis/sdk/check_tp_user_bound", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int status, String msg, JSONObject jsonBody) {
                            if (null == jsonBody) {
                                listener.onResult("bind_check_failed");
                                return;
                            }
                            // Bound status 2 alone is not enough: the response must also carry a
                            // non-empty tp_user_id to compare.
                            if (status == BIND_CHECK_NOT_BOUND) {
                                XinydUtils.logD("GooglePlayGamesStatsHelper checkGameStatsAvailable account not bound gpg");
                                listener.onResult("account_not_pgs");
                                return;
                            }
                            if (status != BIND_CHECK_ALREADY_BOUND) {
                                listener.onResult("bind_check_failed");
                                return;
                            }
                            String boundTpUserId = jsonBody.optString("tp_user_id", "");
                            if (TextUtils.isEmpty(boundTpUserId)) {
                                XinydUtils.logD("GooglePlayGamesStatsHelper checkGpgBind bound but tp_user_id is empty");
                                listener.onResult("bind_check_failed");
                                return;
                            }
                            // The player id is read again here instead of reusing the one checked
                            // before the request, because the signed-in player may change while
                            // the request is in flight.
                            String latestPlayerId = GooglePlayGamesHelperNew.getCurrentPlayerId();
                            if (TextUtils.isEmpty(latestPlayerId)) {
                                XinydUtils.logD("GooglePlayGamesStatsHelper checkGameStatsAvailable curPlayer became null in callback");
                                listener.onResult("player_not_authenticated");
                                return;
                            }
                            boolean matched = TextUtils.equals(boundTpUserId, latestPlayerId);
                            XinydUtils.logD("GooglePlayGamesStatsHelper checkGameStatsAvailable pgs id "
                                    + (matched ? "match" : "mismatch")
                                    + ", bound: " + boundTpUserId + ", current: " + latestPlayerId);
                            listener.onResult(matched ? "" : "pgs_id_mismatch");
                        }
                    });
                } catch (Exception e) {
                    XinydUtils.logD("GooglePlayGamesStatsHelper checkGameStatsAvailable exception: " + e.getMessage());
                    SDKLog.writeExceptionLog(e);
                    // Any exception while building or sending the request still produces one
                    // callback, so callers are not left waiting.
                    listener.onResult("bind_check_failed");
                }
            }
        }).start();
    }
}

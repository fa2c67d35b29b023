/*
 * Installs only the PlayServices shadow, so the SDK builds a real BillingClient with no Play Store
 * to reach. A purchase is expected to fail with QUERY_SKU_FAIL and record a payment_fail event
 * naming the server's order.
 */
package com.bravalio.platform.android.google.utils;

import static org.junit.Assert.assertEquals;

import com.bravalio.platform.android.SdkTestCase;
import com.bravalio.platform.android.Xinyd;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Play services are present but there is no Play Store: the real Play Billing library answers.
 */
@Config(shadows = PlayStore.PlayServices.class,
        instrumentedPackages = "com.google.android.gms.common.GooglePlayServicesUtil")
public class PlayBillingUnavailableTest extends SdkTestCase {

    @Test
    public void purchaseAsksBillingAndReportsItsFailure() throws Exception {
        startGame(176);
        Xinyd.googleStorePay("1", "101", "7", "");

        // The game message and the event request arrive on their own schedules, so the test waits
        // for both.
        waitFor(() -> !unityMessages.isEmpty() && !server.requestsTo("apis/sdk/record_sdk_event").isEmpty());
        // The third field of the first game message holds its JSON payload.
        JSONObject result = new JSONObject(unityMessages.get(0)[2]);
        assertEquals("QUERY_SKU_FAIL", result.getString("errorMsg"));
        GameServer.Request event = server.requestsTo("apis/sdk/record_sdk_event").get(0);
        assertEquals("payment_fail", event.fields.get("event_name"));
        // Only one order exists, so the map's first key is the order the event must name.
        String orderSn = server.orders.keySet().iterator().next();
        assertEquals(orderSn, new JSONObject(event.fields.get("event_value")).getString("order_sn"));
    }
}

/*
 * Checks the SDK's ExternalBillingHelper on a device where PlayStore's Builder shadow swaps every
 * billing client for PlayStore's Client. Each test starts the game and calls one helper entry
 * point. It then reads the game message for that opCode, the server's request log, or the links
 * PlayStore recorded from launchExternalLink.
 */
package com.bravalio.platform.android.google.utils;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.bravalio.platform.android.SdkTestCase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * External content links (web pay, website shop) on a device whose Play Store offers the program.
 */
@Config(shadows = {PlayStore.Builder.class, PlayStore.PlayServices.class},
        instrumentedPackages = {"com.android.billingclient.api.BillingClient$Builder", "com.google.android.gms.common.GooglePlayServicesUtil"})
public class ExternalBillingTest extends SdkTestCase {

    @Before
    public void playStore() throws Exception {
        // Restores programCode to OK, clears recorded links and drops the helper singletons, so
        // each test builds its own billing client.
        PlayStore.reset();
    }

    @Test
    public void availabilityIsReported() throws Exception {
        startGame(1);
        ExternalBillingHelper.checkExternalBillingAvailable();

        assertEquals("{\"opCode\":79,\"status\":1,\"errorCode\":0}", unityMessage(79).toString());
    }

    @Test
    public void laterLossOfTheServiceReportsNothingMore() throws Exception {
        startGame(1);
        ExternalBillingHelper.checkExternalBillingAvailable();
        unityMessage(79);
        // Fires a disconnect on the state listener that PlayStore captured in startConnection. The
        // test expects the earlier availability message to stay the only one.
        PlayStore.connection.onBillingServiceDisconnected();
        waitFor(() -> true);

        assertEquals(1, unityMessages.size());
    }

    @Test
    public void externalPayOpensThePlatformPayPage() throws Exception {
        startGame(1);
        ExternalBillingHelper.startExternalBillingPay("{\"giftbagId\":\"101\",\"playerId\":\"9001\",\"serverId\":\"1\",\"extra\":\"x\"}");

        assertEquals("LAUNCH_SUCCESS", unityMessage(80).getString("stage"));
        // The token comes from PlayStore's createBillingProgramReportingDetailsAsync, which always
        // answers external-token-1. The test expects that token both in the pay-URL request and in
        // the launched link.
        assertEquals("external-token-1", server.requestsTo("apis/sdk_new/pay/get_external_pay_url").get(0)
                .fields.get("external_transaction_token"));
        Uri link = PlayStore.externalLinks.get(0);
        assertEquals("101", link.getQueryParameter("giftbag_id"));
        assertEquals("external-token-1", link.getQueryParameter("token"));
    }

    @Test
    public void websiteShopOpensWithTheToken() throws Exception {
        startGame(1);
        ExternalBillingHelper.openExternalContentUrl();

        assertEquals(1, unityMessage(84).getInt("status"));
        assertEquals("external-token-1", PlayStore.externalLinks.get(0).getQueryParameter("token"));
        assertEquals("/shop", PlayStore.externalLinks.get(0).getPath());
    }

    @Test
    public void programNotOfferedIsReportedAsUnavailable() throws Exception {
        // 3 is BillingResponseCode.BILLING_UNAVAILABLE. The test expects it echoed as errorCode,
        // and no pay-URL request made at all.
        PlayStore.programCode = 3;
        startGame(1);
        ExternalBillingHelper.startExternalBillingPay("{\"giftbagId\":\"101\"}");

        assertEquals("{\"opCode\":80,\"status\":0,\"errorCode\":3,\"stage\":\"UNAVAILABLE\"}", unityMessage(80).toString());
        assertEquals(0, server.requestsTo("apis/sdk_new/pay/get_external_pay_url").size());
    }
}

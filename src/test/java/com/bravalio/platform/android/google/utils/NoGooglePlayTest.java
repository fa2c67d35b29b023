/*
 * Runs the SDK on the plain Robolectric device with no PlayStore shadows. Each test checks how one
 * Google path reports the missing services: Play purchases, the external billing check,
 * GooglePayManager's availability and result handling, and the 3-D Secure page from
 * Adyen3DSCustomTabsHelper.
 */
package com.bravalio.platform.android.google.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bravalio.platform.android.SdkTestCase;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.google.android.gms.wallet.AutoResolveHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/**
 * This device (Robolectric's) has neither Play services nor a Play Store nor Google Pay.
 */
public class NoGooglePlayTest extends SdkTestCase {

    @Test
    public void purchaseReportsThatGooglePlayCannotBeReached() throws Exception {
        startGame(176);
        Xinyd.googleStorePay("1", "101", "7", "");

        JSONObject result = unityMessage(44);
        assertEquals("payFailed", result.getString("type"));
        assertEquals("CONNECT_GOOGLE_FAIL", result.getString("errorMsg"));
        assertEquals(1106, result.getInt("errorCode"));
        // The server order is still created, exactly once, before the connection failure is told.
        assertEquals(1, server.requestsTo("apis/sdk/initial_platform_unique_order").size());
    }

    @Test
    public void externalBillingIsUnavailableWithoutPlayStore() throws Exception {
        startGame(1);
        ExternalBillingHelper.checkExternalBillingAvailable();

        // Status 0 with errorCode -1, where a device with the Play Store answers status 1 and
        // errorCode 0.
        assertEquals("{\"opCode\":79,\"status\":0,\"errorCode\":-1}", unityMessage(79).toString());
    }

    @Test
    public void googlePayIsNotReadyAndItsResultsAreTold() throws Exception {
        startGame(1);
        final List<String> told = new ArrayList<>();
        GooglePayManager manager = new GooglePayManager(activity);
        manager.setCallback(new GooglePayManager.GooglePayCallback() {
            @Override
            public void onGooglePayAvailable(boolean available) {
                told.add("available " + available);
            }

            @Override
            public void onPaymentSuccess(String token) {
                told.add("paid " + token);
            }

            @Override
            public void onPaymentError(String error) {
                told.add(error);
            }

            @Override
            public void onPaymentCancelled() {
                told.add("cancelled");
            }
        });
        manager.checkGooglePayAvailability(activity);
        // Availability comes back through the callback, so the test waits for it before launching.
        waitFor(() -> !told.isEmpty());
        manager.launchGooglePay(activity, "1.99", "USD");

        // Results for request code 991 are handled and passed to the callback. Code 992 returns
        // false and adds nothing.
        assertTrue(manager.handlePaymentResult(991, Activity.RESULT_CANCELED, null));
        assertTrue(manager.handlePaymentResult(991, AutoResolveHelper.RESULT_ERROR, null));
        assertFalse(manager.handlePaymentResult(992, Activity.RESULT_CANCELED, null));
        // The launch adds no entry. The cancel adds one, and the error with null data adds one
        // carrying the Unknown error text.
        assertEquals("[available false, cancelled, Payment error: Unknown error]", told.toString());
    }

    @Test
    public void threeDSecurePagePostsTheChallengeInACustomTab() throws Exception {
        startGame(1);
        // The URL, PaReq and MD values hold characters that HTML escapes: &, a double quote, < and
        // >.
        Adyen3DSCustomTabsHelper.launch3DSVerification(activity, "https://acs.example/challenge?a=1&b=2", "pa\"req", "md<1>");

        // The tab opens a file in the external cache dir, shared through the app's file provider.
        Intent tab = shadowOf(activity).getNextStartedActivity();
        Uri page = tab.getData();
        assertEquals("com.bravalio.platform.android.fileprovider", page.getAuthority());
        File file = new File(activity.getExternalCacheDir(), page.getLastPathSegment());
        String html = XinydFileUtils.readContentFromFile(file);
        // The form is expected to post to the escaped URL, with each value HTML-escaped: & as
        // &amp;, " as &quot;, < and > as &lt; and &gt;.
        assertTrue(html.contains("action=\"https://acs.example/challenge?a=1&amp;b=2\" method=\"post\""));
        assertTrue(html.contains("name=\"PaReq\" value=\"pa&quot;req\""));
        assertTrue(html.contains("name=\"MD\" value=\"md&lt;1&gt;\""));
    }
}

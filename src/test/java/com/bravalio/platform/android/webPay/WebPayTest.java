/*
 * Follows a pay call through the web pay page for game 176. The dispatch starts WebPayActivity for
 * result with request code 1019, and the page loads the direct-pay URL it gets from the server.
 * Backing out of the page hands its result to the game activity, which sends payCancel with the
 * gift bag id to Unity.
 */
package com.bravalio.platform.android.webPay;

import static com.bravalio.platform.android.helper.HelpScreens.launch;
import static com.bravalio.platform.android.helper.HelpScreens.returnResult;
import static com.bravalio.platform.android.helper.HelpScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.bravalio.platform.android.SdkTestCase;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONObject;
import org.junit.Test;

public class WebPayTest extends SdkTestCase {

    @Test
    public void payDispatchOpensThePayPageAndLeavingItReachesUnity() throws Exception {
        startGame(176);
        // The gift bag "gift_100" and the extra "extra_1" passed here must appear in the loaded
        // URL and in the server request.
        XinydUtils.pay(false, "google", "s1", "gift_100", "", "", "", "", true, 0, "", "ch_1", "extra_1");
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(1019, shadowOf(activity).peekNextStartedActivityForResult().requestCode);

        // The activity is launched from the intent that was peeked above.
        WebPayActivity pay = launch(activity, WebPayActivity.class).get();
        String url = shadowOf(shown(pay, WebView.class).get(0)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "pay/direct?giftbag_id=gift_100"));
        assertEquals("extra_1", server.requestsTo("apis/sdk_new/pay/get_direct_pay_url").get(0).fields.get("extra"));

        pay.onBackPressed();
        assertTrue(pay.isFinishing());
        // Handing the finished page's result to the game activity is what sends the message to
        // Unity.
        returnResult(activity, pay);

        JSONObject message = new JSONObject(unityMessages.get(unityMessages.size() - 1)[2]);
        assertEquals("payCancel", message.getString("type"));
        assertEquals("gift_100", message.getString("giftbagId"));
    }
}

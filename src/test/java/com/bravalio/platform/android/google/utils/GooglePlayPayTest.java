/*
 * Drives the SDK's Google Play purchase flows against PlayStore and the test game server. A pay
 * call makes the server create an order and opens PlayStore's purchase screen, which only counts
 * the launch. The test then finds the order number in the server's order map and pays it with a
 * signed purchase through PlayStore.hand. Results are read from three places: game messages, the
 * server's request log, and the SDK's order table in the device database. @Before empties that
 * table and PlayStore, and gives the server KEY's public half.
 */
package com.bravalio.platform.android.google.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.SdkTestCase;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.database.GoogleOrderDBManager;
import com.bravalio.platform.android.model.GoogleOrder;
import com.bravalio.platform.android.utils.XinydUtils;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Google Play purchases on a device with Play services, against the test Play Store.
 */
@Config(shadows = {PlayStore.Builder.class, PlayStore.PlayServices.class},
        instrumentedPackages = {"com.android.billingclient.api.BillingClient$Builder", "com.google.android.gms.common.GooglePlayServicesUtil"})
public class GooglePlayPayTest extends SdkTestCase {

    @Before
    public void playStore() throws Exception {
        // Must run before startGame so the SDK builds fresh helpers against the cleared store.
        PlayStore.reset();
        // a fresh install: no orders from an earlier test
        for (GoogleOrder order : GoogleOrderDBManager.getAllGoogleOrders(RuntimeEnvironment.getApplication())) {
            GoogleOrderDBManager.deleteGoogleOrder(RuntimeEnvironment.getApplication(), order.getOrderSn());
        }
        // The server gets the public half of the key pair whose private half signs every
        // PlayStore.purchase. The forged-signature test relies on this pairing.
        server.playKey = PlayStore.KEY.getPublic();
        // Prices are in micros, so 1990000 is 1.99 and 9990000 is 9.99. Two one-time products and
        // one subscription are offered.
        PlayStore.products.add(PlayStore.inapp("gem_pack_1", 1990000, "USD", "$1.99"));
        PlayStore.products.add(PlayStore.inapp("gem_pack_2", 4990000, "USD", "$4.99"));
        PlayStore.products.add(PlayStore.subs("vip_month", 9990000, "USD", "$9.99"));
    }

    @Test
    public void paidPurchaseIsConsumedCompletedAndReported() throws Exception {
        startGame(176);
        Xinyd.googleStorePay("1", "101", "7", "first");
        String orderSn = launchedOrder();
        // Nothing reaches the SDK until hand posts this OK result to the purchase listener
        // captured when the client was built.
        PlayStore.hand(BillingResponseCode.OK, list(PlayStore.purchase("GPA.1", "gem_pack_1", orderSn, 0)));

        JSONObject result = unityMessage(44);
        assertEquals("paySuccess", result.getString("type"));
        assertEquals("101", result.getString("giftbagId"));
        GameServer.Request order = server.requestsTo("apis/sdk/initial_platform_unique_order").get(0);
        // The third and fourth arguments of googleStorePay come back wrapped as JSON in
        // extra_data, as sdk_id and extra.
        assertEquals("{\"sdk_id\":\"7\",\"extra\":\"first\"}", order.fields.get("extra_data"));
        assertEquals(1, server.requestsTo("apis/sdk/check_special_order").size());
        GameServer.Request complete = server.requestsTo("apis/sdk/complete_google_order_new").get(0);
        assertEquals(orderSn, complete.fields.get("order_sn"));
        assertEquals("GPA.1", complete.fields.get("tradeseq"));
        // The completion carries Play's price for gem_pack_1 (1990000 micros, USD). Its
        // is_continue is 0, unlike the recovered CONTINUE_BUY order in a later test.
        assertEquals("1990000", complete.fields.get("price_amount_micros"));
        assertEquals("USD", complete.fields.get("price_currency_code"));
        assertEquals("0", complete.fields.get("is_continue"));
        // A one-time product is consumed with the token PlayStore.purchase builds: token- plus the
        // Play order id.
        assertEquals(Arrays.asList("token-GPA.1"), PlayStore.consumed);
        assertEquals(3, stored(orderSn).getOrderStatus());
    }

    @Test
    public void subscriptionIsAcknowledgedNotConsumed() throws Exception {
        startGame(176);
        // The subscription path starts from googleStorePayMode with true. The test expects a
        // create_subscription request whose payment_id ends in 176, the number given to startGame.
        XinydGooglePay.googleStorePayMode(true, "1", "201");
        String orderSn = launchedOrder();
        PlayStore.hand(BillingResponseCode.OK, list(PlayStore.purchase("GPA.S", "vip_month", orderSn, 0)));

        assertEquals("paySuccess", unityMessage(44).getString("type"));
        assertEquals("payment-176", server.requestsTo("apis/sdk/create_subscription").get(0).fields.get("payment_id"));
        assertEquals(orderSn, server.requestsTo("apis/sdk/complete_google_subscription").get(0).fields.get("order_sn"));
        // PlayStore records acknowledgements and consumes in separate lists. The test expects the
        // subscription only in the acknowledged list.
        assertEquals(Arrays.asList("token-GPA.S"), PlayStore.acknowledged);
        assertTrue(PlayStore.consumed.isEmpty());
    }

    @Test
    public void cancelledPurchaseIsReportedAndStoredAsNotBought() throws Exception {
        startGame(176);
        Xinyd.googleStorePay("1", "101", "7", "");
        String orderSn = launchedOrder();
        // A cancel arrives with a null purchase list. No completion request may follow it.
        PlayStore.hand(BillingResponseCode.USER_CANCELED, null);

        assertEquals("payCancel", unityMessage(44).getString("type"));
        assertEquals(5, stored(orderSn).getOrderStatus());
        assertTrue(server.requestsTo("apis/sdk/complete_google_order_new").isEmpty());
    }

    @Test
    public void forgedPurchaseIsRefusedAndTheOrderWaitsConsumed() throws Exception {
        startGame(176);
        Xinyd.googleStorePay("1", "101", "7", "");
        String orderSn = launchedOrder();
        Purchase real = PlayStore.purchase("GPA.F", "gem_pack_1", orderSn, 0);
        // Keeps the signed JSON but swaps in a different signature string, so the pair no longer
        // matches KEY.
        PlayStore.hand(BillingResponseCode.OK, list(new Purchase(real.getOriginalJson(), "Zm9yZ2Vk")));

        JSONObject result = unityMessage(44);
        assertEquals("payFailed", result.getString("type"));
        assertEquals("COMPLETE_ORDER_FAIL", result.getString("errorMsg"));
        assertEquals(1119, result.getInt("errorCode"));
        // The order stays stored at status 2. The start-up recovery test stores SN-CONSUMED with
        // that same status.
        assertEquals(2, stored(orderSn).getOrderStatus());
    }

    @Test
    public void tradePaidBeforeMarksTheOrderFailed() throws Exception {
        startGame(176);
        Xinyd.googleStorePay("1", "101", "7", "");
        // The first order is paid with Play order GPA.2 and its result read before the messages
        // are cleared.
        PlayStore.hand(BillingResponseCode.OK, list(PlayStore.purchase("GPA.2", "gem_pack_1", launchedOrder(), 0)));
        unityMessage(44);
        unityMessages.clear();
        Xinyd.googleStorePay("1", "101", "7", "");
        // launchedOrder would return at once here, since launches is already 1, so the test waits
        // for the second purchase screen itself.
        waitFor(() -> PlayStore.launches == 2);
        String second = newestOrder();
        // The second order is answered with the same Play order id GPA.2 as the first. The test
        // expects payFailed and status 6 for it.
        PlayStore.hand(BillingResponseCode.OK, list(PlayStore.purchase("GPA.2", "gem_pack_1", second, 0)));

        JSONObject result = unityMessage(44);
        assertEquals("payFailed", result.getString("type"));
        assertEquals(6, stored(second).getOrderStatus());
    }

    @Test
    public void billingUnavailableIsReportedWithTheOpCodeOfTheGame() throws Exception {
        // With setup failing, PlayStore's isReady stays false for the whole test.
        PlayStore.setupCode = BillingResponseCode.BILLING_UNAVAILABLE;
        startGame(1);
        Xinyd.googleStorePay("1", "101", "7", "");
        // Game 1 gets the failure under opCode 53, with errorCode 3 being the BILLING_UNAVAILABLE
        // value.
        assertEquals("{\"opCode\":53,\"method\":\"payCallback\",\"type\":\"payFailed\",\"errorCode\":3}", unityMessage(53).toString());

        unityMessages.clear();
        // After switching Constant.gameID to 170, the same failure is expected under opCode 62 and
        // again under 44. The purchase screen never opens in either case.
        Constant.gameID = 170;
        Xinyd.googleStorePay("1", "101", "7", "");
        assertEquals(3, unityMessage(62).getInt("errorCode"));
        assertEquals("CONNECT_GOOGLE_FAIL", unityMessage(44).getString("errorMsg"));
        assertEquals(0, PlayStore.launches);
    }

    @Test
    public void unfinishedOrdersAreTakenUpAtStartByStatus() throws Exception {
        // Sets up four orders in different states. Two are stored with their signed purchase JSON.
        // One is stored bare but owned in the Play Store. SN-OPEN is known to neither the Play
        // Store nor the server.
        Purchase consumed = PlayStore.purchase("GPA.C", "gem_pack_1", "SN-CONSUMED", 0);
        Purchase paid = PlayStore.purchase("GPA.D", "gem_pack_1", "SN-PAID", 0);
        Purchase bought = PlayStore.purchase("GPA.B", "gem_pack_2", "SN-BOUGHT", 0);
        PlayStore.owned.add(bought);
        store("SN-CONSUMED", "gem_pack_1", 2, consumed);
        store("SN-PAID", "gem_pack_1", 1, paid);
        store("SN-BOUGHT", "gem_pack_2", 0, null);
        store("SN-OPEN", "gem_pack_1", 0, null);
        // The server knows three of the four orders; SN-OPEN is absent from it.
        serverOrder("SN-CONSUMED", "gem_pack_1");
        serverOrder("SN-PAID", "gem_pack_1");
        serverOrder("SN-BOUGHT", "gem_pack_2");
        startGame(1);

        // Recovery happens at start with no pay call. The test expects three orders to reach
        // status 3 and SN-OPEN status 5.
        waitFor(() -> stored("SN-CONSUMED").getOrderStatus() == 3 && stored("SN-PAID").getOrderStatus() == 3
                && stored("SN-BOUGHT").getOrderStatus() == 3 && stored("SN-OPEN").getOrderStatus() == 5);
        // Only the owned purchase returned by queryPurchasesAsync is consumed. The two orders
        // stored with status 2 and 1 reach status 3 without a consume call.
        assertEquals(Arrays.asList("token-GPA.B"), PlayStore.consumed);
        assertEquals(0, PlayStore.launches);
    }

    @Test
    public void playPointsAndAiPurchasesAreRecoveredAfterLogin() throws Exception {
        PlayStore.owned.add(PlayStore.purchase("GPA.P", "gems_rew", "", 0));
        PlayStore.owned.add(PlayStore.purchase("GPA.A", "pack_ai30", "", 0));
        startGame(1);
        // Both purchases are consumed right after start, before any player is set.
        waitFor(() -> PlayStore.consumed.size() == 2);
        // The completion requests are awaited only after the player and user ids are set.
        Constant.currentPlayerID = "9001";
        Constant.currentUser.setUserID("u-1");

        waitFor(() -> server.requestsTo("apis/sdk/complete_google_order_new").size() == 2);
        Map<String, GameServer.Request> byOrder = new HashMap<>();
        for (GameServer.Request request : server.requestsTo("apis/sdk/complete_google_order_new")) {
            byOrder.put(request.fields.get("order_sn"), request);
        }
        assertEquals("GPA.P", byOrder.get("PLAY_POINTS").fields.get("tradeseq"));
        // Only CONTINUE_BUY carries is_continue, set to 1, along with the user id.
        assertFalse(byOrder.get("PLAY_POINTS").fields.containsKey("is_continue"));
        assertEquals("1", byOrder.get("CONTINUE_BUY").fields.get("is_continue"));
        assertEquals("u-1", byOrder.get("CONTINUE_BUY").fields.get("uid"));
    }

    @Test
    public void priceListAndCurrencyCodeComeFromPlay() throws Exception {
        startGame(1);
        final List<SkuPriceDetails> prices = new ArrayList<>();
        final String[] symbol = {null, null};
        // Both listeners write into the symbol array. A null slot means that query has not
        // answered yet, and "failed" marks onFailed.
        XinydGooglePay.queryGooglePrice(false, new XinydInterface.onQueryGooglePriceListener() {
            @Override
            public void onSuccessed(ArrayList<SkuPriceDetails> list, String currencySymbol) {
                prices.addAll(list);
                symbol[0] = currencySymbol;
            }

            @Override
            public void onFailed() {
                symbol[0] = "failed";
            }
        });
        XinydGooglePay.queryGooglePriceCurrencyCode("gem_pack_2", new XinydInterface.onQueryGooglePriceCurrencyCodeListener() {
            @Override
            public void onSuccessed(String code) {
                symbol[1] = code;
            }

            @Override
            public void onFailed() {
                symbol[1] = "failed";
            }
        });
        // Both queries answer asynchronously, so the asserts wait until both slots are filled.
        waitFor(() -> symbol[0] != null && symbol[1] != null);

        assertEquals("$", symbol[0]);
        assertEquals("USD", symbol[1]);
        // Three products are in the store, but the list is expected to hold only the two one-time
        // ones.
        assertEquals(2, prices.size());
        Map<String, String> amounts = new HashMap<>();
        for (SkuPriceDetails price : prices) {
            JSONObject json = price.toJsonObject();
            // Keys each entry by product_id, with price_level and price_amount joined by a space.
            amounts.put(json.getString("product_id"), json.getString("price_level") + " " + json.getString("price_amount"));
        }
        // 1990000 micros becomes price_amount 1.99. gem_pack_1 gets price_level 1 and gem_pack_2
        // level 2.
        assertEquals("1 1.99", amounts.get("gem_pack_1"));
        assertEquals("2 4.99", amounts.get("gem_pack_2"));
        // The currency query also leaves USD in Constant.priceCurrencyCode.
        assertEquals("USD", Constant.priceCurrencyCode);
    }

    @Test
    public void refillOrderReportsTheRefilledGiftbags() throws Exception {
        startGame(176);
        final String[] refilled = {null};
        // A refill order goes through the purchase screen like a normal pay. Its listener receives
        // the refilled giftbags as JSON, here the single giftbag 102. The player id p9 is sent to
        // query_refill_giftbags.
        XinydUtils.createRefillOrder("1", "p9", "102", new XinydInterface.onMonitorRefillOrderListener() {
            @Override
            public void onSuccess(String giftbags) {
                refilled[0] = giftbags;
            }

            @Override
            public void onFailed(String msg) {
                refilled[0] = "failed " + msg;
            }
        });
        PlayStore.hand(BillingResponseCode.OK, list(PlayStore.purchase("GPA.R", "gem_pack_2", launchedOrder(), 0)));

        waitFor(() -> refilled[0] != null);
        assertEquals("{\"giftbags\":[\"102\"]}", refilled[0]);
        assertEquals("p9", server.requestsTo("apis/sdk/query_refill_giftbags").get(0).fields.get("player_id"));
    }

    @Test
    public void waitingSpecialOrderIsOfferedInsteadOfANewOrder() throws Exception {
        startGame(176);
        // A waiting special order for giftbag 101 means the server offers SP-1 instead of creating
        // a new order.
        server.specialOrders.put("101", "SP-1");
        Xinyd.googleStorePay("1", "101", "7", "");

        waitFor(() -> !server.requestsTo("apis/sdk/offer_special_order").isEmpty());
        assertEquals("SP-1", server.requestsTo("apis/sdk/offer_special_order").get(0).fields.get("order_sn"));
        assertTrue(server.requestsTo("apis/sdk/initial_platform_unique_order").isEmpty());
    }

    @Test
    public void purchaseOfAnOrderFromAnotherInstallIsStillCompleted() throws Exception {
        startGame(176);
        // This order is entered only in the server's map, not in this install's order table.
        serverOrder("SN-ELSEWHERE", "gem_pack_1");
        Xinyd.googleStorePay("1", "101", "7", "");
        // Only waits for the purchase screen; the order it opened goes unused.
        launchedOrder();
        PlayStore.hand(BillingResponseCode.OK, list(PlayStore.purchase("GPA.E", "gem_pack_1", "SN-ELSEWHERE", 0)));

        assertEquals("paySuccess", unityMessage(44).getString("type"));
        GameServer.Request complete = server.requestsTo("apis/sdk/complete_google_order_new").get(0);
        assertEquals("SN-ELSEWHERE", complete.fields.get("order_sn"));
        // With no stored product price for this order, price_amount_micros is sent empty.
        assertEquals("", complete.fields.get("price_amount_micros"));
    }

    @Test
    public void payLoadingShowsWhileTheOrderIsCreatedWhenTurnedOn() throws Exception {
        startGame(1);
        // The flag is on only for the first pay and is off again before the second. The dialog
        // checks below rely on this order.
        Constant.openPayLoading = true;
        Xinyd.googleStorePay("1", "101", "7", "");
        launchedOrder();
        Constant.openPayLoading = false;

        assertNotNull(ShadowDialog.getLatestDialog());
        // A dialog was shown during order creation and is already closed once the screen has
        // launched.
        assertFalse(XinydUtils.loadingDialog.isShowing());
        // Clears the latest dialog, so the null check below sees only the second pay.
        ShadowDialog.reset();
        Xinyd.googleStorePay("1", "102", "7", "");
        waitFor(() -> PlayStore.launches == 2);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Waits for the purchase screen and returns the order it was opened for. */
    private String launchedOrder() throws Exception {
        // Returns once any purchase screen has opened, so a second pay in the same test needs its
        // own wait.
        waitFor(() -> PlayStore.launches > 0);
        return newestOrder();
    }

    // Returns the greatest key of server.orders by String.compareTo, or null when the map is
    // empty.
    private String newestOrder() {
        String newest = null;
        for (String orderSn : server.orders.keySet()) {
            if (newest == null || orderSn.compareTo(newest) > 0) {
                newest = orderSn;
            }
        }
        return newest;
    }

    private static GoogleOrder stored(String orderSn) {
        // Reads the SDK's stored row for an order number straight from the device database.
        return GoogleOrderDBManager.getGoogleOrderByOrderSn(RuntimeEnvironment.getApplication(), orderSn);
    }

    // Writes a row into the SDK's order table the way an earlier session would have left it.
    // Without a purchase, the JSON and Play order id are empty strings and extra holds only
    // item_type.
    private static void store(String orderSn, String sku, int status, Purchase purchase) throws Exception {
        JSONObject extra = new JSONObject().put("item_type", "inapp");
        if (purchase != null) {
            extra.put("signature", purchase.getSignature());
        }
        GoogleOrderDBManager.insertGoogleOrder(RuntimeEnvironment.getApplication(), new GoogleOrder("u-1", "9001", orderSn, sku,
                "", "", status, purchase != null ? purchase.getOriginalJson() : "", purchase != null ? purchase.getOrderId() : "",
                extra.toString()));
    }

    /** An order the server created earlier. */
    private void serverOrder(String orderSn, String product) {
        // Goes straight into the server's order map, so no request is logged for it.
        Map<String, String> order = new HashMap<>();
        order.put("product", product);
        order.put("created_by", "apis/sdk/initial_platform_unique_order");
        server.orders.put(orderSn, order);
    }

    // Wraps Arrays.asList in an ArrayList, giving a modifiable one-element list.
    private static List<Purchase> list(Purchase purchase) {
        return new ArrayList<>(Arrays.asList(purchase));
    }
}

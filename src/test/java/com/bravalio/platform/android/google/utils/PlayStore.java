/*
 * Plays the Play Store for tests through two Robolectric shadows. PlayServices makes Play services
 * report SUCCESS, and Builder captures the SDK's purchase listener and replaces every built client
 * with Client. Tests fill the static fields (setup and program codes, products, owned purchases),
 * and Client answers from them by posting to the main looper. Client also records launches,
 * consumes, acknowledgements and external links. All of this state is static and shared across
 * tests, so reset belongs in each @Before, ahead of startGame.
 */
package com.bravalio.platform.android.google.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.AlternativeBillingOnlyAvailabilityListener;
import com.android.billingclient.api.AlternativeBillingOnlyInformationDialogListener;
import com.android.billingclient.api.AlternativeBillingOnlyReportingDetailsListener;
import com.android.billingclient.api.BillingChoiceInfoResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingProgramAvailabilityListener;
import com.android.billingclient.api.BillingProgramInformationDialogListener;
import com.android.billingclient.api.BillingProgramInformationDialogParams;
import com.android.billingclient.api.BillingProgramReportingDetails;
import com.android.billingclient.api.BillingProgramReportingDetailsListener;
import com.android.billingclient.api.BillingProgramReportingDetailsParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ExternalOfferAvailabilityListener;
import com.android.billingclient.api.ExternalOfferInformationDialogListener;
import com.android.billingclient.api.ExternalOfferReportingDetailsListener;
import com.android.billingclient.api.GetBillingChoiceInfoParams;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.LaunchExternalLinkParams;
import com.android.billingclient.api.LaunchExternalLinkResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Tests only: a device with Play services whose Play Store answers with what a test puts in it
 * (setup code, products, owned purchases) and records what the SDK asks of it. A purchase is paid
 * by handing it to the SDK's purchase listener ({@link #hand}), signed with {@link #KEY}, the
 * game's Play licence key the server stand-in is given. Installed on a test class by
 * {@code @Config(shadows = {PlayStore.Builder.class, PlayStore.PlayServices.class},
 * instrumentedPackages = {"com.android.billingclient.api.BillingClient$Builder",
 * "com.google.android.gms.common.GooglePlayServicesUtil"})}.
 */
public class PlayStore {
    /**
     * Generated once when the class loads, so every test in the JVM signs with the same pair.
     */
    public static final KeyPair KEY = newKey();

    /**
     * Read when the setup reply runs and on every isReady call, so it must be set before the game
     * starts.
     */
    public static volatile int setupCode = BillingClient.BillingResponseCode.OK;
    /**
     * Answered for every program by isBillingProgramAvailableAsync.
     */
    public static volatile int programCode = BillingClient.BillingResponseCode.OK;
    /**
     * Copy-on-write lists can be iterated or copied while callbacks add to them.
     */
    public static final List<ProductDetails> products = new CopyOnWriteArrayList<>();
    public static final List<Purchase> owned = new CopyOnWriteArrayList<>();
    public static final List<String> consumed = new CopyOnWriteArrayList<>();
    public static final List<String> acknowledged = new CopyOnWriteArrayList<>();
    public static final List<Uri> externalLinks = new CopyOnWriteArrayList<>();
    /**
     * Counts launchBillingFlow calls; tests poll it in waitFor conditions.
     */
    public static volatile int launches;
    /**
     * Set by Builder.setListener, so it is null until the SDK builds a client; hand relies on it.
     */
    public static volatile PurchasesUpdatedListener listener;
    /**
     * Captured in startConnection, so a test can fire onBillingServiceDisconnected itself.
     */
    public static volatile BillingClientStateListener connection;

    /**
     * listener and connection are not cleared here. They keep the previous test's values until a
     * new client is built.
     */
    public static void reset() throws Exception {
        setupCode = BillingClient.BillingResponseCode.OK;
        programCode = BillingClient.BillingResponseCode.OK;
        products.clear();
        owned.clear();
        consumed.clear();
        acknowledged.clear();
        externalLinks.clear();
        launches = 0;
        // the SDK's billing singletons are built again on this device
        for (Class<?> type : new Class<?>[]{BillingHelper.class, ExternalBillingHelper.class}) {
            // The names billingHelper and instance must match these classes' private static
            // fields. A rename makes getDeclaredField throw NoSuchFieldException, failing every
            // @Before that calls reset.
            java.lang.reflect.Field field = type.getDeclaredField(type == BillingHelper.class ? "billingHelper" : "instance");
            field.setAccessible(true);
            // A null target is allowed because both fields are static.
            field.set(null, null);
        }
    }

    /** A one-time product at a price in micros, e.g. 1990000 USD "$1.99". */
    public static ProductDetails inapp(String id, long micros, String currency, String formatted) throws Exception {
        // offerIdToken is offer- plus the product id, e.g. offer-gem_pack_1. title, name and
        // description all reuse the id.
        JSONObject offer = new JSONObject().put("priceAmountMicros", micros).put("priceCurrencyCode", currency)
                .put("formattedPrice", formatted).put("offerIdToken", "offer-" + id);
        return details(new JSONObject().put("productId", id).put("type", "inapp").put("title", id).put("name", id)
                .put("description", id).put("oneTimePurchaseOfferDetails", offer));
    }

    /** A subscription with one base plan at a monthly price. */
    public static ProductDetails subs(String id, long micros, String currency, String formatted) throws Exception {
        // A single pricing phase with ISO 8601 period P1M, under the base plan monthly.
        JSONObject phase = new JSONObject().put("priceAmountMicros", micros).put("priceCurrencyCode", currency)
                .put("formattedPrice", formatted).put("billingPeriod", "P1M").put("recurrenceMode", 1)
                .put("billingCycleCount", 0);
        JSONObject offer = new JSONObject().put("offerIdToken", "offer-" + id).put("basePlanId", "monthly")
                .put("offerTags", new org.json.JSONArray()).put("pricingPhases", new org.json.JSONArray().put(phase));
        return details(new JSONObject().put("productId", id).put("type", "subs").put("title", id).put("name", id)
                .put("description", id).put("subscriptionOfferDetails", new org.json.JSONArray().put(offer)));
    }

    /** A purchase of one product, made for an order (its obfuscated profile id), signed with KEY. */
    public static Purchase purchase(String orderId, String productId, String orderSn, int purchaseState) throws Exception {
        String json = new JSONObject().put("orderId", orderId).put("packageName", "com.bravalio.platform.android")
                .put("productId", productId).put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", purchaseState).put("purchaseToken", "token-" + orderId)
                .put("obfuscatedProfileId", orderSn).put("quantity", 1).put("acknowledged", false).toString();
        // The signature covers the exact UTF-8 bytes of this JSON string. That same string is
        // handed to Purchase, so reserialising it would break the match.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(KEY.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the Base64 signature free of line breaks.
        return new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
    }

    /** The Play Store tells the SDK's purchase listener of a purchase, as after the purchase screen. */
    public static void hand(int code, List<Purchase> purchases) {
        // The update runs when the main looper runs the post, not inside hand. If no client was
        // built, listener is null and the post throws.
        main(() -> listener.onPurchasesUpdated(result(code), purchases));
    }

    private static ProductDetails details(JSONObject json) throws Exception {
        // The String constructor is not public, so it is opened by reflection.
        Constructor<ProductDetails> constructor = ProductDetails.class.getDeclaredConstructor(String.class);
        constructor.setAccessible(true);
        return constructor.newInstance(json.toString());
    }

    private static BillingResult result(int code) {
        // The debug message carries the code, e.g. "play store test code 0".
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("play store test code " + code).build();
    }

    private static void main(Runnable runnable) {
        // Every reply goes through here, so replies reach the SDK on the main thread in post
        // order, never during the call that asked.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static KeyPair newKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            // Java requires every platform to support RSA at 2048 bits, so this only turns the
            // checked exception into an unchecked one for the static initialiser.
            throw new IllegalStateException(e);
        }
    }

    /** Play services are present on this device. */
    @Implements(value = GooglePlayServicesUtil.class, isInAndroidSdk = false)
    public static class PlayServices {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            // Ignores the context and always reports SUCCESS.
            return ConnectionResult.SUCCESS;
        }
    }

    /** Every billing client built on this device talks to this Play Store. */
    @Implements(value = BillingClient.Builder.class, isInAndroidSdk = false)
    public static class Builder {
        @RealObject
        private BillingClient.Builder builder;

        @Implementation
        protected BillingClient.Builder setListener(PurchasesUpdatedListener purchasesUpdatedListener) {
            listener = purchasesUpdatedListener;
            return builder;
        }

        @Implementation
        protected BillingClient build() {
            return new Client();
        }
    }

    private static class Client extends BillingClient {
        @Override
        public void startConnection(BillingClientStateListener stateListener) {
            connection = stateListener;
            // setupCode is read when the post runs, not at the call.
            main(() -> stateListener.onBillingSetupFinished(result(setupCode)));
        }

        @Override
        public boolean isReady() {
            // Follows setupCode live, so a failed setup leaves the client never ready.
            return setupCode == BillingResponseCode.OK;
        }

        @Override
        public int getConnectionState() {
            return isReady() ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
        }

        /**
         * Nothing to close, and connection stays set for later disconnect tests.
         */
        @Override
        public void endConnection() {
        }

        @Override
        public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
            // Returns a copy of every owned purchase whatever product type params asks for.
            main(() -> l.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>(owned)));
        }

        @Override
        public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
            // Returns every product for any query, with an empty unfetched list.
            main(() -> l.onProductDetailsResponse(result(BillingResponseCode.OK),
                    QueryProductDetailsResult.create(new ArrayList<>(products), Collections.<UnfetchedProduct>emptyList())));
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            // Only counts the launch. No screen is shown, and no purchase follows until a test
            // calls hand.
            launches++;
            return result(BillingResponseCode.OK);
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
            // The token is recorded at call time, before the OK reply is posted.
            consumed.add(params.getPurchaseToken());
            main(() -> l.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken()));
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
            acknowledged.add(params.getPurchaseToken());
            main(() -> l.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
        }

        @Override
        public void isBillingProgramAvailableAsync(int program, BillingProgramAvailabilityListener l) {
            // Answers programCode for any program, with null as the second argument.
            main(() -> l.onBillingProgramAvailabilityResponse(result(programCode), null));
        }

        @Override
        public void createBillingProgramReportingDetailsAsync(BillingProgramReportingDetailsParams params,
                                                              BillingProgramReportingDetailsListener l) {
            main(() -> {
                try {
                    // The details are built through a non-public (String, int) constructor with
                    // token external-token-1, the token ExternalBillingTest checks for.
                    Constructor<BillingProgramReportingDetails> constructor =
                            BillingProgramReportingDetails.class.getDeclaredConstructor(String.class, int.class);
                    constructor.setAccessible(true);
                    l.onCreateBillingProgramReportingDetailsResponse(result(BillingResponseCode.OK),
                            constructor.newInstance("external-token-1", 1));
                } catch (Exception e) {
                    // A reflection failure is thrown on the main looper when the post runs.
                    throw new IllegalStateException(e);
                }
            });
        }

        @Override
        public void launchExternalLink(Activity activity, LaunchExternalLinkParams params, LaunchExternalLinkResponseListener l) {
            // Records the URI before replying OK; nothing is actually opened.
            externalLinks.add(params.getLinkUri());
            main(() -> l.onLaunchExternalLinkResponse(result(BillingResponseCode.OK)));
        }

        /**
         * This and the methods below throw, so an SDK call outside the supported paths fails the
         * test at once.
         */
        @Override
        public BillingResult isFeatureSupported(String feature) {
            throw new UnsupportedOperationException();
        }

        @Override
        public BillingResult showAlternativeBillingOnlyInformationDialog(Activity a, AlternativeBillingOnlyInformationDialogListener l) {
            throw new UnsupportedOperationException();
        }

        @Override
        public BillingResult showExternalOfferInformationDialog(Activity a, ExternalOfferInformationDialogListener l) {
            throw new UnsupportedOperationException();
        }

        @Override
        public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void getBillingChoiceInfoAsync(GetBillingChoiceInfoParams p, BillingChoiceInfoResponseListener l) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void getBillingConfigAsync(GetBillingConfigParams p, BillingConfigResponseListener l) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void showBillingProgramInformationDialog(Activity a, BillingProgramInformationDialogParams p,
                                                        BillingProgramInformationDialogListener l) {
            throw new UnsupportedOperationException();
        }
    }
}

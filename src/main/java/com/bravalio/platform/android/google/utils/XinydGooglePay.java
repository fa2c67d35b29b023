/*
 * Starts Google Play purchases and price lookups for the game. googleStorePayMode asks the
 * backend, on a background thread, to create a subscription or one-time giftbag order, then hands
 * the returned product id and order number to pay. pay checks Play services, connects the shared
 * BillingHelper and, once connected, runs a GoogleBillingPayHelper task on a new cached thread
 * pool; failures go back to Unity through UnityCallBack.payFailed. resumeUnfinishedOrders replays
 * stored orders through pay with isBuying false, and the two query methods use the same
 * connect-then-run-task path to report prices or currency codes to a listener. Shared state comes
 * from static fields of Constant, such as the current user, package name and activity.
 */
package com.bravalio.platform.android.google.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.UnityCallBack;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.database.GoogleOrderDBManager;
import com.bravalio.platform.android.log.ReportConfig;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.log.SdkErrorType;
import com.bravalio.platform.android.log.SdkReport;
import com.bravalio.platform.android.log.XinydErrorCode;
import com.bravalio.platform.android.model.GoogleOrder;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.track.OrderTrackingStage;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XinydGooglePay{

	public static void googleStorePayMode(final boolean isSubscription, final String serverId, final String giftbagId) {

		// The dialog is hidden in onResult as soon as the server answers, or in the outer catch if
		// building the request throws.
		XinydUtils.showPayLoadingDialog();
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					// The two order kinds use different keys: the user id goes as "uid" or
					// "pay_user_id", and the sdk_id/extra JSON lands in "game_data" for
					// subscriptions but in "extra_data" for one-time orders, where subscriptions
					// put the channel instead.
					if (isSubscription){
						params.put("uid", Constant.currentUser.getUserID());
						params.put("server_id", serverId);
						params.put("payment_id", Constant.googlePaymentID);
						params.put("currency_name", Constant.googlePaymentCurrency);
						params.put("package_name", Constant.packageName);
						params.put("giftbag_id", giftbagId);
						JSONObject gameData = new JSONObject();
						try {
							gameData.put("sdk_id", String.valueOf(Constant.channelID));
							// The "extra" key is only sent when purchaseExtra is non-empty, so the
							// server sees no key rather than an empty value.
							if (!TextUtils.isEmpty(Constant.purchaseExtra)){
								gameData.put("extra", Constant.purchaseExtra);
							}
						}catch (JSONException e){
							e.printStackTrace();
						}
						params.put("game_data", gameData.toString());

						JSONObject extraData = new JSONObject();
						try {
							extraData.put("channel", Constant.channel);
						}catch (JSONException e){
							e.printStackTrace();
						}
						params.put("extra_data", extraData.toString());
					}else {
						params.put("os_type", "android");
						params.put("pay_user_id", Constant.currentUser.getUserID());
						params.put("server_id", serverId);
						params.put("platform_type", "google");
						params.put("giftbag_id", giftbagId);
						params.put("package_name", Constant.packageName);

						JSONObject gameData = new JSONObject();
						try {
							gameData.put("sdk_id", String.valueOf(Constant.channelID));
							if (!TextUtils.isEmpty(Constant.purchaseExtra)) {
								gameData.put("extra", Constant.purchaseExtra);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						params.put("extra_data", gameData.toString());

						JSONObject payData = new JSONObject();
						// Unlike the puts above, this one is not wrapped locally; a JSONException
						// here falls to the outer catch, which hides the dialog and reports the
						// order as failed.
						payData.put("sk_currency", Constant.priceCurrencyCode);
						params.put("pay_method_data", payData.toString());
					}

					XinydNetwork.makeRequest(params, isSubscription?"apis/sdk/create_subscription":"apis/sdk/initial_platform_unique_order", new XinydInterface.onRequestListener() {
						@Override
						public void onResult(int resultCode, final String msg, JSONObject jsonObject) {
							XinydUtils.logE("doNewGooglePurchase res: " + (jsonObject!=null?jsonObject.toString():msg));

							// Logged for every response before the result code is checked, so it
							// counts attempts; the SUCCESS or FAIL event follows.
							BigDataTrack.logOrderTracking("CREATE_ORDER", isSubscription);

							XinydUtils.hidePayLoadingDialog();
							try {
								if (resultCode == 0) {
									// A resultCode of 0 means the order was created. A missing
									// "data" object, or a null body, throws and is reported as
									// INIT_GOOGLE_ORDER_EXCEPTION by the catch below; missing ids
									// become empty strings and are still passed to pay.
									JSONObject data = jsonObject.getJSONObject("data");
									String productId = data.optString("third_product_id", "");
									String orderSn = data.optString("order_sn", "");
									BigDataTrack.logOrderTracking("CREATE_ORDER_SUCCESS", isSubscription, orderSn);
									// isBuying is true here, so pay reports connection problems to
									// Unity and may show a toast.
									pay(Constant.activity, productId, orderSn, giftbagId, isSubscription, true);
								} else {
									// The message falls back from the body's error_msg to msg, and
									// the code to -1 when there is no body or no error_code.
									String message = msg;
									if (jsonObject != null){
										message = jsonObject.optString("error_msg", msg);
									}

									int erroCode = -1;
									if (jsonObject != null){
										erroCode = jsonObject.optInt("error_code", -1);
									}
									BigDataTrack.logOrderTracking("CREATE_ORDER_FAIL", isSubscription);
									UnityCallBack.payFailed(true, message, erroCode, giftbagId);
									SdkReport.reportSdkError(new ReportConfig.Builder(message, XinydErrorCode.INIT_GOOGLE_ORDER_PLATFORM_ERROR, SdkErrorType.purchase).showToast(true).showErrorInfo(true).build());
								}

							}catch (Exception e){
								e.printStackTrace();
								UnityCallBack.payFailed(true, e.getLocalizedMessage(), -1, giftbagId);
								BigDataTrack.logOrderTracking("CREATE_ORDER_FAIL", isSubscription);
								SdkReport.reportSdkError(new ReportConfig.Builder(e.getLocalizedMessage(), XinydErrorCode.INIT_GOOGLE_ORDER_EXCEPTION, SdkErrorType.purchase).showToast(true).showErrorInfo(true).build());
							}
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					XinydUtils.hidePayLoadingDialog();
					UnityCallBack.payFailed(true, e.getLocalizedMessage(), -1, giftbagId);
					BigDataTrack.logOrderTracking("CREATE_ORDER_FAIL", isSubscription);
					SdkReport.reportSdkError(new ReportConfig.Builder(e.getLocalizedMessage(), XinydErrorCode.INIT_GOOGLE_ORDER_EXCEPTION, SdkErrorType.purchase).showToast(true).showErrorInfo(true).build());
				}
			}
		}).start();
	}

	/**
	 * Passes an empty giftbag id and isRefillOrder false; resumeUnfinishedOrders uses this form.
	 */
	public static void pay(Activity activity, final String SKU, final String orderId, final boolean isSubscribe, final boolean isBuying){
		pay(activity, SKU, orderId, "", isSubscribe, isBuying, false);
	}

	public static void pay(final Activity activity, final String SKU, final String orderId, final String giftbagId, final boolean isSubscribe, final boolean isBuying) {
		pay(activity, SKU, orderId, giftbagId, isSubscribe, isBuying, false);
	}

	public static void pay(final Activity activity, final String SKU, final String orderId, final String giftbagId, final boolean isSubscribe, final boolean isBuying, final boolean isRefillOrder) {

		// Both SUCCESS and SERVICE_VERSION_UPDATE_REQUIRED let the purchase go on; any other
		// status stops here.
		int playServicesAvailableRes = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(activity);
		if (playServicesAvailableRes != ConnectionResult.SUCCESS
				&& playServicesAvailableRes != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
			// Only a live purchase reports the failure; a resumed order (isBuying false) returns
			// silently. The error code is the stage id for CONNECT_GOOGLE_FAIL, not a server code.
			if (isBuying){
				UnityCallBack.payFailed(isBuying, "CONNECT_GOOGLE_FAIL", OrderTrackingStage.getStageId("CONNECT_GOOGLE_FAIL", isSubscribe), giftbagId);

				// The toast is skipped when isHCAndHM returns true.
				if (!XinydUtils.isHCAndHM()){
					XinydToastUtil.showMessage(Constant.activity, XinydUtils.getMessage("google_play_connect_failed"));
				}
			}
			return;
		}

		BigDataTrack.logOrderTracking("CONNECT_GOOGLE", isSubscribe, orderId);

		// The helper is built from Constant.activity, while the activity argument goes to
		// GoogleBillingPayHelper.
		BillingHelper billingHelper = BillingHelper.getInstance(Constant.activity, isBuying);
		billingHelper.startServiceConnection(new BillingHelper.onStartServiceConnectionListener(){

			@Override
			public void onStartConnectionFinished() {

				GoogleBillingPayHelper pay = new GoogleBillingPayHelper(activity, SKU, orderId, giftbagId, isSubscribe, isBuying, isRefillOrder);
				// Each task gets its own newly created cached thread pool.
				pay.executeOnExecutor(Executors.newCachedThreadPool());
			}

			@Override
			public void onStartConnectionFailed() {
				// Unlike the Play services check above, this reports to Unity whether or not
				// isBuying is set.
				UnityCallBack.payFailed(isBuying, "CONNECT_GOOGLE_FAIL", OrderTrackingStage.getStageId("CONNECT_GOOGLE_FAIL", isSubscribe), giftbagId);
				XinydUtils.logD("billing onStartConnectionFailed");
			}
			
		});
	}

	/**
	 * Takes up again, without the purchase screen, each stored order not yet completed on the
	 * server (created, purchased or consumed), then the Play Points and AI purchases left
	 * unconsumed.
	 */
	public static void resumeUnfinishedOrders(Activity activity) {
		for (GoogleOrder order : GoogleOrderDBManager.getAllGoogleOrders(activity)) {
			if (order.getOrderStatus() < 3) {
				boolean isSubscribe = false;
				try {
					// A stored extra whose item_type is "subs" marks a subscription; an extra that
					// fails to parse leaves it false, so the order resumes as a one-time purchase.
					isSubscribe = "subs".equals(new JSONObject(order.getExtra()).optString("item_type"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				pay(activity, order.getSku(), order.getOrderSn(), isSubscribe, false);
			}
		}
		// Runs after the loop even when no stored order is unfinished.
		BillingHelper.getInstance(activity, false).queryPointPay();
	}

	/**
	 * An empty SKU or unavailable Play services returns without calling the listener, so the
	 * caller gets no callback in those cases.
	 */
	public static void queryGooglePriceCurrencyCode(final String SKU, final XinydInterface.onQueryGooglePriceCurrencyCodeListener listener){
		if (!TextUtils.isEmpty(SKU)){
			int playServicesAvailableRes = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(Constant.activity);
			if (playServicesAvailableRes == ConnectionResult.SUCCESS
					|| playServicesAvailableRes == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {

				BillingHelper billingHelper = BillingHelper.getInstance(Constant.activity, false);
				billingHelper.startServiceConnection(new BillingHelper.onStartServiceConnectionListener() {

					@Override
					public void onStartConnectionFinished() {
						// This constructor takes one SKU and false for subscription, so the
						// currency lookup always treats the SKU as a one-time product.
						GoogleBillingPayHelper pay = new GoogleBillingPayHelper(Constant.activity, SKU, false, listener);
						pay.executeOnExecutor(Executors.newCachedThreadPool());
					}

					@Override
					public void onStartConnectionFailed() {
						listener.onFailed();
					}
				});
			}
		}
	}

	/**
	 * Fetches the package's product list from the backend, maps each product id to its price
	 * level, then asks Google for prices of those products.
	 */
	public static void queryGooglePrice(final boolean isSubs, final XinydInterface.onQueryGooglePriceListener listener){
		int playServicesAvailableRes = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(Constant.activity);
		// This failure is reported synchronously on the caller's thread; later failures arrive
		// from the network callback or billing threads.
		if (playServicesAvailableRes != ConnectionResult.SUCCESS
				&& playServicesAvailableRes != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
			listener.onFailed();
			return;
		}

		new Thread(new Runnable() {
			public void run() {
				try{
					Map<String, String> params = new HashMap<String, String>();
					params.put("package_name", Constant.packageName);
					params.put("product_type", isSubs?"subscription":"giftbag");
					XinydNetwork.makeRequest(params, "apis/sdk/get_package_google_product", new XinydInterface.onRequestListener() {

						@Override
						public void onResult(int resultCode, String msg, JSONObject jsonObject) {

							XinydUtils.logE("get_package_google_product: "
									+ (jsonObject!=null?jsonObject.toString():msg));

							try {
								if (resultCode == 0) {
									// Missing or empty "data" counts as a failure, so the listener
									// never gets an empty result.
									JSONArray jsonArray = jsonObject.optJSONArray("data");
									if (jsonArray != null && jsonArray.length() > 0){
										final HashMap<String, String> skuMap = new HashMap<String, String>();

										for (int i=0;i<jsonArray.length();i++){
											JSONObject obj = (JSONObject) jsonArray.opt(i);
											SkuPriceDetails details = new SkuPriceDetails();
											String productId = obj.optString("third_product_id");
											String priceLevel = obj.optString("price_level");
											details.setProductId(productId);
											details.setPriceLevel(priceLevel);
											// If the backend lists a product id twice, the later
											// price level overwrites the earlier one; for example
											// "a":"1" then "a":"2" leaves "a" mapped to "2".
											skuMap.put(productId, priceLevel);
										}

										BillingHelper billingHelper = BillingHelper.getInstance(Constant.activity, false);
										billingHelper.startServiceConnection(new BillingHelper.onStartServiceConnectionListener() {

											@Override
											public void onStartConnectionFinished() {
												GoogleBillingPayHelper pay = new GoogleBillingPayHelper(Constant.activity, skuMap, isSubs, listener);
												pay.executeOnExecutor(Executors.newCachedThreadPool());
											}

											@Override
											public void onStartConnectionFailed() {
												listener.onFailed();
											}
										});
									} else {
										listener.onFailed();
									}
								} else {
									listener.onFailed();
								}
							}catch (Exception e){
								// Errors while parsing or connecting are written to the file log
								// under SDK_PURCHASE_LOG before the listener is told.
								SDKLog.writeTOFileLog(e, "SDK_PURCHASE_LOG");
								listener.onFailed();
							}
						}
					});
				}catch (Exception e){
					SDKLog.writeTOFileLog(e, "SDK_PURCHASE_LOG");
					listener.onFailed();
				}
			}
		}).start();
	}
}

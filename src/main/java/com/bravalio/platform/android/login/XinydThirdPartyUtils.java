/*
 * Connects the SDK to third-party account providers. It first gets a provider identity from a
 * native helper, a browser round trip or, on Google Play Games for PC, a WebSocket push. It then
 * sends that identity to the platform server to log in, to bind or unbind it, or to look up the
 * player tied to it, and it also handles email binding and subscription calls. Server calls run on
 * new threads and report through the caller's listener, turning exceptions into error -1 with the
 * unknown_error message. Static fields carry state between calls: mTpLoginListener waits for a
 * browser or WebSocket answer, and tpLoginParams/tpLoginType hold a provider login made by
 * getTpUserGameInfo so a later login, loginNew or bindNew of the same type can skip authenticating
 * again.
 */
package com.bravalio.platform.android.login;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydAFTracking;
import com.bravalio.platform.android.XinydAdjust;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydEncrypt;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.database.UserDBManager;
import com.bravalio.platform.android.facebook.FacebookHelper;
import com.bravalio.platform.android.google.utils.GoogleLoginHelperNew;
import com.bravalio.platform.android.google.utils.GooglePlayGamesHelperNew;
import com.bravalio.platform.android.libSupporter.XinydLibSupporter;
import com.bravalio.platform.android.line.LineLoginHelper;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.login.model.XinydUser;
import com.bravalio.platform.android.login.model.XinydUserSession;
import com.bravalio.platform.android.utils.XinydUtils;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import xyd.platform.android.epic.XinydEpic;

public class XinydThirdPartyUtils {

	/**
	 * Listener for a provider login whose answer comes back later. tpLoginInBrowser sets it, and
	 * it is set to null once onNewIntent, the WebSocket callback or a launch failure has answered
	 * it. A second tpLoginInBrowser made before any answer replaces it, so only the latest caller
	 * is answered.
	 */
	private static XinydInterface.onThirdPartyLoginListener mTpLoginListener;
	/**
	 * Provider login result stored by getTpUserGameInfo. login and loginNew reuse it when
	 * tpLoginType matches, tpUserLogin replaces it with an empty map, and bindNew hands it on and
	 * then resets it, so a stored login serves at most one login or bind.
	 */
	private static HashMap<String, String> tpLoginParams = new HashMap<String, String>();
	/**
	 * Provider code that the stored params belong to; it is compared against tpType before the
	 * stored params are reused.
	 */
	private static String tpLoginType = "";

	/**
	 * Fetches every provider bound to the current user and passes the server's bind_data array to
	 * onSuccessed as a JSON string, or an empty string when the array is missing. With no current
	 * user ID the listener fails at once on the caller's thread and no request is sent.
	 */
	public static void getCurrentUserBindInfo(
			final XinydInterface.onGetCurrentUserBindInfoListener listener) {
		if (TextUtils.isEmpty(Constant.currentUser.getUserID())) {
			if (listener != null) {
				listener.onFailed(-1, XinydUtils.getMessage("current_user_is_null"));
			}
			return;
		}

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> kvParams = new HashMap<String, String>();
					kvParams.put("uid",
							Constant.currentUser.getUserID());
					
					// "all" asks for every provider type in one request, while
					// isUserBindThirdParty sends one specific type.
					kvParams.put("tp_code", "all");
					XinydNetwork.makeRequest(kvParams,
							"apis/sdk/check_tp_user_bound", new XinydInterface.onRequestListener() {
								@Override
								public void onResult(int errorCode,
										String errorMsg, JSONObject data) {
									// The dialog is hidden before any branch runs, so it closes on
									// success, on failure and on exception.
									XinydUtils.hideLoadingDialog();
									try {
										// A body with a nonzero error_code counts as failure: its
										// code and error_msg replace the transport values, and
										// data is nulled so the else branch reports it. A body
										// without error_code defaults to 0 and is treated as
										// success.
										if (data != null && data.optInt("error_code", 0) != 0) {
											errorCode = data.optInt("error_code");
											errorMsg = data.optString("error_msg", errorMsg);
											data = null;
										}
										if (data != null) {
											JSONArray bindData = data.optJSONArray("bind_data");
											XinydUtils.logD("bind_data: " + bindData);
											if (listener != null) {
												listener.onSuccessed(
														bindData != null ?
														bindData.toString() : "");
											}

										} else {
											if (listener != null) {
												listener.onFailed(errorCode, errorMsg);
											}
										}
									} catch (Exception e) {
										XinydUtils.logE("getCurrentUserBindInfo: " +
												e.getMessage());
										if (listener != null) {
											listener.onFailed(-1,
													XinydUtils.getMessage("unknown_error"));
										}
									}
								}
							});
				} catch (Exception e) {
					XinydUtils.logE("getCurrentUserBindInfo: " + e.getMessage());
					if (listener != null) {
						listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * Asks the server whether a player is on the Discord server. An empty playerID falls back to
	 * Constant.currentPlayerID. Success passes the response's data object to onSuccess (null if
	 * that object is absent), and failure passes only the message.
	 */
	public static void checkDiscordUserInServer(String playerID, XinydInterface.onCheckDiscordUserInServerListener listener) {
		final String finalPlayerID = playerID.isEmpty() ? Constant.currentPlayerID : playerID;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<>();
				params.put("player_id", finalPlayerID);
				params.put("uid", Constant.currentUser.getUserID());
				XinydNetwork.makeRequest(params, "apis/sdk_new/account/check_discord_user_in_server",
						new XinydInterface.onRequestListener() {
							@Override
							public void onResult(int errorCode, String errorMsg, JSONObject data) {
								try {
									// Unlike the other calls here, the outcome is judged by the
									// transport errorCode argument and not by an error_code field
									// in the body.
									if (errorCode == 0) {
										JSONObject jsonData = data.optJSONObject("data");
										listener.onSuccess(jsonData);
									} else {
										listener.onFailed(errorMsg);
									}
								} catch (Exception e) {
									SDKLog.writeExceptionLog(e);
									listener.onFailed(e.getMessage());
								}
							}
						}
				);
			}
		});
		thread.start();
	}
	
	/**
	 * Same request as getCurrentUserBindInfo, but any non-null body counts as success even when it
	 * carries a nonzero error_code, and the loading dialog is not touched.
	 */
	private static void checkTpUserBound(
			final XinydInterface.onGetCurrentUserBindInfoListener listener) {

		if (TextUtils.isEmpty(Constant.currentUser.getUserID())) {
			if (listener != null) {
				listener.onFailed(-1, XinydUtils.getMessage("current_user_is_null"));
			}
			return;
		}

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> kvParams = new HashMap<String, String>();
					kvParams.put("uid",
							Constant.currentUser.getUserID());
					
					kvParams.put("tp_code", "all");
					XinydNetwork.makeRequest(kvParams,
							"apis/sdk/check_tp_user_bound", new XinydInterface.onRequestListener() {
								@Override
								public void onResult(int errorCode,
										String errorMsg, JSONObject data) {
									try {
										if (data != null) {
											JSONArray bindData = data.optJSONArray("bind_data");
											XinydUtils.logD("bind_data: " + bindData);
											if (listener != null) {
												listener.onSuccessed(
														bindData != null ?
														bindData.toString() : "");
											}

										} else {
											if (listener != null) {
												listener.onFailed(errorCode, errorMsg);
											}
										}
									} catch (Exception e) {
										XinydUtils.logE("checkTpUserBound: " +
												e.getMessage());
										if (listener != null) {
											listener.onFailed(-1,
													XinydUtils.getMessage("unknown_error"));
										}
									}
								}
							});
				} catch (Exception e) {
					XinydUtils.logE("checkTpUserBound: " + e.getMessage());
					if (listener != null) {
						listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * Logs in with provider tpType through apis/sdk/tp_login. If getTpUserGameInfo has stored a
	 * login for the same tpType, that map is sent directly and the provider UI is skipped.
	 * Otherwise the provider login runs first and its params are forwarded. A cancel is reported
	 * to the server through reportTPLoginError before the listener hears of it.
	 */
	public static void login(final String tpType,
			final XinydInterface.onXinydLoginListener listener) {

		// 已缓存第三方登录信息时直接使用
		if(tpLoginParams.size() == 0 || !tpLoginType.equals(tpType)){
			// Because of the listener type, this call resolves to the private two-argument
			// overload that does the provider dispatch; it is not a recursive call. A type
			// mismatch, such as a stored "fb" login when tpType is "google", also lands here.
			login(tpType, new XinydInterface.onThirdPartyLoginListener() {
				@Override
				public void onSuccessed(HashMap<String, String> params) {
					XinydUtils.logD("third party: " + tpType + ", login Success");
					tpUserLogin(tpType, params, "apis/sdk/tp_login", listener);
				}
				
				@Override
				public void onFailed(int errorCode, String errorMsg) {
					XinydUtils.logE("third party: " + tpType + ", login failed: " + errorMsg);
					if (listener != null) {
						listener.onFailed(errorCode, errorMsg);
					}
				}
				
				@Override
				public void onCanceled() {
					XinydUtils.logE("third party: " + tpType + ", login cancel");
					XinydNetwork.reportTPLoginError("third party: " + tpType + ", login cancel", "login_"+tpType);
					if (listener != null) {
						listener.onCanceled();
					}
				}
			});
		}else{
			tpUserLogin(tpType, tpLoginParams, "apis/sdk/tp_login", listener);
		}
		
	}
	
	/**
	 * Same flow as login, except that the server path is apis/sdk/tp_login_new and the failure log
	 * leaves out the provider's message.
	 */
	public static void loginNew(final String tpType,
			final XinydInterface.onXinydLoginListener listener) {

		// 已缓存第三方登录信息时直接使用
		if(tpLoginParams.size() == 0 || !tpLoginType.equals(tpType)){
			login(tpType, new XinydInterface.onThirdPartyLoginListener() {
				@Override
				public void onSuccessed(HashMap<String, String> params) {
					XinydUtils.logD("loginNew third party: " + tpType + ", login Success");
					tpUserLogin(tpType, params, "apis/sdk/tp_login_new", listener);
				}
				
				@Override
				public void onFailed(int errorCode, String errorMsg) {
					XinydUtils.logE("loginNew third party: " + tpType + ", login failed");
					if (listener != null) {
						listener.onFailed(errorCode, errorMsg);
					}
				}
				
				@Override
				public void onCanceled() {
					XinydUtils.logE("loginNew third party: " + tpType + ", login cancel");
					XinydNetwork.reportTPLoginError("third party: " + tpType + ", login cancel", "login_"+tpType);
					if (listener != null) {
						listener.onCanceled();
					}
				}
			});
		}else{
			tpUserLogin(tpType, tpLoginParams, "apis/sdk/tp_login_new", listener);
		}
		
	}
	
	/**
	 * Sends the login to the provider's own helper or to the browser flow. "fb" uses the browser
	 * when Constant.useFBWeb is 1, and "line" uses the native helper only when Constant.gameID is
	 * 115. Codes not listed go to XinydLibSupporter.handlerTpLoginEvent, which then owns the
	 * listener's outcome.
	 */
	private static void login(String tpType, XinydInterface.onThirdPartyLoginListener listener) {
		switch (tpType) {
		case "google":
			GoogleLoginHelperNew.login(listener);
			break;
		case "gpg":
			GooglePlayGamesHelperNew.login(listener);
			break;
		case "fb":
			if (Constant.useFBWeb == 1) {
				tpLoginInBrowser(tpType, listener);
			} else {
				FacebookHelper.login(listener);
			}
			break;
		case "vk":
		case "twitter":
		case "yandex":
			tpLoginInBrowser(tpType, listener);
			break;
		case "epic":
			XinydEpic.getInstance().epicLogin(listener);
			break;
		case "line":
			if (Constant.gameID == 115) {
				LineLoginHelper.login(listener);
			} else {
				tpLoginInBrowser(tpType, listener);
			}
			break;
		default:
			XinydLibSupporter.handlerTpLoginEvent(tpType, listener);
			break;
		}
	}

	/**
	 * Starts a login outside the app and parks the listener in mTpLoginListener. The answer
	 * arrives later through onNewIntent, when a URI carrying tp_code reaches the activity, or
	 * through the WebSocket callback. The listener has to be stored before the launch, because
	 * those later entry points can only find it there.
	 */
	public static void tpLoginInBrowser(String tpType, XinydInterface.onThirdPartyLoginListener listener) {
		mTpLoginListener = listener;

		// PC 版 Google Play Games 通过 WebSocket 接收登录结果
		if (XinydUtils.isGooglePlayGamesOnPC()) {
			tpLoginByWebSocket(tpType);
		} else {
			// Query values are joined without encoding, so the game, device and package values
			// must already be URL-safe.
			String uri = Constant.platformURL + "login/sdk_login?"
					+ "game_id=" + Constant.gameID
					+ "&tp_code=" + tpType
					+ "&device_id=" + Constant.deviceID
					+ "&sdk_version=" + "2.261104.1"
					+ "&package_name=" + Constant.packageName;

			XinydUtils.logD("url --> " + uri);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(uri));
			// If no activity can handle the VIEW intent, the listener fails right away and is
			// cleared, so a later intent cannot reach it a second time.
			try {
				Constant.activity.startActivity(intent);
			} catch (Exception e) {
				XinydUtils.logE("tpLoginInBrowser: " + e.getMessage());
				if (listener != null)
					listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
				mTpLoginListener = null;
			}
		}
	}
	
	/**
	 * Sends a provider identity to server path mid. On error_code 0 it builds a new XinydUser from
	 * uid, create time, create country, login_token and session_id, makes that user
	 * Constant.currentUser and saves it. The session it fills is the previous user's session,
	 * cleared before the request, so only the tokens returned non-empty end up set on it.
	 */
	private static void tpUserLogin(final String tpType, final HashMap<String, String> params, 
			final String mid, final XinydInterface.onXinydLoginListener listener) {

		// Keys missing from params give null. getParams leaves out empty values, so a provider
		// reply without an email leaves email null and the email field is skipped below.
		final String id = params.get("id");
		final String name = params.get("name");
		final String access_token = params.get("access_token");
		final String email = params.get("email");
		final String token_for_business = params.get("token_for_business");
		
		// Empties the stored provider login so it is reused at most once. tpLoginType stays as it
		// is, but the empty map alone makes login and loginNew authenticate again.
		tpLoginParams = new HashMap<String, String>();

		//登录之前先清空session信息
		Constant.currentUser.getUserSession().clearSession();
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject objData = new JSONObject();
					objData.put("name", name);
					if (!TextUtils.isEmpty(email))
						objData.put("email", email);
					if (!TextUtils.isEmpty(token_for_business))
						objData.put("token_for_business", token_for_business);
					
					HashMap<String, String> kvParams = new HashMap<String, String>();
					kvParams.put("tp_code", tpType);
					kvParams.put("tp_data", objData.toString());
					kvParams.put("tp_user_id", id);
					kvParams.put("access_token", access_token);
					// Only Facebook requests carry tp_app_id, here and in the bind and
					// player-lookup requests.
					if (tpType.equals("fb")) {
						kvParams.put("tp_app_id", Constant.fbAppID);
					}

					XinydNetwork.makeRequest(kvParams, mid, new XinydInterface.onRequestListener() {
						@Override
						public void onResult(int errorCode, String errorMsg, JSONObject data) {
							XinydUtils.hideLoadingDialog();
							try {
								// The outcome comes from the body's error_code, which defaults to
								// -1 when absent, so a body without it fails. A null body throws
								// here and ends in the catch with -1 and unknown_error.
								errorCode = data.optInt("error_code", -1);
								errorMsg = data.optString("error_msg", XinydUtils.getMessage("unknown_error"));
								if (errorCode == 0) {
									XinydUser user = new XinydUser();
									user.setUserID(data.optString("uid"));
									user.setUserCreateTime(data.optString("user_create_time"));
									user.setUserCreateCountryCode(
											data.optString("user_create_country_code", ""));
									// The last-login time is the device clock in whole seconds;
									// for example, 5400250 ms becomes "5400".
									user.setUserLastLogin(String.valueOf(System.currentTimeMillis() / 1000));
		
									XinydUserSession session = Constant.currentUser.getUserSession();
									String token = data.optString("login_token", "");
									String sid = data.optString("session_id", "");
									if (!TextUtils.isEmpty(token)) session.setTOKEN(token);
									if (!TextUtils.isEmpty(sid)) session.setSID(sid);
									user.setUserSession(session);
		
									// Only the nickname is kept as tp data on the user; the email
									// and business token are sent to the server but not stored.
									try{
										JSONObject tp_data = new JSONObject();
										tp_data.put("nickname", name);
										user.setUserTpData(tp_data.toString());
									}catch(Exception e){
										e.printStackTrace();
									}
									
									user.setUserTpID(id);
									user.setUserTpType(tpType);
		
									// The new user becomes current before the database write and
									// before the listener runs, so listener code already sees it
									// as Constant.currentUser.
									Constant.currentUser = user;
									UserDBManager.insertOrUpdateUser(Constant.activity, user);

									// Tracking runs only when the AppsFlyer class is present.
									// Otherwise Class.forName throws, and the catch skips tracking
									// without changing the login result. is_reg 1 sends a
									// registration event; any other value, including a missing
									// flag, sends the login events, and the Adjust event is sent
									// only in that branch.
									try{
										Class.forName("com.appsflyer.AppsFlyerLib");
										if (data.optInt("is_reg", -1) == 1) { // 注册
											XinydAFTracking.registerTracking(user);
										} else {
											XinydAFTracking.loginTracking(user);
											XinydAdjust.loginTracking(user);
										}
									}catch(Exception e){
										e.printStackTrace();
									}

									if (listener != null) {
										listener.onSuccessed(user);
									}
								} else {
									if (listener != null) {
										listener.onFailed(errorCode, errorMsg);
									}
								}
							} catch (Exception e) {
								XinydUtils.logE("tpUserLogin: " + e.getMessage());
								if (listener != null) {
									listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
								}
							}
						}
					});
				} catch (Exception e) {
					XinydUtils.logE("tpUserLogin exception: " + e.getMessage());
					if (listener != null) {
						listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * Always runs a fresh provider login and ignores any stored one, then binds the resulting
	 * identity to the current user through tpUserBind. A login failure passes an empty player-info
	 * string.
	 */
	public static void bind(String tpType, XinydInterface.onTpBindListener listener) {
		XinydUtils.logD("bind tpType: " + tpType);

		login(tpType, new XinydInterface.onThirdPartyLoginListener() {
			@Override
			public void onSuccessed(HashMap<String, String> params) {
				XinydUtils.logD("third party: " + tpType + ", login Success");
				
				tpUserBind(tpType, params, listener);
			}

			@Override
			public void onFailed(int errorCode, String errorMsg) {
				XinydUtils.logE("third party: " + tpType + ", login failed: " + errorMsg);
				if (listener != null) {
					listener.onFailed(errorCode, errorMsg, "");
				}
			}

			@Override
			public void onCanceled() {
				XinydUtils.logE("third party: " + tpType + ", login cancel");
				XinydNetwork.reportTPLoginError("bind third party: " + tpType + ", login cancel", "login_"+tpType);
				if (listener != null) {
					listener.onCanceled();
				}
			}
		});
	}
	
	/**
	 * Like bind, but it uses a stored login of the same type. The stored map goes to tpUserBind
	 * and then both cache fields are reset, so the next call authenticates again.
	 */
	public static void bindNew(String tpType, XinydInterface.onTpBindListener listener) {
		XinydUtils.logD("bind tpType: " + tpType);
		
		if(tpLoginParams.size() > 0 && tpLoginType.equals(tpType)){
			tpUserBind(tpType, tpLoginParams, listener);
			tpLoginParams = new HashMap<String, String>();
			tpLoginType = "";
		}else{
			login(tpType, new XinydInterface.onThirdPartyLoginListener() {
				@Override
				public void onSuccessed(HashMap<String, String> params) {
					XinydUtils.logD("third party: " + tpType + ", login Success");
					
					tpUserBind(tpType, params, listener);
				}
	
				@Override
				public void onFailed(int errorCode, String errorMsg) {
					XinydUtils.logE("third party: " + tpType + ", login failed");
					if (listener != null) {
						listener.onFailed(errorCode, errorMsg, "");
					}
				}
	
				@Override
				public void onCanceled() {
					XinydUtils.logE("third party: " + tpType + ", login cancel");
					XinydNetwork.reportTPLoginError("bind third party: " + tpType + ", login cancel", "login_"+tpType);
					if (listener != null) {
						listener.onCanceled();
					}
				}
			});
		}
		
	}
	
	/**
	 * Binds a provider identity to the current user in two server steps. isUserBindThirdParty
	 * first checks that the user has no binding of this type, and only its unBind callback sends
	 * apis/sdk/tp_user_bind. On error_code 0 the current user's tp nickname, ID and type are
	 * updated and saved. The listener then receives a JSON string of tp_user_id, tp_code and
	 * tp_nickname; on failure it gets the server's player_info.
	 */
	public static void tpUserBind(final String tpType, final HashMap<String, String> params,
									final XinydInterface.onTpBindListener listener) {
		XinydUtils.logE("tpUserBind tpType: " + tpType);

		final String id = params.get("id");
		final String name = params.get("name");
		final String access_token = params.get("access_token");
		final String token_for_business = params.get("token_for_business");
		final String email = params.get("email");
		
		// Without a logged-in user nothing is sent, and the listener fails on the caller's thread.
		if (TextUtils.isEmpty(Constant.currentUser.getUserID())) {
			if (listener != null) {
				listener.onFailed(-1, XinydUtils.getMessage("current_user_is_null"), "");
			}
			return;
		}
		//判断userid是否已经绑定了第三方
		isUserBindThirdParty(tpType, id, new onIsUserBindThirdPartyListener() {

			@Override
			public void unBind() {

				// 绑定
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject objData = new JSONObject();
							objData.put("name", name);
							if (!TextUtils.isEmpty(token_for_business))
								objData.put("token_for_business", token_for_business);
							if (!TextUtils.isEmpty(email))
								objData.put("email", email);
							
							// bindInfo echoes the local values, not anything from the response,
							// and is built before the request so the success callback can return
							// it.
							JSONObject bindInfo = new JSONObject();
							bindInfo.put("tp_user_id", id);
							bindInfo.put("tp_code", tpType);
							bindInfo.put("tp_nickname", name);
							
							HashMap<String, String> kvParams = new HashMap<String, String>();
							kvParams.put("uid", Constant.currentUser.getUserID());
							kvParams.put("tp_code", tpType);
							kvParams.put("access_token", access_token);
							kvParams.put("tp_data", objData.toString());
							kvParams.put("tp_user_id", id);
							if (tpType.equals("fb")) {
								kvParams.put("tp_app_id", Constant.fbAppID);
							}

							XinydNetwork.makeRequest(kvParams, "apis/sdk/tp_user_bind", new XinydInterface.onRequestListener() {
								@Override
								public void onResult(int errorCode, String errorMsg,
													 JSONObject data) {
									XinydUtils.hideLoadingDialog();
									try {
										errorCode = data.optInt("error_code", -1);
										errorMsg = data.optString("error_msg", XinydUtils.getMessage("unknown_error"));
										if (errorCode == 0) {

											try{
												JSONObject tp_data = new JSONObject();
												tp_data.put("nickname", name);
												Constant.currentUser.setUserTpData(tp_data.toString());
											}catch(Exception e){
												e.printStackTrace();
											}

											// The user is saved only after the server confirms the
											// bind, so the stored tp fields change only on
											// success.
											Constant.currentUser.setUserTpID(id);
											Constant.currentUser.setUserTpType(tpType);
											UserDBManager.insertOrUpdateUser(Constant.activity, Constant.currentUser);

											if (listener != null) {
												listener.onSuccessed(bindInfo.toString());
											}
										} else {
											String playerInfo = data.optString("player_info", "");
											if (listener != null) {
												listener.onFailed(errorCode, errorMsg, playerInfo);
											}
										}
									} catch (Exception e) {
										XinydUtils.logE("tpUserBind: " + e.getMessage());
										if (listener != null) {
											listener.onFailed(-1,
													XinydUtils.getMessage("unknown_error"), "");
										}
									}
								}
							});
						} catch (Exception e) {
							XinydUtils.logE("tpUserBind: " + e.getMessage());
							if (listener != null) {
								listener.onFailed(-1,
										XinydUtils.getMessage("unknown_error"), "");
							}
						}
					}
				});
				thread.start();
			}

			@Override
			public void isBind(String errorMsg) {
				if (listener != null) {
					listener.onFailed(-1, errorMsg, "");
				}
			}
		});

	}
	
	/**
	 * Asks check_tp_user_bound about one provider type and splits the answer in two. A body whose
	 * error_code is 0 or absent calls unBind, meaning the type is free to bind. Anything else,
	 * including a null body, calls isBind with the server's error_msg or else the transport
	 * message.
	 */
	private static void isUserBindThirdParty(final String tpType, final String tpUserID,
			final onIsUserBindThirdPartyListener listener) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> kvParams = new HashMap<String, String>();
					kvParams.put("uid",
							Constant.currentUser.getUserID());
					
					kvParams.put("tp_code", tpType);
					XinydNetwork.makeRequest(kvParams,
							"apis/sdk/check_tp_user_bound", new XinydInterface.onRequestListener() {
								@Override
								public void onResult(int errorCode,
										String errorMsg, JSONObject data) {

									try {
										// For example, {"error_code":0} and {} both lead to
										// unBind, while {"error_code":5,"error_msg":"m"} leads to
										// isBind("m").
										if (data != null && data.optInt("error_code", 0) == 0) {
											if(listener != null){
												listener.unBind();
											}
										} else {
											if (listener != null) {
												listener.isBind(data != null ? data.optString("error_msg", errorMsg) : errorMsg);
											}
										}
									} catch (Exception e) {
										XinydUtils.logE("isUserBindThirdParty: " +
												e.getMessage());
										if (listener != null) {
											listener.isBind(XinydUtils.getMessage("unknown_error"));
										}
									}
								}
							});
				} catch (Exception e) {
					XinydUtils.logE("isUserBindThirdParty: " + e.getMessage());
					if (listener != null) {
						listener.isBind(XinydUtils.getMessage("unknown_error"));
					}
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Two-way result of the bind pre-check: unBind lets tpUserBind go on to the bind request, and
	 * isBind carries the reason it stopped.
	 */
	private interface onIsUserBindThirdPartyListener {
		void unBind();
		void isBind(String errorMsg);
	}

	/**
	 * Removes the tpType binding for an explicit uid, which need not be the current user. Unlike
	 * unbind, it does not check for a current user and does not hide the loading dialog. Neither
	 * method changes local user data.
	 */
	public static void unbindNew(final String tpType, final String uid, final XinydInterface.onTpUnBindListener listener) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					HashMap<String, String> kvParams = new HashMap<String, String>();
					kvParams.put("uid", uid);

					kvParams.put("tp_code", tpType);
					XinydNetwork.makeRequest(kvParams, "apis/sdk/tp_user_unbind",
							new XinydInterface.onRequestListener() {
						@Override
						public void onResult(int errorCode, String errorMsg, JSONObject data) {
							try {
								// error_code defaults to -1, so a body without it reports failure;
								// a null body throws and ends in the catch.
								errorCode = data.optInt("error_code", -1);
								errorMsg = data.optString("error_msg", XinydUtils.getMessage("unknown_error"));
								if (errorCode == 0) {
									if (listener != null) {
										listener.onSuccessed();
									}
								} else {
									if (listener != null) {
										listener.onFailed(errorCode, errorMsg);
									}
								}
							} catch (Exception e) {
								XinydUtils.logE("unbind: " + e.getMessage());
								if (listener != null) {
									listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
								}
							}
						}
					});
				} catch (Exception e){
					XinydUtils.logE("unbind: " + e.getMessage());
					if (listener != null) {
						listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
					}
				}
			}
		});
		thread.start();
	}

	//解绑
	public static void unbind(final String tpType, final XinydInterface.onTpUnBindListener listener) {
		// Unbinds tpType from the current user on the server. The tp fields of
		// Constant.currentUser and of the stored user are not changed here, even on success.
		if (TextUtils.isEmpty(Constant.currentUser.getUserID())) {
			if (listener != null) {
				listener.onFailed(-1, XinydUtils.getMessage("current_user_is_null"));
			}
			return;
		}

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					HashMap<String, String> kvParams = new HashMap<String, String>();
					kvParams.put("uid", Constant.currentUser.getUserID());

					kvParams.put("tp_code", tpType);
					XinydNetwork.makeRequest(kvParams, "apis/sdk/tp_user_unbind",
							new XinydInterface.onRequestListener() {
						@Override
						public void onResult(int errorCode, String errorMsg, JSONObject data) {
							XinydUtils.logE("tp_user_unbind result: " + (data != null ? data.toString() : errorMsg));
							XinydUtils.hideLoadingDialog();
							try {
								errorCode = data.optInt("error_code", -1);
								errorMsg = data.optString("error_msg", XinydUtils.getMessage("unknown_error"));
								if (errorCode == 0) {
									if (listener != null) {
										listener.onSuccessed();
									}
								} else {
									if (listener != null) {
										listener.onFailed(errorCode, errorMsg);
									}
								}
							} catch (Exception e) {
								XinydUtils.logE("unbind: " + e.getMessage());
								if (listener != null) {
									listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
								}
							}
						}
					});
				} catch (Exception e){
					XinydUtils.logE("unbind: " + e.getMessage());
					if (listener != null) {
						listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
					}
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Runs a provider login and stores its result in tpLoginParams and tpLoginType for a later
	 * login, loginNew or bindNew of the same type. It then looks up the game player tied to the
	 * provider ID. A cancel here is not reported to the server, unlike in the login and bind
	 * paths.
	 */
	public static void getTpUserGameInfo(final String tpType, final String serverID, final XinydInterface.onGetTpUserGameInfoListener listener) {
		
		// 尝试登录
		login(tpType, new XinydInterface.onThirdPartyLoginListener() {
			@Override
			public void onSuccessed(HashMap<String, String> params) {
				XinydUtils.logE("third party: " + tpType + ", login Success");
				// 缓存第三方登录信息，供之后登录或绑定直接使用
				tpLoginParams = new HashMap<String, String>();
				// The cache keeps the provider's own map object and not a copy.
				tpLoginParams = params;
				tpLoginType = tpType;
				
				String tp_user_id = params.get("id");
				getTpUserGameInfo(tpType, serverID, tp_user_id, listener);
			}
			
			@Override
			public void onFailed(int errorCode, String errorMsg) {
				XinydUtils.logE("third party: " + tpType + ", login failed");
				if (listener != null) {
					listener.onFailed(errorCode, errorMsg, "");
				}
			}

			@Override
			public void onCanceled() {
				XinydUtils.logE("third party: " + tpType + ", login cancel");
				if (listener != null) {
					listener.onCanceled();
				}
			}
		});
	}
	
	/**
	 * Looks up which player belongs to tpUserID, on serverID when one is given. Name, business
	 * token and access token come from the stored tpLoginParams and not from arguments. Called
	 * directly without a stored login, the name is left out of tp_data, since org.json drops a
	 * null value, and no access_token is sent.
	 */
	public static void getTpUserGameInfo(final String tpType, final String serverID, 
			final String tpUserID, final XinydInterface.onGetTpUserGameInfoListener listener) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> kvParams = new HashMap<String, String>();
					kvParams.put("tp_code", tpType);
					if (!TextUtils.isEmpty(serverID)) {
						kvParams.put("server_id", serverID);
					}
					kvParams.put("tp_user_id", tpUserID);
					if (tpType.equals("fb")) {
						kvParams.put("tp_app_id", Constant.fbAppID);
					}

					String name = tpLoginParams.get("name");
					String tokenForBusiness = tpLoginParams.get("token_for_business");
					String access_token = tpLoginParams.get("access_token");
					if (!TextUtils.isEmpty(access_token)) {
						kvParams.put("access_token", access_token);
					}
					JSONObject objData = new JSONObject();
					objData.put("name", name);
					objData.put("email", ""); // 未绑定邮箱时传空字符串
					if (!TextUtils.isEmpty(tokenForBusiness)) {
						objData.put("token_for_business", tokenForBusiness);
					}
					kvParams.put("tp_data", objData.toString());

					XinydNetwork.makeRequest(kvParams, "apis/sdk/get_player_info_by_tp_user_id", 
							new XinydInterface.onRequestListener() {
						@Override
						public void onResult(int errorCode, String errorMsg, JSONObject data) {
							XinydUtils.logE("get_player_info_by_tp_user_id result: " + (data != null ? data.toString() : errorMsg));
							XinydUtils.hideLoadingDialog();
							try {
								// player_info is read before the branch, so a failure can still
								// hand the caller the server's player data, or an empty string.
								errorCode = data.optInt("error_code", -1);
								errorMsg = data.optString("error_msg", XinydUtils.getMessage("unknown_error"));
								String playerInfo = data.optString("player_info", "");
								if (errorCode == 0) {
									if (listener != null) {
										listener.onSuccessed(playerInfo);
									}
								} else {
									if (listener != null) {
										listener.onFailed(errorCode, errorMsg, playerInfo);
									}
								}
							} catch (Exception e) {
								XinydUtils.logE("getTpUserGameInfo: " + e.getMessage());
								if (listener != null) {
									listener.onFailed(-1, XinydUtils.getMessage("unknown_error"), "");
								}
							}
						}
					});
				} catch (Exception e) {
					XinydUtils.logE("getTpUserGameInfo: " + e.getMessage());
					if (listener != null) {
						listener.onFailed(-1, XinydUtils.getMessage("unknown_error"), "");
					}
				}
			}
		});
		thread.start();
	}

	// 绑定邮箱
	public static void bindEmail(final String email, final String isACubscription, 
			final String isRebound, final String serverID, final String customRole, 
			final String extraInfo, final XinydInterface.onTpBindListener listener) {
		// Binds an email as tp_code "mail" for the current user. The subscription flag and the
		// optional player, server and extra values go into tp_data, and is_rebound is sent as a
		// plain parameter. On success the listener gets JSON of the local values, with is_rebound
		// and subscribed as passed in; the current user is not updated locally.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject bindInfo = new JSONObject();
					bindInfo.put("tp_user_id", email);
					bindInfo.put("tp_code", "mail");
					bindInfo.put("tp_nickname", email);
					bindInfo.put("is_rebound", isRebound);
					bindInfo.put("subscribed", isACubscription);
					
					HashMap<String, String> kvParams = new HashMap<String, String>();
					kvParams.put("uid", Constant.currentUser.getUserID());
					kvParams.put("tp_code", "mail");
					kvParams.put("tp_user_id", email);
					kvParams.put("is_rebound", isRebound);
					JSONObject objData = new JSONObject();
					objData.put("subscribed", isACubscription);
					if (!TextUtils.isEmpty(customRole)) {
						objData.put("player_id", customRole);
					}
					if (!TextUtils.isEmpty(serverID)) {
						objData.put("server_id", serverID);
					}
					if (!TextUtils.isEmpty(extraInfo)) {
						objData.put("extra", extraInfo);
					}
					kvParams.put("tp_data", objData.toString());

					XinydNetwork.makeRequest(kvParams, "apis/sdk/tp_user_bind", new XinydInterface.onRequestListener() {
						@Override
						public void onResult(int errorCode, String errorMsg, JSONObject data) {
							XinydUtils.logE("tp_user_bind result: " + (data != null ? data.toString() : errorMsg));
							try {
								errorCode = data.optInt("error_code", -1);
								errorMsg = data.optString("error_msg", 
										XinydUtils.getMessage("unknown_error"));
								if (errorCode == 0) {
									if (listener != null) {
										listener.onSuccessed(bindInfo.toString());
									}
								} else {
									String playerInfo = data.optString("player_info", "");
									if (listener != null) {
										listener.onFailed(errorCode, errorMsg, playerInfo);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								if (listener != null) {
									listener.onFailed(-1, XinydUtils.getMessage("unknown_error"), "");
								}
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailed(-1, XinydUtils.getMessage("unknown_error"), "");
					}
				}
			}
		});
		thread.start();
	}
	
	// 更新邮箱邮件订阅信息
	public static void updateEmailSubscription(final String email, final String isACubscription, 
			final XinydInterface.onUpdateTpDataListener listener) {
		// Changes only the subscription flag in the mail binding's tp_data through update_tp_data;
		// the current user ID and the email pick which binding is updated.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> kvParams = new HashMap<String, String>();
					kvParams.put("uid", Constant.currentUser.getUserID());
					kvParams.put("tp_code", "mail");
					kvParams.put("tp_user_id", email);
					JSONObject objData = new JSONObject();
					objData.put("subscribed", isACubscription);
					kvParams.put("tp_data", objData.toString());

					XinydNetwork.makeRequest(kvParams, "apis/sdk/update_tp_data", 
							new XinydInterface.onRequestListener() {
						@Override
						public void onResult(int errorCode, String errorMsg, JSONObject data) {
							XinydUtils.logE("update_tp_data result: " + (data != null ? data.toString() : errorMsg));
							try {
								errorCode = data.optInt("error_code", -1);
								errorMsg = data.optString("error_msg", 
										XinydUtils.getMessage("unknown_error"));
								if (errorCode == 0) {
									if (listener != null) {
										listener.onSuccessed();
									}
								} else {
									if (listener != null) {
										listener.onFailed(errorCode, errorMsg);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								if (listener != null) {
									listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
								}
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * Forwards each activity result to the Facebook helper and then to the LINE helper, without
	 * filtering by request code.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// facebook
		FacebookHelper.onActivityResult(requestCode, resultCode, data);
		// line
		LineLoginHelper.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Finishes a browser login. Only a URI whose query has a non-empty tp_code is treated as a
	 * provider answer; other URIs are ignored and leave the listener waiting. A missing id or name
	 * counts as a cancel; otherwise id, name, access_token and email go through getParams to the
	 * waiting listener, which is then cleared.
	 */
	public static void onNewIntent(Intent intent) {
		if (intent == null)
			return;
		Uri uri = intent.getData();
		if(uri != null) {
			// 日志中不记录查询参数（含 access_token）
			Uri logUri = uri.buildUpon().clearQuery().build();
			SDKLog.writeTOFile("uri -> " + logUri.toString(), "thirdParty onNewIntent", SDKLog.Level.INFO);
			String dataTpCode = uri.getQueryParameter("tp_code");
			if(!TextUtils.isEmpty(dataTpCode)) {
				XinydUtils.logE("get third party login information from browser");
				XinydUtils.logE("intent data:" + logUri);

				// getQueryParameter returns decoded values, so name needs no further decoding
				// here, unlike the WebSocket path.
				String id = intent.getData().getQueryParameter("id");
				String name = intent.getData().getQueryParameter("name");
				String email = intent.getData().getQueryParameter("email");
				String access_token = intent.getData().getQueryParameter("access_token");

				// For example, a reply with id=123 but no name is reported as onCanceled, not as a
				// failure.
				if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name)) {
					if (mTpLoginListener != null)
						mTpLoginListener.onCanceled();
				}else {
					HashMap<String, String> params = getParams(id, name, access_token, email);
					if (mTpLoginListener != null)
						mTpLoginListener.onSuccessed(params);
				}

				mTpLoginListener = null;
			}
			
		}

	}

	/**
	 * Builds the provider-login map used by tpUserLogin and tpUserBind, adding only non-empty
	 * values. An absent or empty value leaves its key out, so a later get returns null and not an
	 * empty string.
	 */
	public static HashMap<String, String> getParams(String id, String name, 
			String access_token, String email) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(id)) {
			params.put("id", id);
		}
		if (!TextUtils.isEmpty(name)) {
			params.put("name", name);
		}
		if (!TextUtils.isEmpty(access_token)) {
			params.put("access_token", access_token);
		}
		if (!TextUtils.isEmpty(email)) {
			params.put("email", email);
		}
		return params;
	}
	
	/**
	 * Binds an email to a player by player ID through bind_user_email, apart from the tp binding
	 * flow. Success passes the server message. Code 801 passes the message and
	 * data.unban_timestamp to onTriggerLimit, with 0 used when data or the field is missing.
	 */
	public static void bindUserEmail(final String playerID, final String email, final XinydInterface.onBindEmailListener listener) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> kvParams = new HashMap<String, String>();
					kvParams.put("email", email);
					kvParams.put("player_id", playerID);
					XinydNetwork.makeRequest(kvParams, "apis/sdk/bind_user_email", new XinydInterface.onRequestListener() {
						@Override
						public void onResult(int errorCode, String errorMsg, JSONObject data) {
							XinydUtils.logE("bind_user_email result: " + (data != null ? data.toString() : errorMsg));
							try {
								errorCode = data.optInt("error_code", -1);
								errorMsg = data.optString("error_msg", XinydUtils.getMessage("unknown_error"));
								if (errorCode == 0 ) {
									listener.onSuccessed(errorMsg);
								} else if(errorCode == 801){
									JSONObject triggerData = data.optJSONObject("data");
									long time = (triggerData != null) ? triggerData.optLong("unban_timestamp", 0) : 0;
									listener.onTriggerLimit(errorMsg, time);
								} else {
									listener.onFailed(errorCode, errorMsg);
								}
							} catch (Exception e) {
								e.printStackTrace();
								if (listener != null) {
									listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
								}
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
					}
				}
			}
		});
		thread.start();
	}
	/**
	 * Removes a player's email by player ID. On success the listener gets the body's error_msg,
	 * which falls back to the unknown_error message when the body has none.
	 */
	public static void unbindUserEmail(final String playerID, final XinydInterface.onUnbindEmailListener listener) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> kvParams = new HashMap<String, String>();
					kvParams.put("player_id", playerID);
					XinydNetwork.makeRequest(kvParams, "apis/sdk/unbind_user_email", new XinydInterface.onRequestListener() {
						@Override
						public void onResult(int errorCode, String errorMsg, JSONObject data) {
							XinydUtils.logE("unbind_user_email result: " + (data != null ? data.toString() : errorMsg));
							try {
								errorCode = data.optInt("error_code", -1);
								errorMsg = data.optString("error_msg", XinydUtils.getMessage("unknown_error"));
								if (errorCode == 0) {
									listener.onSuccessed(errorMsg);
								} else {
									listener.onFailed(errorCode, errorMsg);
								}
							} catch (Exception e) {
								XinydUtils.logE("unbindUserEmail: " + e.getMessage());
								if (listener != null) {
									listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
								}
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
	/**
	 * Looks up a player's bound email. error_code 0 with a data object calls onBound with email
	 * (empty if absent) and is_check (0 if absent). error_code 0 without data calls onFailed with
	 * code 0. Code 801 calls onTriggerLimit with data.unban_timestamp, or 0 when it is missing.
	 */
	public static void queryUserEmail(final String playerID, final XinydInterface.onQueryEmailListener listener) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> kvParams = new HashMap<String, String>();
					kvParams.put("player_id", playerID);
					XinydNetwork.makeRequest(kvParams, "apis/sdk/query_user_email", new XinydInterface.onRequestListener() {
						@Override
						public void onResult(int errorCode, String errorMsg, JSONObject data) {
							XinydUtils.logE("query_user_email result: " + (data != null ? data.toString() : errorMsg));
							try {
								errorCode = data.optInt("error_code", -1);
								errorMsg = data.optString("error_msg", XinydUtils.getMessage("unknown_error"));
								JSONObject jsonData = data.optJSONObject("data");
								if (errorCode == 0) {
									if(jsonData != null) {
										String email = jsonData.optString("email", "");
										int isCheck = jsonData.optInt("is_check", 0);
										listener.onBound(email,isCheck);
									} else {
										listener.onFailed(errorCode, errorMsg);
									}
								} else if(errorCode == 801){
									long time = (jsonData != null) ? jsonData.optLong("unban_timestamp", 0) : 0;
									listener.onTriggerLimit(errorMsg, time);
								} else {
									listener.onFailed(errorCode, errorMsg);
								}
							} catch (Exception e) {
								e.printStackTrace();
								if (listener != null) {
									listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
								}
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
					}
				}
			}
		});
		thread.start();
	}
	/**
	 * Receives the result string that YottaWSUtils.open hands back in openWebSocket.
	 */
	public interface Callback {
		void run(String result);
	}
	/**
	 * Browser login for Google Play Games on PC. It opens a WebSocket that will deliver the
	 * provider result, then opens the login page with need_ws=1 and the current session ID. If the
	 * WebSocket client class is missing, Class.forName throws ClassNotFoundException, and the
	 * pending listener fails and is cleared.
	 */
	private static void tpLoginByWebSocket(String tpCode) {
		try {
			Class.forName("org.java_websocket.client.WebSocketClient");
			String deviceID = Constant.deviceID;
			String login_param = Constant.currentUser.getUserSession().getSID();
			String url2 = Constant.platformURL + "login/sdk_login?"
					+ "game_id=" + Constant.gameID
					+ "&tp_code=" + tpCode
					+ "&device_id=" + deviceID
					+ "&sdk_version=" + "2.261104.1"
					+ "&os_type=" + "android"
					+ "&sid=" + login_param
					+ "&lang=" + Constant.language
					+ "&need_ws=" + "1";
			// 日志中不记录含 sid 的查询参数
			XinydUtils.logD("web request url: " + Uri.parse(url2).buildUpon().clearQuery().build());
			// The WebSocket URL is signed. rtime is the time string from XinydNetwork, rkey is
			// derived from it, and sign is the MD5 of device_id, game_id, rkey, rtime and tp_code
			// joined as a query string in alphabetical key order. The URL carries the same values,
			// with only rkey encoded.
			String strTime = XinydNetwork.getmicTime();
			String strRkey = XinydEncrypt.getHttpRKey(strTime);
			String strSign = XinydUtils.md5("device_id="+deviceID+"&game_id="+ Constant.gameID+"&rkey="+strRkey + "&rtime="+strTime+"&tp_code="+tpCode);

			String wsUrl = "wss://ws.gamesvc.example/master-api/home/tp-authentication-res?"
					+ "device_id=" + deviceID
					+ "&game_id=" + Constant.gameID
					+ "&rkey=" + Uri.encode(strRkey)
					+ "&rtime=" + strTime
					+ "&tp_code="+tpCode
					+ "&sign="+strSign;
			// 日志中不记录含 rkey 的查询参数
			XinydUtils.logD("ws request url: " + Uri.parse(wsUrl).buildUpon().clearQuery().build());
			// The socket is opened before the browser, so the receiving side exists before the
			// user can finish logging in.
			openWebSocket(wsUrl);
			XinydUtils.openBrowser(url2);
		} catch (ClassNotFoundException e) {
			XinydUtils.logE("tpLoginByWebSocket but no websocket sdk.");
			if (mTpLoginListener != null)
				mTpLoginListener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
			mTpLoginListener = null;
		} catch (Exception e) {
			SDKLog.writeExceptionLog(e);
			if (mTpLoginListener != null)
				mTpLoginListener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
			mTpLoginListener = null;
		}

	}

	/**
	 * Parses the JSON that YottaWSUtils returns, using the same rules onNewIntent applies to the
	 * URI: a missing id or name is a cancel. Otherwise a params map goes to the pending listener,
	 * which is then cleared.
	 */
	public static void openWebSocket(String url) {
		try {
			new YottaWSUtils(url).open(new Callback() {
				@Override
				public void run(String result) {
					try {
						JSONObject obj = new JSONObject(result);
						String id = obj.optString("id");
						String name = obj.optString("name");
						String access_token = obj.optString("access_token");
						String email = obj.optString("email");
						if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name)) {
							if (mTpLoginListener != null)
								mTpLoginListener.onCanceled();
						} else {
							// Only name is URL-decoded here, because the socket delivers raw JSON
							// and not a parsed URI; id, token and email are used as received.
							HashMap<String, String> params = getParams(id, URLDecoder.decode(name),
									access_token, email);
							if (mTpLoginListener != null)
								mTpLoginListener.onSuccessed(params);
						}

						mTpLoginListener = null;
					} catch (Exception e) {
						// A result that fails to parse is only logged, and mTpLoginListener is not
						// cleared in this case.
						SDKLog.writeExceptionLog(e);

					}
				}
			});
		} catch (Exception e) {
			XinydUtils.logE(e);
		}
	}

}

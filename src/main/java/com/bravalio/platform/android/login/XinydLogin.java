/*
 * Runs the SDK's account flows against the backend: anonymous, email, saved-account and auto
 * login, plus registration, anonymous upgrade, password reset, real-name binding and opening pages
 * with a login token. Most operations check their input on the calling thread, then start a new
 * Thread that fills a params map and calls XinydNetwork.makeRequest with an endpoint path. The
 * onResult callback builds or updates a XinydUser, carries over the session held by the previous
 * Constant.currentUser, replaces Constant.currentUser, saves it through UserDBManager and reports
 * to the listener. login() waits for XinydConfig's game package info and the privacy dialog before
 * loginByMode picks a flow from Constant.mode.
 */
package com.bravalio.platform.android.login;

import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydAFTracking;
import com.bravalio.platform.android.XinydAdjust;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydConfig;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.database.UserDBManager;
import com.bravalio.platform.android.google.utils.GooglePlayGamesHelperNew;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.login.model.XinydUser;
import com.bravalio.platform.android.login.model.XinydUserSession;
import com.bravalio.platform.android.privacy.PrivacyPolicyDialog;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 小游达登录信息
 */
public class XinydLogin {
	
	/**
	 * 匿名登录
	 */
	public static void anonyLogin(final XinydInterface.onXinydLoginListener listener){

		// anonyLogin returns before any network work is done, so its outcome arrives only through
		// the listener, never as a return value or thrown exception.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					// The same tp_code value is sent again by savedAccountLogin when a stored
					// user's type is "anonymous".
					params.put("tp_code", "anonymous");
					XinydNetwork.makeRequest(params, "apis/sdk/anony", new XinydInterface.onRequestListener() {
						
						@Override
						public void onResult(int errorCode, String errorMsg, JSONObject resultJson) {
							try {
								if (errorCode == 0) {
									// 设置信息到 XinydUser
									XinydUser user = new XinydUser();
									// getString throws when "uid" is absent, so a reply without it
									// falls into the catch below and reports unknown_error; the
									// other fields use opt* and fall back to empty strings.
									user.setUserID(resultJson.getString("uid"));
									user.setUserCreateTime(resultJson.optString("user_create_time"));
									user.setUserCreateCountryCode(resultJson.optString("user_create_country_code", ""));
									// The last-login stamp is whole seconds since the epoch, e.g.
									// 1700000000123 ms becomes "1700000000".
									user.setUserLastLogin(String.valueOf((System.currentTimeMillis() / 1000)));
									String tpCode = resultJson.optString("tp_code");
									// A missing is_anonymous defaults to -1, so the user is typed
									// "email" unless the server sends a positive is_anonymous with
									// a non-email tp_code. Example: tp_code "anonymous" with
									// is_anonymous 1 stays "anonymous", but with is_anonymous 0 it
									// becomes "email".
									if (tpCode.equals("email") || resultJson.optInt("is_anonymous", -1) <= 0) {
										user.setUserTpType("email");
									}else {
										user.setUserTpType(tpCode);
									}
									JSONObject tpDataJSON = new JSONObject();
									// The fallback nickname here is "empty name", while autoLogin
									// falls back to an empty string.
									tpDataJSON.put("nickname", resultJson.optString("nickname", "empty name"));
									user.setUserTpData(tpDataJSON.toString());
									// The session is read from the previous Constant.currentUser
									// before it is replaced; if currentUser is null this throws,
									// and the catch below reports unknown_error.
									user.setUserSession(Constant.currentUser.getUserSession());

									// Replaced before the database write and the listener call, so
									// both see the new user.
									Constant.currentUser = user;

									try {
										// Class.forName throws ClassNotFoundException when the
										// AppsFlyer library is not on the classpath; the catch
										// keeps login going without the tracking calls.
										Class<?> forName = Class.forName("com.appsflyer.AppsFlyerLib");
										if (forName != null) {
											// 登录事件
											XinydAFTracking.loginTracking(user);
											XinydAdjust.loginTracking(user);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

									// Saving here is what lets autoLogin and loginByDatabase later
									// find this account as a stored user.
									UserDBManager.insertOrUpdateUser(Constant.activity, Constant.currentUser);

									if (listener != null) {
										listener.onSuccessed(user);
									}
								}else {
									// When a reply body exists, its error_msg and error_code
									// override the transport values; otherwise the code reported
									// is -1 with the transport message, e.g. a failure with a null
									// body yields onFailed(-1, errorMsg).
									String _errorMsg = errorMsg;
									int _errorCode = -1;
									if (resultJson != null) {
										_errorMsg = resultJson.optString("error_msg", errorMsg);
										_errorCode = resultJson.optInt("error_code", -1);
									}

									XinydToastUtil.showMessage(Constant.activity, _errorMsg);

									if (listener != null) {
										listener.onFailed(_errorCode, _errorMsg);
									}
								}
							} catch (Exception e) {
								// This catch also covers exceptions thrown by
								// listener.onSuccessed, so a listener that throws on success then
								// also receives onFailed.
								XinydUtils.logD("anonyLogin: "+e.getMessage());
								if (listener != null) {
									listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
								}
							}
						}
					});		
				} catch (Exception e) {
					// Covers failures while building the request or thrown directly out of
					// makeRequest.
					XinydUtils.logD("anonyLogin: "+e.getMessage());
					if (listener != null) {
						listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
					}
				}	
			}
		}).start();	
	}
	
	/**
	 * 传统登录
	 */
	public static void emailLogin(final String account, final String password, final XinydInterface.onXinydLoginListener listener){

		// The checks run on the caller's thread in order (empty account, empty password, account
		// pattern); the first one that fails shows a toast, reports -1 with that message and skips
		// the network entirely.
		if (TextUtils.isEmpty(account)) {
			XinydToastUtil.showMessage(Constant.activity, XinydUtils.getMessage("login_account_not_empty"));
			if (listener != null) {
				listener.onFailed(-1, XinydUtils.getMessage("login_account_not_empty"));
			}
			return;
		}
		if (TextUtils.isEmpty(password)) {
			XinydToastUtil.showMessage(Constant.activity, XinydUtils.getMessage("login_pw_not_empty"));
			if (listener != null) {
				listener.onFailed(-1, XinydUtils.getMessage("login_pw_not_empty"));
			}
			return;
		}
		Pattern patternPw = Pattern.compile("[A-Za-z0-9]+[A-Za-z0-9-._@]*[A-Za-z0-9]");
		Matcher matcherPw = patternPw.matcher(account);
		if (!matcherPw.matches()) {
			XinydToastUtil.showMessage(Constant.activity, XinydUtils.getMessage("login_account_invalid"));
			if (listener != null) {
				listener.onFailed(-1, XinydUtils.getMessage("login_account_invalid"));
			}
			return;
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					// The account is sent as login_email whether or not it looks like an address.
					params.put("login_email", account);
					params.put("password", password);
					XinydNetwork.makeRequest(params, "apis/sdk/login", new XinydInterface.onRequestListener() {
						
						@Override
						public void onResult(int errorCode, String errorMsg, JSONObject resultJson) {
							try {
								if (errorCode == 0) {
									// 设置信息到 XinydUser
									XinydUser user = new XinydUser();
									user.setUserID(resultJson.getString("uid"));
									user.setUserCreateTime(resultJson.optString("user_create_time"));
									user.setUserCreateCountryCode(resultJson.optString("user_create_country_code", ""));
									user.setUserLastLogin(String.valueOf((System.currentTimeMillis() / 1000)));
									user.setUserTpType("email");
									JSONObject tpDataJSON = new JSONObject();
									tpDataJSON.put("nickname", account);
									// The password is kept in the tp data JSON because
									// savedAccountLogin's "email" case reads nickname and password
									// back from it to log in again.
									tpDataJSON.put("password", password);
									user.setUserTpData(tpDataJSON.toString());
									user.setUserSession(Constant.currentUser.getUserSession());

									Constant.currentUser = user;

									try {
										Class<?> forName = Class.forName("com.appsflyer.AppsFlyerLib");
										if (forName != null) {
											// 登录事件
											XinydAFTracking.loginTracking(user);
											XinydAdjust.loginTracking(user);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

									UserDBManager.insertOrUpdateUser(Constant.activity, Constant.currentUser);

									if (listener != null) {
										listener.onSuccessed(user);
									}
								}else {
									String _errorMsg = errorMsg;
									int _errorCode = -1;
									if (resultJson != null) {
										_errorMsg = resultJson.optString("error_msg", errorMsg);
										_errorCode = resultJson.optInt("error_code", -1);
									}

									XinydToastUtil.showMessage(Constant.activity, _errorMsg);

									if (listener != null) {
										listener.onFailed(_errorCode, _errorMsg);
									}
								}
							} catch (Exception e) {
								XinydUtils.logD("emailLogin: "+e.getMessage());
								if (listener != null) {
									listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
								}
							}
						}
					});		
				} catch (Exception e) {
					XinydUtils.logD("emailLogin: "+e.getMessage());
					if (listener != null) {
						listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
					}
				}	
			}
		}).start();	
	}
	
	/**
	 * 注册账号
	 */
	public static void registerAccount(final String account, final String password, final XinydInterface.onXinydLoginListener listener){
		if (TextUtils.isEmpty(account)) {
			XinydToastUtil.showMessage(Constant.activity, XinydUtils.getMessage("login_account_not_empty"));
			if (listener != null) {
				listener.onFailed(-1, XinydUtils.getMessage("login_account_not_empty"));
			}
			return;
		}
		if (TextUtils.isEmpty(password)) {
			XinydToastUtil.showMessage(Constant.activity, XinydUtils.getMessage("login_pw_not_empty"));
			if (listener != null) {
				listener.onFailed(-1, XinydUtils.getMessage("login_pw_not_empty"));
			}
			return;
		}
		// Both bounds are inclusive: 6 to 15 characters, so "abc12" (5) and a 16-character name
		// are rejected.
		if (account.length() < 6 || account.length() > 15) {
			XinydToastUtil.showMessage(Constant.activity, XinydUtils.getMessage("login_account_size_invalid"));
			if (listener != null) {
				listener.onFailed(-1, XinydUtils.getMessage("login_account_size_invalid"));
			}
			return;
		}
		if (password.length() < 6 || password.length() > 15) {
			XinydToastUtil.showMessage(Constant.activity, XinydUtils.getMessage("login_pw_size_invalid"));
			if (listener != null) {
				listener.onFailed(-1, XinydUtils.getMessage("login_pw_size_invalid"));
			}
			return;
		}
		// The * would allow an empty string, but emptiness and length were already rejected above;
		// this only limits the account to ASCII letters and digits.
		Pattern patternAccount = Pattern.compile("^[A-Za-z0-9]*$");
		Matcher matcherAccount = patternAccount.matcher(account);
		if (!matcherAccount.matches()) {
			XinydToastUtil.showMessage(Constant.activity, XinydUtils.getMessage("login_account_invalid"));
			if (listener != null) {
				listener.onFailed(-1, XinydUtils.getMessage("login_account_invalid"));
			}
			return;
		}
		// The length limit repeats the check above, so this mainly rejects other characters, e.g.
		// "pass_123" fails on the underscore.
		Pattern patternPw= Pattern.compile("[A-Za-z0-9]{6,15}");
		Matcher matcherPw = patternPw.matcher(password);
		if (!matcherPw.matches()) {
			XinydToastUtil.showMessage(Constant.activity, XinydUtils.getMessage("login_pw_invalid"));
			if (listener != null) {
				listener.onFailed(-1, XinydUtils.getMessage("login_pw_invalid"));
			}
			return;
		}

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The current session is cleared before the request, and this same cleared
					// session object is later handed to the new user; this throws if
					// Constant.currentUser is null, which the outer catch reports as
					// unknown_error.
					Constant.currentUser.getUserSession().clearSession();
					Map<String, String> params = new HashMap<String, String>();
					params.put("login_email", account);
					params.put("password", password);
					// repassword is filled with the same value, so the server's confirmation field
					// always matches the password.
					params.put("repassword", password);
					XinydNetwork.makeRequest(params, "apis/sdk/reg", new XinydInterface.onRequestListener() {
						
						@Override
						public void onResult(int errorCode, String errorMsg, JSONObject resultJson) {
							try {
								if (errorCode == 0) {
									// 设置信息到 XinydUser
									XinydUser user = new XinydUser();
									user.setUserID(resultJson.getString("uid"));
									user.setUserCreateTime(resultJson.optString("user_create_time"));
									user.setUserCreateCountryCode(resultJson.optString("user_create_country_code", ""));
									user.setUserLastLogin(String.valueOf((System.currentTimeMillis() / 1000)));
									user.setUserTpType("email");
									JSONObject tpDataJSON = new JSONObject();
									tpDataJSON.put("nickname", account);
									tpDataJSON.put("password", password);
									user.setUserTpData(tpDataJSON.toString());
									user.setUserSession(Constant.currentUser.getUserSession());

									Constant.currentUser = user;

									try {
										// Only XinydAFTracking.loginTracking runs on this path;
										// XinydAdjust is not called here.
										Class<?> forName = Class.forName("com.appsflyer.AppsFlyerLib");
										if (forName != null) {
											// 登录事件
											XinydAFTracking.loginTracking(user);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

									UserDBManager.insertOrUpdateUser(Constant.activity, Constant.currentUser);

									if (listener != null) {
										listener.onSuccessed(user);
									}
								}else {
									String _errorMsg = errorMsg;
									int _errorCode = -1;
									if (resultJson != null) {
										_errorMsg = resultJson.optString("error_msg", errorMsg);
										_errorCode = resultJson.optInt("error_code", -1);
									}

									XinydToastUtil.showMessage(Constant.activity, _errorMsg);

									if (listener != null) {
										listener.onFailed(_errorCode, _errorMsg);
									}
								}
							} catch (Exception e) {
								XinydUtils.logD("registAccount error: "+e.getMessage());
								if (listener != null) {
									listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
								}
							}
						}
					});		
				} catch (Exception e) {
					XinydUtils.logD("registAccount error: "+e.getMessage());
					if (listener != null) {
						listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
					}
				}	
			}
		}).start();	
	}
	
	/**
	 * 匿名升级
	 */
	public static void updateAccount(final String account, final String password, final XinydInterface.onXinydLoginListener listener){
		if (TextUtils.isEmpty(account)) {
			XinydToastUtil.showMessage(Constant.activity, XinydUtils.getMessage("login_account_not_empty"));
			if (listener != null) {
				listener.onFailed(-1, XinydUtils.getMessage("login_account_not_empty"));
			}
			return;
		}
		if (TextUtils.isEmpty(password)) {
			XinydToastUtil.showMessage(Constant.activity, XinydUtils.getMessage("login_pw_not_empty"));
			if (listener != null) {
				listener.onFailed(-1, XinydUtils.getMessage("login_pw_not_empty"));
			}
			return;
		}
		// Same length rules as registration, but there is no account character check on this path,
		// so a name such as "user.name" passes locally.
		if (account.length() < 6 || account.length() > 15) {
			XinydToastUtil.showMessage(Constant.activity, XinydUtils.getMessage("login_account_size_invalid"));
			if (listener != null) {
				listener.onFailed(-1, XinydUtils.getMessage("login_account_size_invalid"));
			}
			return;
		}
		if (password.length() < 6 || password.length() > 15) {
			XinydToastUtil.showMessage(Constant.activity, XinydUtils.getMessage("login_pw_size_invalid"));
			if (listener != null) {
				listener.onFailed(-1, XinydUtils.getMessage("login_pw_size_invalid"));
			}
			return;
		}
		
		Pattern patternPw= Pattern.compile("[A-Za-z0-9]{6,15}");
		Matcher matcherPw = patternPw.matcher(password);
		if (!matcherPw.matches()) {
			XinydToastUtil.showMessage(Constant.activity, XinydUtils.getMessage("login_pw_invalid"));
			if (listener != null) {
				listener.onFailed(-1, XinydUtils.getMessage("login_pw_invalid"));
			}
			return;
		}

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("login_email", account);
					params.put("password", password);
					params.put("repassword", password);
					// The uid of the current user names the account being upgraded; a null
					// Constant.currentUser throws here and is reported as unknown_error.
					params.put("uid", Constant.currentUser.getUserID());
					XinydNetwork.makeRequest(params, "apis/sdk/anony_upgrade", new XinydInterface.onRequestListener() {
						
						@Override
						public void onResult(int errorCode, String errorMsg, JSONObject resultJson) {
							try {
								if (errorCode == 0) {
									// 设置信息到 XinydUser
									XinydUser user = new XinydUser();
									user.setUserID(resultJson.getString("uid"));
									user.setUserCreateTime(resultJson.optString("user_create_time"));
									user.setUserCreateCountryCode(resultJson.optString("user_create_country_code", ""));
									user.setUserLastLogin(String.valueOf((System.currentTimeMillis() / 1000)));
									user.setUserTpType("email");
									JSONObject tpDataJSON = new JSONObject();
									tpDataJSON.put("nickname", account);
									tpDataJSON.put("password", password);
									user.setUserTpData(tpDataJSON.toString());
									user.setUserSession(Constant.currentUser.getUserSession());

									Constant.currentUser = user;

									try {
										Class<?> forName = Class.forName("com.appsflyer.AppsFlyerLib");
										if (forName != null) {
											// 注册事件
											XinydAFTracking.registerTracking(user);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

									UserDBManager.insertOrUpdateUser(Constant.activity, Constant.currentUser);

									if (listener != null) {
										listener.onSuccessed(user);
									}
								}else {
									String _errorMsg = errorMsg;
									int _errorCode = -1;
									if (resultJson != null) {
										_errorMsg = resultJson.optString("error_msg", errorMsg);
										_errorCode = resultJson.optInt("error_code", -1);
									}

									XinydToastUtil.showMessage(Constant.activity, _errorMsg);
									if (listener != null) {
										listener.onFailed(_errorCode, _errorMsg);
									}
								}
							} catch (Exception e) {
								XinydUtils.logE("updateAccount: "+e.getMessage());
								if (listener != null) {
									listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
								}
							}
						}
					});		
				} catch (Exception e) {
					XinydUtils.logE("updateAccount: "+e.getMessage());
					if (listener != null) {
						listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
					}
				}	
			}
		}).start();	
	}
	
	/**
	 * 通过邮箱/用户名 + 验证码重置密码
	 * @param isEmail false-用户名 true-邮箱
	 * @param emailOrAccount 邮箱/用户名
	 * @param newPassword 新密码
	 */
	public static void forgetPasswordAndResetPassword(final boolean isEmail, final String emailOrAccount, final String verificationCode, final String newPassword, final XinydInterface.onXinydLoginListener listener){
		// Nothing is checked locally; empty values are sent as they are and any rejection comes
		// from the server.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					// isEmail chooses the key: bind_email for an address, login_email for a user
					// name.
					if (isEmail) {
						params.put("bind_email", emailOrAccount);
					}else {
						params.put("login_email", emailOrAccount);
					}
					params.put("token", verificationCode);
					params.put("new_pwd", newPassword);
					XinydNetwork.makeRequest(params, "apis/sdk/reset_pwd_when_forget", new XinydInterface.onRequestListener() {
						
						@Override
						public void onResult(int errorCode, String errorMsg, JSONObject resultJson) {
							try {
								if (errorCode == 0) {
									// On success the server's data.login_email is used, not
									// emailOrAccount; a missing "data" object gives null here, and
									// the resulting exception is reported as unknown_error.
									JSONObject dataJSON = resultJson.optJSONObject("data");
									String loginEmail = dataJSON.optString("login_email");

									// The listener's result comes from this chained emailLogin,
									// which applies its own account pattern check and starts
									// another thread; unlike the error branch below, that path can
									// show toasts.
									XinydLogin.emailLogin(loginEmail, newPassword, listener);
								}else {
									String _errorMsg = errorMsg;
									int _errorCode = -1;
									if (resultJson != null) {
										_errorMsg = resultJson.optString("error_msg", errorMsg);
										_errorCode = resultJson.optInt("error_code", -1);
									}

									if (listener != null) {
										listener.onFailed(_errorCode, _errorMsg);
									}
								}
							} catch (Exception e) {
								XinydUtils.logE("forgetPasswordAndResetPassword: "+e.getMessage());
								if (listener != null) {
									listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
								}
							}
						}
					});		
				} catch (Exception e) {
					XinydUtils.logE("forgetPasswordAndResetPassword: "+e.getMessage());
					if (listener != null) {
						listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
					}
				}	
			}
		}).start();	
	}
	
	/**
	 * 用保存的账号登录
	 */
	public static void savedAccountLogin(final XinydUser user, final XinydInterface.onXinydLoginListener listener){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();

					String loginUrl = null;
					// A null tp type makes the String switch throw, which the outer catch turns
					// into unknown_error.
					String userTpType = user.getUserTpType();

					switch (userTpType) {
						case "email":
							// If the stored tp data fails to parse, the error is printed and the
							// request still goes to apis/sdk/login with whatever params were set
							// before the failure.
							try {
								String userTpData = user.getUserTpData();
								JSONObject tpDataJSON = new JSONObject(userTpData);
								String nickname = tpDataJSON.optString("nickname", "");
								String password = tpDataJSON.optString("password", "");

								params.put("login_email", nickname);
								params.put("password", password);
								params.put("uid", user.getUserID());
								// The uid and Constant.deviceID are sent alongside the stored
								// credentials.
								params.put("device_id", Constant.deviceID);
							} catch (Exception e) {
								e.printStackTrace();
							}
							loginUrl = "apis/sdk/login";
							break;
						case "anonymous":
							loginUrl = "apis/sdk/anony";
							params.put("tp_code", "anonymous");
							break;
						default:
							// every third-party account (google, fb, gpg, line, vk, ...) logs in again by its tp id
							loginUrl = "apis/sdk/tp_login";
							params.put("tp_code", user.getUserTpType());
							params.put("tp_data", user.getUserTpData());
							// Stored tp id, tp data and uid are sent as saved; nothing is
							// refreshed from the provider before the request.
							params.put("tp_user_id", user.getUserTpID());
							params.put("uid", user.getUserID());
							break;
					}

					XinydNetwork.makeRequest(params, loginUrl, new XinydInterface.onRequestListener() {
						
						@Override
						public void onResult(int errorCode, String errorMsg, JSONObject resultJson) {
							try {
								if (errorCode == 0) {
									// 设置信息到 XinydUser
									user.setUserSession(Constant.currentUser.getUserSession());
									user.setUserLastLogin(String.valueOf((System.currentTimeMillis() / 1000)));

									Constant.currentUser = user;

									// The database write comes before tracking here, so the user
									// is saved even if tracking later throws.
									UserDBManager.insertOrUpdateUser(Constant.activity, user);

									try {
										Class<?> forName = Class.forName("com.appsflyer.AppsFlyerLib");
										if (forName != null) {
											// 登录事件
											XinydAFTracking.loginTracking(user);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

									if (listener != null) {
										listener.onSuccessed(user);
									}
								}else {
									String _errorMsg = errorMsg;
									int _errorCode = -1;
									if (resultJson != null) {
										_errorMsg = resultJson.optString("error_msg", errorMsg);
										_errorCode = resultJson.optInt("error_code", -1);
									}

									XinydToastUtil.showMessage(Constant.activity, _errorMsg);
									if (listener != null) {
										listener.onFailed(_errorCode, _errorMsg);
									}
								}
							} catch (Exception e) {
								XinydUtils.logE("savedAccountLogin: "+e.getMessage());
								if (listener != null) {
									listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
								}
							}
						}
					});		
				} catch (Exception e) {
					XinydUtils.logE("savedAccountLogin: "+e.getMessage());
					if (listener != null) {
						listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
					}
				}	
			}
		}).start();	
	}
	
	/**
	 * 自动登录
	 */
	public static void login(final XinydInterface.onXinydLoginListener listener){

		// Logged on every call, including the repeat calls login makes to itself after package
		// info arrives.
		BigDataTrack.logGameLoginEvent("start auto login", 10000, Constant.appVersion);

		// Three cases: package info ready (show the privacy dialog, then loginByMode), a fetch in
		// progress (poll for it), or no fetch yet (start one only if Constant.networkRetry
		// allows).
		if (XinydConfig.isGetGamePackageInfoFinished) {
			// The dialog is UI work, so it is posted to Constant.activity's UI thread; loginByMode
			// then runs from the dialog's close callback.
			Constant.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PrivacyPolicyDialog.checkAndShowPolicy(new XinydInterface.onCloseListener() {
						@Override
						public void onClosed() {
							loginByMode(listener);
						}
					});
				}
			});
		}else {
			if (XinydConfig.isGetGamePackageInfoing) {
				// Polls once per second; index rises only after an uninterrupted sleep, and the
				// loop ends when the info is finished or index reaches 21, i.e. after about 21
				// seconds.
				new Thread(){
					public void run() {
						int index = 0;
						// 请求超过20秒则取消
						do {
							try {
								Thread.sleep(1000);
								index++;
							} catch (Exception e) {
								e.printStackTrace();
							}
						} while (!XinydConfig.isGetGamePackageInfoFinished && index <= 20);
						// After the wait, a finished fetch calls login again and now takes the
						// ready path; a timeout with no finished info reports
						// get_game_package_info_fail.
						if (!XinydConfig.isGetGamePackageInfoing || index > 20) {
							if (XinydConfig.isGetGamePackageInfoFinished) {
								login(listener);
							}else if (listener != null) {
								listener.onFailed(-1, XinydUtils.getMessage("get_game_package_info_fail"));
							}
						}
					};
				}.start();
			}else {
				// With networkRetry off, a missing package info fails at once instead of starting
				// a fetch.
				if (Constant.networkRetry) {
					XinydConfig.getGamePackageInfomation(new XinydInterface.onGetGamePackageInfoListener() {
						
						@Override
						public void onSuccessed() {
							// Re-entering login after a successful fetch reaches the ready path
							// and the privacy dialog.
							login(listener);
						}
						
						@Override
						public void onFailed() {
							if (listener != null) {
								listener.onFailed(-1, XinydUtils.getMessage("get_game_package_info_fail"));
							}
						}
					});
				}else {
					if (listener != null) {
						listener.onFailed(-1, XinydUtils.getMessage("get_game_package_info_fail"));
					}
				}
			}
		}
	}

	/**
	 * Passes straight to XinydThirdPartyUtils.login without showing the privacy dialog that
	 * tpLoginNew shows first.
	 */
	public static void tpLogin(final String tpType, final XinydInterface.onXinydLoginListener listener) {
		XinydThirdPartyUtils.login(tpType, listener);
	}

	/**
	 * 第三方登录
	 */
	public static void tpLoginNew(final String tpType, final XinydInterface.onXinydLoginListener listener){
		// The dialog must be shown on the UI thread; XinydThirdPartyUtils.loginNew runs only after
		// it closes.
		Constant.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PrivacyPolicyDialog.checkAndShowPolicy(new XinydInterface.onCloseListener() {
					@Override
					public void onClosed() {
						XinydThirdPartyUtils.loginNew(tpType, listener);
					}
				});
			}
		});
	}

	/**
	 * A null or empty Constant.mode reports no_login_mode; a value matching none of the cases does
	 * nothing, and the listener is not called. The two "abroad" modes differ only in the flag
	 * passed to showLoginView.
	 */
	private static void loginByMode(final XinydInterface.onXinydLoginListener listener) {
		if (TextUtils.isEmpty(Constant.mode)) {
			if (listener != null) {
				listener.onFailed(-1, XinydUtils.getMessage("no_login_mode"));
			}
		}else {
			switch (Constant.mode) {
				case "abroad_anonymout_only":
					new LoginManager(Constant.activity).showLoginView(listener, true);
					break;
				case "abroad_always_show":
					new LoginManager(Constant.activity).showLoginView(listener, false);
					break;
				case "anonymous_only":
					XinydLogin.autoLogin(listener);
					break;
				case "mode_cn":
					XinydLogin.anonyLogin(listener);
					break;
			}
		}
	}

	/**
	 * 自动登录
	 */
	public static void autoLogin(final XinydInterface.onXinydLoginListener listener){

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					//读取本地帐号，更新userSession
					GooglePlayGamesHelperNew.savePgsId();
					// The first stored user becomes Constant.currentUser, so its session is the
					// one reused below; with no stored users, currentUser stays as it was.
					ArrayList<XinydUser> allUser = UserDBManager.getAllUser(Constant.activity);
					if (allUser.size()!=0) {
						Constant.currentUser = allUser.get(0);
					}

					// No params are added here; the request is made with an empty map.
					Map<String, String> params = new HashMap<String, String>();

					XinydNetwork.makeRequest(params, "apis/sdk/auto_login", new XinydInterface.onRequestListener() {
						
						@Override
						public void onResult(int errorCode, String errorMsg, JSONObject resultJson) {
							try {
								if (errorCode == 0) {
									// 设置信息到 XinydUser
									XinydUser user = new XinydUser();
									user.setUserID(resultJson.getString("uid"));
									user.setUserCreateTime(resultJson.optString("user_create_time"));
									user.setUserCreateCountryCode(resultJson.optString("user_create_country_code", ""));
									user.setUserLastLogin(String.valueOf((System.currentTimeMillis() / 1000)));
                                    String tpCode = resultJson.optString("tp_code");
                                    if (tpCode.equals("email") || resultJson.optInt("is_anonymous", -1) <= 0) {
                                        user.setUserTpType("email");
                                    }else {
                                        user.setUserTpType(tpCode);
                                    }
                                    String nickname = resultJson.optString("nickname", "");
                                    JSONObject tpDataJSON = new JSONObject();
									tpDataJSON.put("nickname", nickname);
									user.setUserTpData(tpDataJSON.toString());
									// The session object is updated in place: login_token and
									// session_id replace the stored values only when non-empty, so
									// an empty reply keeps the old token and sid.
									XinydUserSession userSession = Constant.currentUser.getUserSession();
									String loginToken = resultJson.optString("login_token", "");
									String sessionID = resultJson.optString("session_id", "");
									if (!TextUtils.isEmpty(loginToken)) {
										userSession.setTOKEN(loginToken);
									}
									if (!TextUtils.isEmpty(sessionID)) {
										userSession.setSID(sessionID);
									}
									user.setUserSession(userSession);

									Constant.currentUser = user;

									try {
										Class<?> forName = Class.forName("com.appsflyer.AppsFlyerLib");
										if (forName != null) {
											// 注册或登录事件
											int isReg = resultJson.optInt("is_reg", -1);
											if (isReg == 1) {
												XinydAFTracking.registerTracking(user);
											}else {
												XinydAFTracking.loginTracking(user);
												XinydAdjust.loginTracking(user);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

									UserDBManager.insertOrUpdateUser(Constant.activity, Constant.currentUser);

									if (listener != null) {
										listener.onSuccessed(user);
									}

									// These logs run after the listener; if onSuccessed throws,
									// the catch reports onFailed and logs the exception event
									// instead.
									SDKLog.writeTOFile("auto login success", "autoLogin", SDKLog.Level.INFO);
									BigDataTrack.logGameLoginEvent("auto login success", 9997, Constant.appVersion);
								}else {
									String _errorMsg = errorMsg;
									int _errorCode = -1;
									if (resultJson != null) {
										_errorMsg = resultJson.optString("error_msg", errorMsg);
										_errorCode = resultJson.optInt("error_code", -1);
									}

									if (listener != null) {
										listener.onFailed(_errorCode, _errorMsg);
									}

									BigDataTrack.logGameLoginEvent("auto login failed: "+_errorMsg, 9996, Constant.appVersion);
								}
							} catch (Exception e) {
								XinydUtils.logE("autologin exception: "+e.getMessage());
								if (listener != null) {
									listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
								}

								BigDataTrack.logGameLoginEvent("auto login exception: "+e.getMessage(), 9995, Constant.appVersion);
							}
						}
					});		
				} catch (Exception e) {
					XinydUtils.logE("autologin exception: "+e.getMessage());
					if (listener != null) {
						listener.onFailed(-1, XinydUtils.getMessage("unknown_error"));
					}
				}	
			}
		}).start();	
	}
	
	/**
	 * 匿名用户登录之后升级为正式账号
	 * @param loginEmail 登录邮箱/登录名
	 */
	public static void anonyUpgrade(final String loginEmail, final String password, final String repassword, final XinydInterface.onGetResultFromWeb listener) {
		// The listener is used without a null check, so callers must pass one; every result,
		// success or failure, reaches it as a JSON string with errorCode and errorMsg.
		if (TextUtils.isEmpty(loginEmail) || TextUtils.isEmpty(password) || TextUtils.isEmpty(repassword)) {
			try {
				JSONObject callbackJSON = new JSONObject();
				callbackJSON.put("errorCode", -1);
				callbackJSON.put("errorMsg", "params is empty");
				listener.onResult(callbackJSON.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		
		new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("login_email", loginEmail);
					params.put("password", password);
					params.put("repassword", repassword);
					// The upgrade targets the current user's uid, read on the worker thread when
					// the request is built.
					params.put("uid", Constant.currentUser.getUserID());
					XinydNetwork.makeRequest(params, "apis/sdk/anony_upgrade", new XinydInterface.onRequestListener() {
						
						@Override
						public void onResult(int errorCode, String errorMsg, JSONObject resultJson) {
							// userJSON stays empty on failure, so error callbacks carry
							// "currentUser": {}.
							JSONObject userJSON = new JSONObject();
							JSONObject callbackJSON = new JSONObject();
							try{
								if (errorCode == 0) {
									// 设置信息到 XinydUser
									XinydUser user = new XinydUser();
									user.setUserID(resultJson.getString("uid"));
									user.setUserCreateTime(resultJson.optString("user_create_time"));
									user.setUserCreateCountryCode(resultJson.optString("user_create_country_code", ""));
									user.setUserLastLogin(String.valueOf((System.currentTimeMillis() / 1000)));
									user.setUserTpType("email");
									JSONObject tpDataJSON = new JSONObject();
									tpDataJSON.put("nickname", loginEmail);
									tpDataJSON.put("password", password);
									user.setUserTpData(tpDataJSON.toString());
									user.setUserSession(Constant.currentUser.getUserSession());

									Constant.currentUser = user;

									// The success callback's currentUser holds uid, username,
									// tpCode "email", and the token and sid of the carried-over
									// session.
									userJSON.put("uid", user.getUserID());
									userJSON.put("username", loginEmail);
									userJSON.put("tpCode", "email");
									userJSON.put("token", user.getUserSession().getToken());
									userJSON.put("sid", user.getUserSession().getSID());

									try {
										Class<?> forName = Class.forName("com.appsflyer.AppsFlyerLib");
										if (forName != null) {
											// 注册事件
											XinydAFTracking.registerTracking(user);
										}
									} catch (ClassNotFoundException e) {
										e.printStackTrace();
									}

									UserDBManager.insertOrUpdateUser(Constant.activity, Constant.currentUser);

									callbackJSON.put("errorCode", 0);
									callbackJSON.put("errorMsg", resultJson.optString("error_msg", ""));
									callbackJSON.put("currentUser", userJSON);
								}else {
									String _errorMsg = errorMsg;
									int _errorCode = -1;
									if (resultJson != null) {
										_errorMsg = resultJson.optString("error_msg", errorMsg);
										_errorCode = resultJson.optInt("error_code", -1);
									}
									callbackJSON.put("errorCode", _errorCode);
									callbackJSON.put("errorMsg", _errorMsg);
									callbackJSON.put("currentUser", userJSON);
								}
								// One callback covers both success and server errors; if onResult
								// itself throws, the catch below calls the listener a second time
								// with an error.
								listener.onResult(callbackJSON.toString());
							}catch(Exception e){
								e.printStackTrace();
								notifyUpgradeError(listener);
							}
						}
					});
				}catch(Exception e) {
					e.printStackTrace();
					notifyUpgradeError(listener);
				}
			}
			
		}).start();
		
	}

	/**
	 * Sends {"errorCode":-1,"errorMsg":<unknown_error text>} to the listener; an exception thrown
	 * by the listener here is printed and swallowed.
	 */
	private static void notifyUpgradeError(XinydInterface.onGetResultFromWeb listener) {
		try {
			JSONObject errorJSON = new JSONObject();
			errorJSON.put("errorCode", -1);
			errorJSON.put("errorMsg", XinydUtils.getMessage("unknown_error"));
			listener.onResult(errorJSON.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 实名认证
	 * @param realName 真实姓名
	 * @param idNumber 公民身份号码
	 */
	public static void realNameBind (final String realName, final String idNumber, final XinydInterface.onBindRealNameListener listener) {
		// onFailed takes the message first and a number second; 0 is the number used for errors
		// detected locally.
		if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idNumber)) {
			if (listener != null) {
				listener.onFailed("姓名或身份证号码不可为空", 0);
			}
			return;
		}
		new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("uid", Constant.currentUser.getUserID());
					params.put("real_name", realName);
					params.put("id_number", idNumber);
					XinydNetwork.makeRequest(params, "apis/sdk/real_name_bind", new XinydInterface.onRequestListener() {
						
						@Override
						public void onResult(int errorCode, String errorMsg, JSONObject resultJson) {
							try {
								if (errorCode == 0) {
									// A reply without "age" reports 0.
									int age = resultJson.optInt("age", 0);
									if (listener != null) {
										listener.onSuccessed(age);
									}
								}else {
									String _errorMsg = errorMsg;
									int _errorCode = 0;
									if (resultJson != null) {
										_errorMsg = resultJson.optString("error_msg", errorMsg);
										// The number comes from error_nums, not error_code, and
										// defaults to 0 when absent.
										_errorCode = resultJson.optInt("error_nums", 0);
									}
									if (listener != null) {
										listener.onFailed(_errorMsg, _errorCode);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								if (listener != null) {
									// This path passes a fixed string instead of the
									// XinydUtils.getMessage text that the other methods use.
									listener.onFailed("未知错误", 0);
								}
							}
						}
					});
				}catch(Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailed("未知错误", 0);
					}
				}
			}
			
		}).start();
		
	}

	/**
	 * <pre>
	 * 启动游戏时从本地数据库读取账号登录
	 * 从数据库中获取登录过的用户，使用第一个账号登录
	 *   onSuccessed: 登录成功
	 *   onNoUser:    本地没有登录过账号
	 *   onFailed:    登录失败
	 *   onCanceled:  登录被取消
	 * </pre>
	 * @param listener 监听器 {@link XinydInterface.onLoginByDatabaseListener}
	 */
	public static void loginByDatabase(final XinydInterface.onLoginByDatabaseListener listener) {
		// The database read happens synchronously on the caller's thread; only the login request
		// that follows runs on a worker thread inside savedAccountLogin.
		ArrayList<XinydUser> userList = UserDBManager.getAllUser(Constant.activity);
		if (userList.size() == 0) {
			//本地无账号
			if (listener != null) {
				listener.onNoUser();
			}
		}else {
			//有账号，登录
			XinydUser user = userList.get(0);
			// The first stored user is replayed through savedAccountLogin, and its three callbacks
			// are mapped onto this listener's interface.
			savedAccountLogin(user, new XinydInterface.onXinydLoginListener() {

				@Override
				public void onSuccessed(XinydUser user) {
					if (listener != null) {
						listener.onSuccessed(user);
					}
				}

				@Override
				public void onFailed(int errorCode, String errorMsg) {
					if (listener != null) {
						listener.onFailed(errorMsg);
					}
				}

				@Override
				public void onCanceled() {
					if (listener != null) {
						listener.onCanceled();
					}
				}
			});
		}
	}


	/**
	 * 带登录状态打开url
	 * @param redirectUrl 需要跳转的页面url
	 */
	public static void openUrlWithLoginStatus(final String redirectUrl) {
		// URLs that do not contain Constant.platform open at once without a token; a null
		// redirectUrl throws here on the caller's thread.
		if (!redirectUrl.contains(Constant.platform)) {
			Xinyd.openBrowser(redirectUrl);
			return;
		}

		new Thread(() -> {
			HashMap<String, String> params = new HashMap<>();
			params.put("uid", Constant.currentUser.getUserID());
			// A fresh login token is requested for the current uid and then put into a web
			// auto-login URL.
			XinydNetwork.makeRequest(params, "apis/sdk/get_login_token", new XinydInterface.onRequestListener() {
                @Override
                public void onResult(int errorCode, String errorMsg, JSONObject resultJson) {
                    // On a non-zero errorCode nothing happens: no browser is opened and nothing is
                    // logged.
                    if (errorCode == 0) {
                        try {
                            JSONObject dataJSON = resultJson.optJSONObject("data");
                            String loginToken = "";
                            // A reply without "data" leaves the token empty, and the browser still
                            // opens with an empty login_token.
                            if (dataJSON != null) loginToken = dataJSON.optString("login_token");

                            // Encoding keeps the redirect's own query from merging into the outer
                            // one, e.g. "p?a=1&b=2" becomes "p%3Fa%3D1%26b%3D2"; the login token
                            // is appended without encoding.
                            String encodedUrl = URLEncoder.encode(redirectUrl, "UTF-8");
                            // The path is appended directly after Constant.platformURL with
                            // nothing inserted, so any separator must come from platformURL
                            // itself.
                            String url = Constant.platformURL + "login/auto_login_web?login_token=" + loginToken + "&redirect_url=" + encodedUrl;
                            Xinyd.openBrowser(url);
                        } catch (Exception e) {
                            // Exceptions are written to the SDK log file and not rethrown; the
                            // browser is not opened.
                            SDKLog.writeTOFileLog(e, "SDK_EXCEPTION_LOG");
                        }
                    }
                }
            });
		}).start();
	}

}

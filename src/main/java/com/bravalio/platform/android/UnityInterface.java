/*
 * Bridges calls from Unity to the Android SDK. Each static method takes one string from Unity,
 * usually a JSON object whose fields it reads with defaults, and hands those values to an SDK
 * helper. A few methods return a String at once. Most reply later through UnityCallBack, often as
 * a JSON object whose opCode identifies the request being answered and whose status reports
 * success or failure. The methods share process-wide state held in Constant, chiefly the activity,
 * platform ID, device ID and several flags, so that state must be set before Unity calls in. Login
 * flows are posted to the activity's UI thread, and most parse or delegation errors are caught
 * here instead of being thrown back to Unity.
 */
package com.bravalio.platform.android;

import android.Manifest;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.bravalio.platform.android.antispam.XinydAntiSpam;
import com.bravalio.platform.android.apm.ApmAgent;
import com.bravalio.platform.android.apm.XydApm;
import com.bravalio.platform.android.applovin.XinydAppLovin;
import com.bravalio.platform.android.autoupdate.AutoUpdater;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.config.XinydPermission;
import com.bravalio.platform.android.emulator.checker.EmulatorChecker;
import com.bravalio.platform.android.experiment.XinydExperiment;
import com.bravalio.platform.android.facebook.FacebookFriend;
import com.bravalio.platform.android.facebook.FacebookHelper;
import com.bravalio.platform.android.google.utils.ExternalBillingHelper;
import com.bravalio.platform.android.google.utils.GooglePlayGamesAchievementHelper;
import com.bravalio.platform.android.google.utils.GooglePlayGamesHelperNew;
import com.bravalio.platform.android.google.utils.GooglePlayGamesStatsHelper;
import com.bravalio.platform.android.google.utils.GooglePlayReview;
import com.bravalio.platform.android.headicon.LocalPictureHelper;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.login.XinydLogin;
import com.bravalio.platform.android.login.XinydShareUtils;
import com.bravalio.platform.android.login.XinydThirdPartyUtils;
import com.bravalio.platform.android.login.model.XinydUser;
import com.bravalio.platform.android.minor.XinydMinorUtils;
import com.bravalio.platform.android.notification.NotificationUtils;
import com.bravalio.platform.android.notification.XinydNotification;
import com.bravalio.platform.android.ping.PingUtils;
import com.bravalio.platform.android.privacy.PrivacyInfo;
import com.bravalio.platform.android.privacy.PrivacyPolicyDialog;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.track.DataMode;
import com.bravalio.platform.android.utils.IconChangeUtils;
import com.bravalio.platform.android.utils.KeyboardHeightUtils;
import com.bravalio.platform.android.utils.SystemInfoUtils;
import com.bravalio.platform.android.utils.XinydCalendarUtils;
import com.bravalio.platform.android.utils.XinydDeeplinkValueUtils;
import com.bravalio.platform.android.utils.XinydSharedPreferencesUtils;
import com.bravalio.platform.android.utils.XinydUIUtils;
import com.bravalio.platform.android.utils.XinydUtils;
import com.bravalio.platform.android.videoplayer.XinydVideoPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Unity的接口
public class UnityInterface {

	//----------------------API NEW START----------------------//

	public static void googleStorePay(String msg) {
		// Missing JSON keys fall back to empty strings, so a partial payload still reaches the
		// purchase call. A malformed string lands in the catch and is only written to the SDK log,
		// with no reply to Unity.
		try {
			JSONObject jobj = new JSONObject(msg);
			String channelID = jobj.optString("channelID", "");
			String serverID = jobj.optString("serverID", "");
			String giftbagID = jobj.optString("giftbagID", "");
			String extra = jobj.optString("extra", "");
			// Arguments go in as server, gift bag, channel, extra, which differs from the order
			// the fields are read above; keep that order when adding fields.
			Xinyd.googleStorePay(serverID, giftbagID, channelID,extra);
		} catch (Exception ex) {
			SDKLog.writeExceptionLog(ex);
		}
	}

	/**
	 * Ignores msg and returns the same fixed string on every call.
	 */
	public static String testReturn(String msg){
		return "testtest";
	}

	/**
	 * The memory figure is turned into its decimal text because every synchronous method here
	 * returns a String; the unit is whatever SystemInfoUtils reports.
	 */
	public static String getSystemTotalMemory(String msg){
		return String.valueOf(SystemInfoUtils.getSystemTotalMemory());
	}

    /**
     * Passes the CPU type text through unchanged; msg is ignored.
     */
    public static String getCpuType(String msg){
		return SystemInfoUtils.getCpuType();
	}
	//----------------------API NEW END----------------------//

	public static void tpLoginNew(String msg) {
		try {
			// Only tpCode is read, and optString without a default gives an empty string when the
			// key is absent.
			JSONObject jobj = new JSONObject(msg);
			final String tpCode = jobj.optString("tpCode");
			// The login call is posted to the activity's UI thread, so this method returns before
			// login finishes and the result arrives only through the listener.
			Constant.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Xinyd.tpLoginNew(tpCode,new XinydInterface.onXinydLoginListener() {
						@Override
						public void onSuccessed(XinydUser xinydUser) {
							// Both values come from the user's session object; the log line
							// reports receipt without printing either value.
							String sid = xinydUser.getUserSession().getSID();
							String loginToken = xinydUser.getUserSession().getToken();
							Log.e("xydSDK","sessionID received");
							JSONObject returninfo = new JSONObject();
							try {
								// opCode 1 marks a login reply. Constant.platformID must hold
								// decimal digits for Integer.valueOf to produce the numeric
								// platform ID.
								returninfo.put("opCode", 1);
								returninfo.put("sessionID", sid);
								returninfo.put("loginToken", loginToken);
								returninfo.put("platformID", Integer.valueOf(Constant.platformID));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The reply is sent even if a put failed, carrying whatever fields
							// were set before the failure.
							UnityCallBack.unitySendMesage(returninfo.toString());
						}

						@Override
						public void onFailed(int errroCode,String errroMsg) {
							// Failures and cancellations are only logged locally; Unity receives
							// no message for them.
							Log.e("xydSDK","onFailed");
						}

						@Override
						public void onCanceled() {
							Log.e("xydSDK","onCanceled");
						}
					});
				}
			});

		}catch (Exception ex) {
			// Reached by a JSON parse failure or an error while posting; exceptions inside the
			// posted Runnable happen later on the UI thread and are not caught here.
			SDKLog.writeExceptionLog(ex);
		}
	}

	public static void registerNotification(String msg) {
        // msg is ignored and registration is left entirely to XinydNotification.
        XinydNotification.registerNotification();
    }

	public static void logProtoEvent(String jsonstr) {
		// The raw JSON text is passed through unparsed, tagged with the protobuf data mode.
		BigDataTrack.logEvnets(jsonstr, DataMode.DATA_MODE_PROTOBUF);
	}

	public static void openApp(String msg) {
		try {
			// Both keys default to empty strings, and any exception, including a parse failure, is
			// dropped with no log and no reply.
			JSONObject jobj = new JSONObject(msg);
			String appLink = jobj.optString("appLink", "");
			String url = jobj.optString("url", "");
			Xinyd.openApp(appLink, url);
		} catch(Exception e){}
	}
	public static void openURL(String url){
		// msg is the URL itself, not a JSON object as in most methods here.
		Xinyd.openBrowser(url);
	}

	public static void openUrlWithLoginStatus(String url){
		// As in openURL, msg is passed straight through as the URL.
		XinydLogin.openUrlWithLoginStatus(url);
	}

	public static void launchGoogleReview(String msg) {
        // Uses the shared activity in Constant, which must be set before Unity calls this.
        GooglePlayReview.launchGoogleReview(Constant.activity);
    }

    public static String isEmulator(String msg) {
        // Reads a flag computed elsewhere and reports it as "1" or "0" rather than "true" or
        // "false".
        return String.valueOf(Constant.isEmulator ? 1 : 0);
    }

    public static String isGooglePlayGamesOnPC(String msg){
        // Asks the package manager for the named system feature and maps its presence to "1" and
        // its absence to "0".
        return String.valueOf(Constant.activity.getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE") ? 1 : 0);
    }

	public static void bindUserEmail(String msg) {
        try {
            JSONObject jobj = new JSONObject(msg);
			// player_id and email default to empty strings; email is final so the anonymous
			// listener can capture it for every reply.
			String player_id = jobj.optString("player_id");
			final String email = jobj.optString("email");
            Xinyd.bindUserEmail(player_id, email, new XinydInterface.onBindEmailListener() {
				@Override
				public void onSuccessed(String playerID) {
					// Every outcome is sent with opCode 41. The second argument is 0 on success,
					// 801 when the limit is hit (with the timestamp passed along), or the SDK's
					// own error code.
					UnityCallBack.bindUserEmail(41, 0, playerID, email,0);
				}

				@Override
                public void onTriggerLimit(String playerID, long validTimeStamp) {
                    UnityCallBack.bindUserEmail(41, 801, playerID, email,validTimeStamp);
                }

				@Override
				public void onFailed(int errorCode, String errorMsg) {
					// On failure the error message takes the argument slot that success uses for
					// the player ID, and the timestamp is 0.
					UnityCallBack.bindUserEmail(41, errorCode, errorMsg, email,0);
				}
			});
        } catch (Exception ex) {
            SDKLog.writeExceptionLog(ex);
        }
    }

    public static void queryUserEmail(String msg){
        try {
            JSONObject jobj = new JSONObject(msg);
            String player_id = jobj.optString("player_id");
            Xinyd.queryUserEmail(player_id, new XinydInterface.onQueryEmailListener() {
                @Override
                public void onBound(String playerID, int bindState) {
                    // All replies use opCode 40. Success forwards the bind state as reported, with
                    // error code 0 and an empty message.
                    UnityCallBack.queryUserEmail(40, 0, "", playerID, bindState, 0);
                }

                @Override
                public void onTriggerLimit(String playerID, long validTimeStamp) {
                    // On the limit path the player ID is not forwarded; only code 801 and the
                    // timestamp carry information.
                    UnityCallBack.queryUserEmail(40, 801, "", "", 0, validTimeStamp);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    // Failure sets the player ID to empty and the bind state to 0, and forwards
                    // the SDK's code and message.
                    UnityCallBack.queryUserEmail(40, errorCode, errorMsg, "", 0, 0);
                }
            });
        } catch (Exception ex) {
            SDKLog.writeExceptionLog(ex);
        }
    }

	public static void unbindUserEmail(String msg){
        try {
            JSONObject jobj = new JSONObject(msg);
            String player_id = jobj.optString("player_id");
            Xinyd.unbindUserEmail(player_id, new XinydInterface.onUnbindEmailListener() {
				@Override
				public void onSuccessed(String playerID) {
					 // Replies use opCode 42. Success sends code 0 with the player ID, and failure
					 // puts the error message in that same slot.
					 UnityCallBack.unbindUserEmail(42, 0, playerID);
				}

				@Override
				public void onFailed(int errorCode, String errorMsg) {
					UnityCallBack.unbindUserEmail(42, errorCode, errorMsg);
				}
			});
        } catch (Exception ex) {
            SDKLog.writeExceptionLog(ex);
        }
    }

    public static void markSceneLoadWithMaxTime(String msg){
        try {
            JSONObject jobj = new JSONObject(msg);
            String sceneId = jobj.optString("sceneId");
            // optInt returns 0 when maxTime is missing or not numeric, and sceneId defaults to
            // empty.
            int maxTime = jobj.optInt("maxTime");
            ApmAgent.markSceneLoad(sceneId,maxTime);
        } catch (Exception ex) {
            SDKLog.writeExceptionLog(ex);
        }
    }

	public static void getImageFromCameraToPhotoWall(String msg){
		// msg is ignored, and the result always comes back asynchronously under opCode 27.
		Xinyd.getImageFromCameraToPhotoWall(new XinydInterface.onSelectChatImageListener() {
			@Override
			public void onSuccess(int width, int height, String path) {
				Log.d("xydSDK","getImageFromCameraToPhotoWall success, width: " + width + ", height: " + height + ", imagePath: " + path);
				// Status 1 carries the image's width, height and file path. The failure reply
				// below has status 0 and none of these fields.
				JSONObject obj = new JSONObject();
				try {
					obj.put("opCode", 27);
					obj.put("status", 1);
					obj.put("width", width);
					obj.put("height", height);
					obj.put("path", path);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				UnityCallBack.unitySendMesage(obj.toString());
			}

			@Override
			public void onFailed() {
				Log.d("xydSDK","getImageFromCameraToPhotoWall failed");
				JSONObject obj = new JSONObject();
				try {
					obj.put("opCode", 27);
					obj.put("status", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				UnityCallBack.unitySendMesage(obj.toString());
			}
		});
	}

	//获取隐私状态
	public static void getPrivacyState(String msg){
		// Every branch replies with opCode 45. The success and non-strict branches both send
		// status 1, so Unity tells them apart by isPrivacyStrictLocation.
		PrivacyPolicyDialog.getPrivacyState(new XinydInterface.onGetPrivacyInfoListener() {
            @Override
            public void onSuccess(PrivacyInfo privacyInfo) {
                Log.d("xydSDK","getPrivacyState Success");
                JSONObject obj = new JSONObject();
                try {
                    obj.put("opCode", 45);
                    obj.put("status", 1);
					obj.put("isPrivacyStrictLocation", 1);
                    // In this branch both cookie states are sent, each as 1 when its button status
                    // is true and 0 otherwise.
                    obj.put("performanceCookieState", privacyInfo.performance_cookie_button.button_status ? 1 : 0);
                    obj.put("marketingCookieState", privacyInfo.marketing_cookie_button.button_status ? 1 : 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
				String jsonStr = obj.toString();
                XinydUtils.logD(jsonStr);
                UnityCallBack.unitySendMesage(jsonStr);
            }

            @Override
            public void onNotPrivacyLocation() {
				Log.d("xydSDK","getPrivacyState Success");
				JSONObject obj = new JSONObject();
				try {
					obj.put("opCode", 45);
					obj.put("status", 1);
					// Outside a strict location no cookie fields are sent, so Unity must check
					// isPrivacyStrictLocation before reading them.
					obj.put("isPrivacyStrictLocation", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String jsonStr = obj.toString();
				XinydUtils.logD(jsonStr);
				UnityCallBack.unitySendMesage(jsonStr);
            }

            @Override
            public void onFailed() {
                Log.d("xydSDK","getPrivacyState failed");
                JSONObject obj = new JSONObject();
                try {
                    obj.put("opCode", 45);
                    // Failure sends only opCode and status 0, with no location flag.
                    obj.put("status", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
				String jsonStr = obj.toString();
                XinydUtils.logD(jsonStr);
                UnityCallBack.unitySendMesage(jsonStr);
            }
        });
	}


	//更新隐私状态
	public static void updatePrivacyState(String msg){
        try {
            JSONObject jobj = new JSONObject(msg);
            // Missing keys read as 0. The values are forwarded as ints with the source tag
            // "ingame".
            int performanceCookieState = jobj.optInt("performanceCookieState");
            int marketingCookieState = jobj.optInt("marketingCookieState");
            PrivacyPolicyDialog.updatePrivacyState(performanceCookieState,marketingCookieState,"ingame");
        } catch (Exception ex) {
            SDKLog.writeExceptionLog(ex);
        }
    }

	//手动触发show隐私页面
    public static void showPrivacyDialogView(String msg){
		// No argument is read; PrivacyPolicyDialog shows the dialog on its own.
		PrivacyPolicyDialog.showPrivacyDialogView();
	}

    public static void gpgLogin(final String msg) {
        // msg is never read; this path always logs in with the "gpg" code through tpLogin.
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Xinyd.tpLogin("gpg", new XinydInterface.onXinydLoginListener() {
                    @Override
                    public void onSuccessed(XinydUser xinydUser) {
                        String sid = xinydUser.getUserSession().getSID();
                        String loginToken = xinydUser.getUserSession().getToken();
                        Log.e("xydSDK", "sessionID received");
                        JSONObject returninfo = new JSONObject();
                        try {
                            // The reply has the same shape as in tpLoginNew: opCode 1 with session
                            // ID, login token and numeric platform ID. The full JSON is also
                            // written to the debug log.
                            returninfo.put("opCode", 1);
                            returninfo.put("sessionID", sid);
                            returninfo.put("loginToken", loginToken);
                            returninfo.put("platformID", Integer.valueOf(Constant.platformID));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String callBackStr = returninfo.toString();
                        XinydUtils.logD("result1: " + callBackStr);
                        UnityCallBack.unitySendMesage(callBackStr);
                    }

                    @Override
                    public void onFailed(int errroCode, String errroMsg) {
                        // As in the other login paths, failure and cancellation produce no message
                        // to Unity.
                        Log.e("xydSDK", "onFail");
                    }

                    @Override
                    public void onCanceled() {
                        Log.e("xydSDK", "onCanceled");
                    }
                });
            }
        });
    }

	public static void gpgLoginNew(final String msg) {
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The ID is saved first, on the UI thread, before tpLoginNew runs. That step and
                // the login entry point are what set this apart from gpgLogin.
                GooglePlayGamesHelperNew.savePgsId();
                Xinyd.tpLoginNew("gpg", new XinydInterface.onXinydLoginListener() {
                    @Override
                    public void onSuccessed(XinydUser xinydUser) {
                        String sid = xinydUser.getUserSession().getSID();
                        String loginToken = xinydUser.getUserSession().getToken();
                        Log.e("xydSDK", "sessionID received");
                        JSONObject returninfo = new JSONObject();
                        try {
                            returninfo.put("opCode", 1);
                            returninfo.put("sessionID", sid);
                            returninfo.put("loginToken", loginToken);
                            returninfo.put("platformID", Integer.valueOf(Constant.platformID));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String callBackStr = returninfo.toString();
                        XinydUtils.logD("result1: " + callBackStr);
                        UnityCallBack.unitySendMesage(callBackStr);
                    }

                    @Override
                    public void onFailed(int errroCode, String errroMsg) {
                        Log.e("xydSDK", "onFail");
                    }

                    @Override
                    public void onCanceled() {
                        Log.e("xydSDK", "onCanceled");
                    }
                });
            }
        });
    }

	public static void checkGpgPopup(String msg) {
        try {
            JSONObject jobj = new JSONObject(msg);
			// serverType defaults to an empty string when absent.
			String serverType = jobj.optString("serverType");
            GooglePlayGamesHelperNew.checkGpgPopup(serverType,new XinydInterface.onCheckGpgListener() {
                @Override
                public void onSuccessed(String popType, String loginType, JSONObject gpgInfo, JSONObject lastUserByDevice) {
                    JSONObject jobj = new JSONObject();
                    try {
                        // Both outcomes use opCode 46. Success nests gpgInfo and lastUserByDevice
                        // as JSON values; org.json's put drops a key whose value is null.
                        jobj.put("opCode", 46);
                        jobj.put("status", 1);
						jobj.put("popType", popType);
						jobj.put("loginType", loginType);
						jobj.put("gpgInfo", gpgInfo);
						jobj.put("lastUserByDevice", lastUserByDevice);
					} catch(JSONException e){
                        e.printStackTrace();
                    }
                    String jsonStr = jobj.toString();
                    XinydUtils.logD("result1: " + jsonStr);
                    UnityCallBack.unitySendMesage(jsonStr);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    JSONObject jobj = new JSONObject();
                    try {
                        jobj.put("opCode", 46);
                        jobj.put("status", 0);
                        // Failure sends the SDK's error code and message in place of the nested
                        // objects.
                        jobj.put("errorCode", errorCode);
                        jobj.put("errorMsg", errorMsg);
                    } catch(JSONException e){
                        e.printStackTrace();
                    }
                    String jsonStr = jobj.toString();
                    XinydUtils.logD("result1: " + jsonStr);
                    UnityCallBack.unitySendMesage(jsonStr);
                }
            });
        }catch (Exception ex) {
            SDKLog.writeExceptionLog(ex);
        }
    }

    public static void unlockAchievement(String achievementId) {
        try {
            // achievementId is the raw msg text. An exception from the helper is logged, and no
            // reply is sent in either case.
            GooglePlayGamesAchievementHelper.unlockAchievement(Constant.activity,achievementId);
        } catch (Exception ex) {
            SDKLog.writeExceptionLog(ex);
        }
    }

	public static void incrementAchievement(String achievementId){
		try {
			// The count is always exactly one step; this entry gives Unity no way to pass a larger
			// increment.
			GooglePlayGamesAchievementHelper.incrementAchievement(Constant.activity,achievementId,1);
		} catch (Exception ex) {
			SDKLog.writeExceptionLog(ex);
		}
	}

    public static void loadAchievements(String force) {
        try {
            // parseBoolean returns true only for "true" in any letter case; any other text,
            // including null, means false.
            boolean forceUpdate = Boolean.parseBoolean(force);
            GooglePlayGamesAchievementHelper.loadAchievements(Constant.activity,forceUpdate,new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
                @Override
                public void onComplete(Task<AnnotatedData<AchievementBuffer>> task) {
                    JSONObject jobj = new JSONObject();
                    try {
                        // An unsuccessful task reports status 0 with a null array and a fixed
                        // message.
                        if (task.isSuccessful()) {
                            // get() unwraps the AchievementBuffer from the AnnotatedData result.
                            AchievementBuffer buffer = task.getResult().get();
                            JSONArray jsonArray = new JSONArray();
                            // Each entry is copied into a plain JSON object so the data is still
                            // usable after the buffer is released below.
                            for(int i = 0; i < buffer.getCount(); i++) {
                                JSONObject json = new JSONObject();
                                json.put("achievementId", buffer.get(i).getAchievementId());
                                json.put("name", buffer.get(i).getName());
                                json.put("description", buffer.get(i).getDescription());
                                json.put("type", buffer.get(i).getType());
                                json.put("state", buffer.get(i).getState());
                                json.put("lastUpdatedTimestamp", buffer.get(i).getLastUpdatedTimestamp());
                                json.put("xpValue", buffer.get(i).getXpValue());
                                // Type 1 is the library's incremental achievement type. Only those
                                // entries carry step counts, so other types leave out both step
                                // keys.
                                if(buffer.get(i).getType() == 1) {
                                    json.put("currentSteps", buffer.get(i).getCurrentSteps());
                                    json.put("totalSteps", buffer.get(i).getTotalSteps());
                                }
                                jsonArray.put(json);
                            }
                            // release() frees the buffer's backing data, so every field must be
                            // copied before this line.
                            buffer.release();
                            XinydUtils.logD("loadAchievements result: " + jsonArray.toString());
                            UnityCallBack.loadAchievementsCallback(1, jsonArray, "");
                        } else {
                            UnityCallBack.loadAchievementsCallback(0, null, "load achievements failed");
                        }
                    } catch(JSONException e){
                        // A JSONException here skips both the success and the failure callback, so
                        // Unity then gets no reply.
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception ex) {
            SDKLog.writeExceptionLog(ex);
        }
    }

    public static void setAchievementSteps(String msg) {
        try {
            JSONObject jobj = new JSONObject(msg);
            String achievementId = jobj.optString("achievementId", "");
            // A missing steps key yields -1 and a missing id yields an empty string; both go to
            // setSteps unchecked.
            int numSteps = jobj.optInt("steps", -1);
            GooglePlayGamesAchievementHelper.setSteps(Constant.activity,achievementId,numSteps);
        } catch (Exception ex) {
            SDKLog.writeExceptionLog(ex);
        }
    }

    public static void showAchievements(String msg) {
        // Opens the achievements UI on the shared activity; msg is ignored.
        GooglePlayGamesAchievementHelper.showAchievements(Constant.activity);
    }

    public static void markLoginFailed(String msg) {
        // The IP is saved only if none is stored yet, so the first failure's address is kept and
        // later failures leave it alone. checkLoginIp compares against this stored value.
        if (XinydSharedPreferencesUtils.getStringValue("local_ip").isEmpty()) {
            XinydSharedPreferencesUtils.saveStringValue("local_ip", Constant.localIp);
        }
        // The restart flag is set to true once; nothing in this method ever clears it.
        if (!XinydSharedPreferencesUtils.getBooleanValue("need_restart"))
            XinydSharedPreferencesUtils.saveBooleanValue("need_restart", true);
    }

    public static void checkRestart(String msg) {
        // result stays 0 unless Constant.hasRestart is true. The reply uses opCode 47 and always
        // has status 1.
        int result = 0;
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("opCode", 47);
            jobj.put("status", 1);
            result = Constant.hasRestart ? 1 : 0;
            jobj.put("hasRestarted", result);
        } catch(JSONException e){
            e.printStackTrace();
        }
        String jsonStr = jobj.toString();
        XinydUtils.logD("result1: " + jsonStr);
        UnityCallBack.unitySendMesage(jsonStr);
    }

    public static void checkLoginIp(String msg) {
        PingUtils.getIp(new XinydInterface.onGetIpListener() {
            @Override
            public void onSuccessed(String localIp) {
                JSONObject jobj = new JSONObject();
                try {
                    int result;
                    // The stored IP from markLoginFailed is compared with the freshly fetched one.
                    // For example, equal strings give hasChanged 0, and any difference, including
                    // an empty stored value against a real one, gives 1.
                    String originLocalIp = XinydSharedPreferencesUtils.getStringValue("local_ip");
                    result = originLocalIp.equals(localIp) ? 0 : 1;
                    jobj.put("opCode", 48);
                    jobj.put("status", 1);
                    jobj.put("hasChanged", result);
                } catch(JSONException e){
                    e.printStackTrace();
                }
                String jsonStr = jobj.toString();
                XinydUtils.logD("result1: " + jsonStr);
                UnityCallBack.unitySendMesage(jsonStr);
            }

            @Override
            public void onFailed() {
                JSONObject jobj = new JSONObject();
                try {
                    jobj.put("opCode", 48);
                    // If the IP lookup fails, only status 0 is sent, with no hasChanged field.
                    jobj.put("status", 0);
                } catch(JSONException e){
                    e.printStackTrace();
                }
                String jsonStr = jobj.toString();
                XinydUtils.logD("result1: " + jsonStr);
                UnityCallBack.unitySendMesage(jsonStr);
            }
        });
    }

    public static void checkVersion(String msg) {
        XinydUtils.getLatestVersion(new XinydInterface.onGetAppVersionListener(){
            // Both outcomes use opCode 49. The version code string is forwarded exactly as the SDK
            // gives it.
            public void onSuccessed(String latestVersionCode) {
                JSONObject jobj = new JSONObject();
                try {
                    jobj.put("opCode", 49);
                    jobj.put("status", 1);
                    jobj.put("latestVersion", latestVersionCode);
                } catch(JSONException e){
                    e.printStackTrace();
                }
                String jsonStr = jobj.toString();
                XinydUtils.logD("result1: " + jsonStr);
                UnityCallBack.unitySendMesage(jsonStr);
            }

            public void onFailed(int errorCode, String errorMsg) {
                JSONObject jobj = new JSONObject();
                try {
                    jobj.put("opCode", 49);
                    jobj.put("status", 0);
                    jobj.put("errorCode", errorCode);
                    jobj.put("errorMsg", errorMsg);
                } catch(JSONException e){
                    e.printStackTrace();
                }
                String jsonStr = jobj.toString();
                XinydUtils.logD("result1: " + jsonStr);
                UnityCallBack.unitySendMesage(jsonStr);
            }
        });
    }

    /**
     * One listener class serves the three experiment lookups. The opCode given at construction
     * tags each reply, so the same code answers both success and failure for that lookup.
     */
    static class onGetExperimentGroupListenerImpl implements XinydInterface.onGetExperimentGroupListener {
        int opCode;
        public onGetExperimentGroupListenerImpl(int opCode) {
            super();
            this.opCode = opCode;
        }

        @Override
        public void onSuccessed(JSONArray groupInfo, String msg) {
            JSONObject jobj = new JSONObject();
            try {
                // Success sends status 1 with the group array and also forwards msg under
                // errorMsg, so that key is present on success too.
                jobj.put("opCode", opCode);
                jobj.put("status", 1);
                jobj.put("groupInfo", groupInfo);
                jobj.put("errorMsg", msg);
            } catch(JSONException e){
                e.printStackTrace();
            }
            String jsonStr = jobj.toString();
            XinydUtils.logD("result1: " + jsonStr);
            UnityCallBack.unitySendMesage(jsonStr);
        }

        @Override
        public void onFailed(int errorCode, String msg) {
            JSONObject jobj = new JSONObject();
            try {
                // Failure has no groupInfo key; errorCode and errorMsg describe the failure.
                jobj.put("opCode", opCode);
                jobj.put("status", 0);
                jobj.put("errorCode", errorCode);
                jobj.put("errorMsg", msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String jsonStr = jobj.toString();
            XinydUtils.logD("result1: " + jsonStr);
            UnityCallBack.unitySendMesage(jsonStr);
        }
    }

    public static void getExperimentalGroupsByDeviceId(String msg) {
        try {
            JSONObject jobj = new JSONObject(msg);
            String scene = jobj.optString("scene");
            // The device-based lookup replies under opCode 50, and scene defaults to empty.
            XinydExperiment.getExperimentalGroupsByDeviceId(scene, new onGetExperimentGroupListenerImpl(50));
        } catch(Exception ex) {
            SDKLog.writeExceptionLog(ex);
        }
    }

    public static void getExperimentalGroupsByUserId(String msg) {
        try {
            JSONObject jobj = new JSONObject(msg);
            String scene = jobj.optString("scene");
            // Works like the device lookup, but goes by user and tags its replies 51.
            XinydExperiment.getExperimentalGroupsByUserId(scene, new onGetExperimentGroupListenerImpl(51));
        } catch(Exception ex) {
            SDKLog.writeExceptionLog(ex);
        }
    }

    public static void getExperimentalGroupsByPlayerId(String msg) {
        try {
            JSONObject jobj = new JSONObject(msg);
            String scene = jobj.optString("scene");
            // Every identifier, createTime included, is read as a string, and missing keys become
            // empty strings. Replies are tagged 52.
            String playerid = jobj.optString("playerID");
            String serverid = jobj.optString("serverID");
            String createTime = jobj.optString("createTime");
            String createCountryCode = jobj.optString("createCountryCode");
            XinydExperiment.getExperimentalGroupsByPlayerId(scene,playerid,serverid,createTime,createCountryCode,new onGetExperimentGroupListenerImpl(52));
        } catch(Exception ex) {
            SDKLog.writeExceptionLog(ex);
        }
    }

    public static void uploadTargetExperimentalLog(String msg) {
        try {
            JSONObject jobj = new JSONObject(msg);
            // The JSON keys differ from the SDK's parameters: eventValue becomes the current value
            // and trackingGroup becomes the event parameter.
            String expid = jobj.optString("expID", "");
            String playerid = jobj.optString("playerID", "");
            String event_name = jobj.optString("eventName", "");
            String current_value = jobj.optString("eventValue", "");
            String event_param = jobj.optString("trackingGroup", "");
            XinydExperiment.uploadTargetExperimentalLog(expid,playerid,event_name,current_value,event_param);
        } catch (Exception ex) {
            SDKLog.writeExceptionLog(ex);
        }
    }

    public static String devideGroups(String msg) {
        try {
            JSONObject jobj = new JSONObject(msg);
            String groups = jobj.optString("groups", "");
            String unique_key = jobj.optString("uniqueKey", "");

            // The device ID in Constant is combined with groups and uniqueKey to pick a group. Any
            // exception, parse failures included, returns an empty string instead.
            return XinydExperiment.devideGroup(Constant.deviceID, groups, unique_key);
        } catch (Exception ex) {
            return "";
        }
    }

    public static void getFbMePicture(String msg) {
        FacebookHelper.getFbMePicture(new XinydInterface.onGetFacebookPictureListener() {
            public void onSuccess(String pictureUrl) {
                // Replies use opCode 53: status 1 with the picture URL, or 0 with an empty URL.
                UnityCallBack.getFbMePicture(53, 1, pictureUrl);
            }

            public void onFailed() {
                UnityCallBack.getFbMePicture(53, 0, "");
            }
        });
    }

    public static void getFbFriendsList(String msg) {
        FacebookHelper.getFbFriendsList(new XinydInterface.onGetFacebookFriendsListener() {
            @Override
            public void onSuccess(ArrayList<FacebookFriend> friendList) {
                try {
                    JSONArray jsonArray = new JSONArray();
                    // Each friend becomes an object with uid, name and picture. Any exception
                    // while building them turns the whole reply into a failure with code -1 and
                    // the exception message.
                    for(FacebookFriend friend : friendList) {
                        JSONObject json = new JSONObject();
                        json.put("uid", friend.getUid());
                        json.put("name", friend.getName());
                        json.put("picture", friend.getPicture());
                        jsonArray.put(json);
                    }
                    // Codes sent with opCode 54 are 0 on success, 1 when no account is bound, 401
                    // on token failure, and -1 otherwise.
                    UnityCallBack.getFbFriendsList(54, 1, 0, "", jsonArray);
                } catch (Exception ex) {
                    UnityCallBack.getFbFriendsList(54, 0, -1, ex.getMessage(), null);
                }
            }

            @Override
            public void onNoBind() {
                UnityCallBack.getFbFriendsList(54, 0, 1, "No bind FB", null);
            }

            @Override
            public void onTokenFailure() {
                UnityCallBack.getFbFriendsList(54, 0, 401, "Token Failure", null);
            }

            @Override
            public void onFailed(String errMsg) {
                UnityCallBack.getFbFriendsList(54, 0, -1, errMsg, null);
            }
        });
    }

    public static void checkPicAccess(String msg) {
        // From API level 29 up, access is reported as granted without checking the storage
        // permission.
        if (Build.VERSION.SDK_INT >= 29) {
            UnityCallBack.checkPicAccess(55, 1);
        } else {
            // Below level 29, the write-storage permission maps to 1 when held, -1 when never
            // requested, and 0 when refused once or when the prompt will no longer show.
            XinydPermission.checkPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new XinydInterface.onCheckPermissionListener() {
                @Override
                public void onHasPermission() {
                    UnityCallBack.checkPicAccess(55, 1);
                }

                @Override
                public void onNotRequest() {
                    UnityCallBack.checkPicAccess(55, -1);
                }

                @Override
                public void onRefusedOnce() {
                    UnityCallBack.checkPicAccess(55, 0);
                }

                @Override
                public void onNoTips() {
                    UnityCallBack.checkPicAccess(55, 0);
                }
            });
        }
    }

    public static void requestPicAccess(String msg) {
        // Reuses the checkPicAccess callback under opCode 56. Every failure reason maps to 0.
        XinydPermission.requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new XinydInterface.onRequestPermissionListener() {
            @Override
            public void onSuccessed() {
                UnityCallBack.checkPicAccess(56, 1);
            }

            @Override
            public void onFailed(int reaseon) {
                UnityCallBack.checkPicAccess(56, 0);
            }
        });
    }

    public static void jumpToAppSetting(String msg) {
        // msg is ignored; this opens the app's system settings page.
        NotificationUtils.jumpToAppSettings();
    }

    public static void initContext(String msg) {
        // Only 1 or 0 is reported; the listener's failure message is not forwarded.
        ApmAgent.initContext(new XinydInterface.onAPMInitContextListener() {
            @Override
            public void onSuccess() {
                UnityCallBack.apmInitContext(1);
            }

            @Override
            public void onFailed(String msg) {
                UnityCallBack.apmInitContext(0);
            }
        });
    }

    public static void markSceneFin(String msg) {
        try {
            JSONObject jobj = new JSONObject(msg);
            // A missing length becomes -1 before it is handed to the APM singleton.
            int playerStateLength = jobj.optInt("playerStateLength", -1);
            XydApm.getInstance().markSceneFin(playerStateLength);
        } catch (Exception ex) {
            SDKLog.writeExceptionLog(ex);
        }
    }

    public static void addPlayerState(String msg) {
        try {
            JSONObject jobj = new JSONObject(msg);
            String sceneName = jobj.optString("sceneName", "");
            // timestamp is read as a long and becomes -1 when missing, while sceneName and state
            // default to empty.
            long elapsedSession = jobj.optLong("timestamp", -1);
            String dataTypeValueString = jobj.optString("state", "");
            XydApm.getInstance().addPlayerState(sceneName, elapsedSession, dataTypeValueString);
        } catch (Exception ex) {
            SDKLog.writeExceptionLog(ex);
        }
    }

    public static void changeAppIcon(String msg) {
        try {
            JSONObject jobj = new JSONObject(msg);
            String icon = jobj.optString("icon", "");
            // true is passed as the first argument together with the icon name, which defaults to
            // empty.
            IconChangeUtils.changeAppIcon(true, icon);
        } catch (Exception ex) {
            SDKLog.writeExceptionLog(ex);
        }
    }

    public static void triggerDeeplinkCallback(String msg) {
        // msg is ignored; the stored deeplink callback is triggered.
        XinydDeeplinkValueUtils.triggerDeeplinkCallback();
    }

    public static void testSpeedFromUrls(String msg) {
        try {
            JSONObject jobj = new JSONObject(msg);
            // optJSONArray returns null when urls is missing or not an array, and that null is
            // still passed to the speed test.
            JSONArray urls = jobj.optJSONArray("urls");
            XinydNetwork.testSpeedFromUrls(urls, new XinydInterface.onTestCDNSpeedListener() {
                @Override
                public void onResult(JSONArray resultList) {
                    // Results come back as an array with an empty message, or as null with the
                    // failure message.
                    UnityCallBack.testSpeedFromUrlsCallback(resultList, "");
                }

                @Override
                public void onFailed(String msg) {
                    UnityCallBack.testSpeedFromUrlsCallback(null, msg);
                }
            });
        } catch (Exception ex) {
            // Only parse failures and errors thrown synchronously by the speed test reach this
            // catch.
            SDKLog.writeExceptionLog(ex);
        }
    }

    public static void getSafeAreaPadding(String msg) {
        // The approach depends on API level. Level 30 and above use an insets listener, levels 28
        // and 29 read the root insets once after posting, and older levels report zeros.
        if(Build.VERSION.SDK_INT >= 30){
            // The listener can fire again when insets change, and each firing sends a new callback
            // to Unity.
            KeyboardHeightUtils.addApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    DisplayCutout cutout = insets.getDisplayCutout();
                    boolean isFlip = XinydUIUtils.isFoldableDevice();
					boolean isOnInner = XinydUIUtils.isOnInnerScreen();
                    WindowInsetsCompat compat = WindowInsetsCompat.toWindowInsetsCompat(insets, v);
                    Insets barsInsets = compat.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.systemBars());
                    Insets statusInsets = compat.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars());
                    // When a display cutout is present, its safe insets set all four paddings and
                    // the bar-height branch is skipped.
                    if (cutout != null) {
                        UnityCallBack.getSafeAreaPaddingCallback(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight(),
                                cutout.getSafeInsetTop(), cutout.getSafeInsetBottom());
                    } else {
                        // Without a cutout, only a top padding is computed. It uses the larger of
                        // the system-bar and status-bar top insets, both taken regardless of bar
                        // visibility.
                        final int topBarHeight = Math.max(barsInsets.top, statusInsets.top);
                        final View testView = Constant.activity.getWindow().getDecorView();
                        testView.post(new Runnable() {
                            @Override
                            public void run() {
                                // subtract the part of the bar height already above the window's top
                                int[] location = new int[2];
                                // The position is read inside the posted Runnable so the decor
                                // view has been laid out; max(0, ...) keeps a window that starts
                                // above the screen top from giving a negative offset.
                                testView.getLocationOnScreen(location);
                                int screenTopY = Constant.activity.getWindowManager().getCurrentWindowMetrics().getBounds().top;
                                int realTopY = Math.max(0, location[1]-screenTopY);
                                // Example: bar height 80 with the window top at 100 on a screen
                                // starting at 0 gives realTopY 100 and padding max(0, 80-100) = 0.
                                // A window at 0 gives padding 80.
                                UnityCallBack.getSafeAreaPaddingCallback(0, 0, Math.max(0, topBarHeight-realTopY), 0);
                            }
                        });
                    }
                    // The insets are returned unchanged so other consumers still see them.
                    return insets;
                }
            });
        } else if (Build.VERSION.SDK_INT >= 28){
            final View testView = Constant.activity.getWindow().getDecorView();
            // Posting defers the read until the decor view is attached, since getRootWindowInsets
            // returns null before that.
            testView.post(new Runnable() {
                @Override
                public void run() {
                    WindowInsets windowInsets = testView.getRootWindowInsets();
                    XinydUtils.logE("windowInsets ===> " + windowInsets);
                    if (windowInsets != null) {
                        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                        if (displayCutout != null) {
                            UnityCallBack.getSafeAreaPaddingCallback(displayCutout.getSafeInsetLeft(),
                                    displayCutout.getSafeInsetRight(), displayCutout.getSafeInsetTop(),
                                    displayCutout.getSafeInsetBottom());
                        } else {
                            // Both a missing cutout and missing insets report zero padding on
                            // every side.
                            UnityCallBack.getSafeAreaPaddingCallback(0, 0, 0, 0);
                        }
                    } else {
                        UnityCallBack.getSafeAreaPaddingCallback(0, 0, 0, 0);
                    }
                }
            });
        } else {
            // DisplayCutout only exists from API 28, so older devices get zero padding all round.
            UnityCallBack.getSafeAreaPaddingCallback(0, 0, 0, 0);
        }
    }

    public static void recommendedCDN(String msg) {
        XinydNetwork.recommendedCDN(new XinydInterface.onRecommendedCDNListener() {
            @Override
            public void onSuccessed(String cdn) {
                // Success sends the CDN with an empty message and status 1; failure sends an empty
                // CDN with the message and status 0.
                UnityCallBack.recommendedCDNCallback(cdn,"",1);
            }

            @Override
            public void onFailed(String msg) {
                UnityCallBack.recommendedCDNCallback("", msg, 0);
            }
        });
    }

    public static void shareLink(String msg){
		try{
			final JSONObject jobj = new JSONObject(msg);
			// Every field defaults to an empty string. deeplinkValue is passed in the position the
			// share call uses for the player ID.
			final String tpCode = jobj.optString("tpCode", "");
			final String type = jobj.optString("type", "");
			final String subType = jobj.optString("subType", "");
			final String playerId = jobj.optString("deeplinkValue", "");
			final String imgSrc = jobj.optString("imgSrc", "");
			final String title = jobj.optString("title", "");
			final String desc = jobj.optString("desc", "");
			final String linkParams = jobj.optString("linkParams", "");
			XinydShareUtils.shareLink(tpCode, type, subType,
					playerId, imgSrc, title, desc, linkParams,
					new XinydInterface.onPhotoShareListener() {
                @Override
                public void onSuccessed() {
                    // Status is 1 on success, 0 on failure and -1 on cancel, each paired with the
                    // requested tpCode.
                    UnityCallBack.shareLinkCallback(tpCode, 1);
                }

                @Override
                public void onFailed() {
                    UnityCallBack.shareLinkCallback(tpCode, 0);
                }

                @Override
                public void onCanceled() {
                    UnityCallBack.shareLinkCallback(tpCode, -1);
                }

                // A missing file sends no callback at all.
                @Override
                public void onFileNotExist() {
                }
            });
		} catch (Exception e) {
			// Parse failures only print a stack trace, without using the SDK log, and Unity gets
			// no reply.
			e.printStackTrace();
		}
    }

    public static String isDaylightSavingTime(String msg) {
        // Uses the device's default time zone at the current instant; "1" means daylight time is
        // in effect right now.
        if(TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
            return "1";
        } else {
            return "0";
        }
    }

    public static String getOrientation(String msg) {
        Configuration config = Constant.activity.getResources().getConfiguration();
        // Returns the Configuration orientation constant as text, for example "1" for portrait and
        // "2" for landscape.
        return String.valueOf(config.orientation);
    }

    public static void updateAppBySDK(String msg) {
        // msg is ignored; the update is left entirely to AutoUpdater.
        AutoUpdater.updateApp();
    }

    public static void checkCpuType(String msg) {
        // A new EmulatorChecker is created for each call, and its result arrives through
        // onReceive.
        new EmulatorChecker().checkEmulator(new EmulatorChecker.CheckResult() {
			@Override
			public void onReceive(String system) {
                // Only an "ARM" result gets the extra model check, which runs on the UI thread.
                // Any other result is forwarded as received, on whatever thread the checker calls
                // back on.
                if (system.equals("ARM")) {
                    Constant.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A model name equal to "0x61" turns the reply into "ARM-0x61"; any
                            // other name leaves it as plain "ARM".
                            if (XinydAntiSpam.getInstance().GetCpuModelName().equals("0x61")) {
                                UnityCallBack.checkCpuTypeCallback("ARM-0x61");
                            } else {
                                UnityCallBack.checkCpuTypeCallback("ARM");
                            }
                        }
                    });
                } else {
                    UnityCallBack.checkCpuTypeCallback(system);
                }
			}
		});
    }

    public static void showMinorAuthenticationView(final String msg) {
        // The raw msg is passed through. Unity is told only that the view closed, with no result
        // data.
        XinydMinorUtils.showMinorAuthenticationView(msg, new XinydMinorUtils.OnCloseMinorAutnenticationViewListener() {
            @Override
            public void onClosed() {
                UnityCallBack.showMinorAuthenticationViewCallback();
            }
        });
    }

    public static void checkDiscordUserInServer(final String msg) {
        // msg is forwarded unparsed. The reply carries the result object with an empty message, or
        // null with the failure message.
        XinydThirdPartyUtils.checkDiscordUserInServer(msg, new XinydInterface.onCheckDiscordUserInServerListener(){
            @Override
            public void onSuccess(JSONObject resultJsonObject) {
                UnityCallBack.checkDiscordUserInServerCallback(resultJsonObject, "");
            }

            @Override
            public void onFailed(String msg) {
                UnityCallBack.checkDiscordUserInServerCallback(null, msg);
            }
        });
    }

    public static void compressorImageFromAlbum(String msg) {
        try {
            JSONObject jobj = new JSONObject(msg);
            // compressorSize defaults to 1 and maxSize to 10 when absent; LocalPictureHelper
            // defines what units they use.
            int compressorSize = jobj.optInt("compressorSize",1);
            int outputMaxSize = jobj.optInt("maxSize",10);
            LocalPictureHelper.compressorImageFromAlbum(compressorSize, outputMaxSize, new XinydInterface.onCompressorImageFromAlbumListener() {
                @Override
                public void onSuccess(int width, int height, String path) {
                    UnityCallBack.compressorImageFromAlbumCallback(width, height, path, false, "");
                }

                @Override
                public void onExceedsMaxValue() {
                    // Going over the maximum is reported with a true flag and zero size. A failure
                    // instead sends false plus a message.
                    UnityCallBack.compressorImageFromAlbumCallback(0, 0, "", true, "");
                }

                @Override
                public void onFailed(String msg) {
                    UnityCallBack.compressorImageFromAlbumCallback(0, 0, "", false, msg);
                }
            });
        } catch (Exception ex) {
            // Parse errors only print a stack trace, and no callback is sent.
            ex.printStackTrace();
        }
    }

    public static void getExternalPayUrl(String msg){
        try {
            JSONObject jobj = new JSONObject(msg);
            String giftbagId = jobj.optString("giftbagId", "");
            String playerId = jobj.optString("playerId", "");
            String serverId = jobj.optString("serverId", "");
            String extra = jobj.optString("extra", "");
            // Fields default to empty strings, and no URL is returned from this method.
            XinydUtils.getExternalPayUrl(giftbagId, playerId, serverId, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendProtoDataToPubSub(String msg){
        // msg is ignored; proto data is sent for the NORMAL data source.
        BigDataTrack.sendProtoDataToPubSub(BigDataTrack.DataSource.NORMAL);
    }

    public static void getDeviceResolution(String msg) {
        DisplayMetrics dm = new DisplayMetrics();
        // Width and height come from the default display's metrics, in pixels.
        Constant.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        UnityCallBack.getDeviceResolutionCallback(dm.widthPixels, dm.heightPixels);
    }

    //-----------------------------------------------AppLovin start--------------------------------------------------

    public static String isAppLovinReady(String msg) {
        // The readiness text is fetched twice, once for the log and once for the return value.
        XinydUtils.logD("isAppLovinReady ->" + XinydAppLovin.isAppLovinReady());
        return XinydAppLovin.isAppLovinReady();
    }

    public static void createRewardedAd(String msg){
        // msg is passed through unparsed, as in showRewardedAd.
        XinydAppLovin.createRewardedAd(msg);
    }

    public static void showRewardedAd(String msg){
        XinydAppLovin.showRewardedAd(msg);
    }

    public static String isAdReady(String msg){
        XinydUtils.logD("isAdReady ->" + XinydAppLovin.isAdReady());
        // Like isAppLovinReady, this logs the value and then fetches it again to return it.
        return XinydAppLovin.isAdReady();
    }

    //-----------------------------------------------AppLovin end----------------------------------------------------

	public static String getKeyboardHeight(String msg){
		// Converts the keyboard height to text. The API-30 helper's value is used whatever the
		// device's level.
		return String.valueOf(KeyboardHeightUtils.getKeyboardAPI30());
	}

	public static String currentNetworkType(String msg){
		// Returns the network status text exactly as XinydNetwork reports it.
		return XinydNetwork.getNetworkStatus();
	}

	public static  String getCurrentDomain(String msg){
		// Returns the configured platform URL held in Constant.
		return Constant.platformURL;
	}

    public static void openPayLoading(String msg){
        // Only the exact string "1" turns the loading flag on; any other value, including "true",
        // turns it off.
        if(msg.equals("1")){
            Constant.openPayLoading = true;
        }else{
            Constant.openPayLoading = false;
        }
    }

    public static void addCalendarEvent(String msg){
        try {
            JSONObject jobj = new JSONObject(msg);
            String title = jobj.optString("title", "");
            String description = jobj.optString("description", "");
            String startTime = jobj.optString("startTime", "");
            String endTime = jobj.optString("endTime", "");
            // reminderMinutes defaults to 10. All replies use opCode 74: status 1 with the event
            // ID, or 0 with a code and message.
            int reminderMinutes = jobj.optInt("reminderMinutes", 10);
            XinydCalendarUtils.addCalendarEvent(title, description, startTime, endTime, reminderMinutes, new XinydInterface.onCalendarEventListener() {
                @Override
                public void onSuccess(long eventId) {
                    UnityCallBack.calendarCallback(74, 1, eventId, 0, "");
                }

                @Override
                public void onFailed(int errorCode, String msg) {
                    UnityCallBack.calendarCallback(74, 0, 0, errorCode, msg);
                }
            });
        } catch (Exception ex) {
            SDKLog.writeExceptionLog(ex);
            // Unlike most methods here, a parse failure still answers Unity, with error code 0 and
            // the exception message.
            UnityCallBack.calendarCallback(74, 0, 0, 0,ex.getMessage());
        }
    }

    public static void updateCalendarEvent(String msg) {
        try {
            JSONObject jobj = new JSONObject(msg);
            // A missing eventId becomes 0 and is passed on as is. Replies use opCode 75.
            long eventId = jobj.optLong("eventId", 0);
            String title = jobj.optString("title", "");
            String description = jobj.optString("description", "");
            String startTime = jobj.optString("startTime", "");
            String endTime = jobj.optString("endTime", "");
            int reminderMinutes = jobj.optInt("reminderMinutes", 10);
            XinydCalendarUtils.updateCalendarEvent(eventId, title, description, startTime, endTime, reminderMinutes, new XinydInterface.onCalendarEventListener() {
                @Override
                public void onSuccess(long eventId) {
                    UnityCallBack.calendarCallback(75, 1, eventId, 0, "");
                }

                @Override
                public void onFailed(int errorCode, String msg) {
                    UnityCallBack.calendarCallback(75, 0, 0, errorCode, msg);
                }
            });
        } catch (Exception ex) {
            SDKLog.writeExceptionLog(ex);
            UnityCallBack.calendarCallback(75, 0, 0, 0,ex.getMessage());
        }
    }

    public static void deleteCalendarEvent(String msg){
        try {
            JSONObject jobj = new JSONObject(msg);
            // Deletion replies under opCode 76, with the same layout as adding an event.
            long eventId = jobj.optLong("eventId", 0);
            XinydCalendarUtils.deleteCalendarEvent(eventId, new XinydInterface.onCalendarEventListener() {
                @Override
                public void onSuccess(long eventId) {
                    UnityCallBack.calendarCallback(76, 1, eventId, 0, "");
                }

                @Override
                public void onFailed(int errorCode, String msg) {
                    UnityCallBack.calendarCallback(76, 0, 0, errorCode, msg);
                }
            });
        } catch (Exception ex) {
            SDKLog.writeExceptionLog(ex);
            UnityCallBack.calendarCallback(76, 0, 0, 0, ex.getMessage());
        }
    }

    public static void queryCalendarEvent(String msg){
        try {
            JSONObject jobj = new JSONObject(msg);
            // Queries reply under opCode 77, and success returns the event ID the helper reports.
            long eventId = jobj.optLong("eventId", 0);
            XinydCalendarUtils.queryCalendarEvent(eventId, new XinydInterface.onCalendarEventListener() {
                @Override
                public void onSuccess(long eventId) {
                    UnityCallBack.calendarCallback(77, 1, eventId, 0, "");
                }

                @Override
                public void onFailed(int errorCode, String msg) {
                    UnityCallBack.calendarCallback(77, 0, 0, errorCode, msg);
                }
            });
        } catch (Exception ex) {
            SDKLog.writeExceptionLog(ex);
            UnityCallBack.calendarCallback(77, 0, 0, 0,ex.getMessage());
        }
    }

    public static void bindSocialAccount(String msg){
        try {
            JSONObject jobj = new JSONObject(msg);
            String channel = jobj.optString("channel", "");
            // Only the channel is read, and nothing is returned to Unity from this method.
            XinydUtils.getaddfriendlink(channel);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void checkExternalBillingAvailable(String msg) {
        // msg is ignored, and this method sends no reply of its own.
        ExternalBillingHelper.checkExternalBillingAvailable();
    }

    public static void startExternalBillingPay(String msg) {
        // The whole msg string is forwarded unparsed.
        ExternalBillingHelper.startExternalBillingPay(msg);
    }

    public static void openExternalContentUrl(String msg) {
        ExternalBillingHelper.openExternalContentUrl();
    }

    public static void shareImageToIns(String msg){
        try{
            final JSONObject jobj = new JSONObject(msg);
            String type = jobj.optString("type", "");
            String subType = jobj.optString("subType", "");
            // imgPath is passed as the image source, and type and subType default to empty.
            String imgSrc = jobj.optString("imgPath", "");
            XinydShareUtils.shareImageToIns(type,subType,imgSrc,new XinydInterface.onThirdPartyShareListener() {
                @Override
                public void onSuccessed() {
                    // Cancellation reports 0, the same as failure, so Unity cannot tell the two
                    // apart.
                    UnityCallBack.shareImageToInsCallback(1);
                }

                @Override
                public void onFailed() {
                    UnityCallBack.shareImageToInsCallback(0);
                }

                @Override
                public void onCanceled() {
                    UnityCallBack.shareImageToInsCallback(0);
                }
            });
        } catch (Exception e) {
            // Parse failures only print a stack trace, and Unity gets no reply.
            e.printStackTrace();
        }
    }

    public static void recommendRoutine(String msg) {
        XinydNetwork.recommendRoutine(new XinydInterface.onRecommendRoutineListener() {
            @Override
            public void onSuccessed(String platform_url, String ccu_url, String asset_url) {
                // Status 1 comes with the three URLs; status 0 comes with empty URLs and the error
                // message.
                UnityCallBack.recommendRoutineCallback(1, platform_url, ccu_url, asset_url, "");
            }

            @Override
            public void onFailed(String errorMsg) {
                UnityCallBack.recommendRoutineCallback(0,"","","",errorMsg);
            }
        });
    }

    //手动触发弹出隐私协议框
    public static void showPrivacyView(String msg) {
        // This is a separate entry from showPrivacyDialogView; both ignore msg.
        PrivacyPolicyDialog.showPrivacyView();
    }

    public static void checkGameStatsAvailable(String msg) {
        GooglePlayGamesStatsHelper.checkGameStatsAvailable(new XinydInterface.onCheckGameStatsListener() {
            @Override
            public void onResult(String unavailableReason) {
                // An empty or null reason counts as available, so an availability of 1 always
                // comes with an empty reason.
                boolean isAvailable = TextUtils.isEmpty(unavailableReason);
                UnityCallBack.gameStatsAvailableCallback(isAvailable ? 1 : 0, unavailableReason);
            }
        });
    }

    public static void recordGameStatsEvents(String msg) {
        // msg is forwarded unchanged together with the shared activity; recordGameStatsProgress
        // works the same way.
        GooglePlayGamesStatsHelper.recordEvents(Constant.activity, msg);
    }

    public static void recordGameStatsProgress(String msg) {
        GooglePlayGamesStatsHelper.recordProgress(Constant.activity, msg);
    }

    public static void playNativeVideo(String msg) {
        try {
            JSONObject jobj = new JSONObject(msg);
            // All three fields default to empty strings when absent.
            String videoPath = jobj.optString("videoPath", "");
            String subtitleJson = jobj.optString("subtitleJson", "");
            String skipButtonText = jobj.optString("skipButtonText", "");
            XinydVideoPlayer.play(videoPath, subtitleJson, skipButtonText, new XinydInterface.onNativeVideoListener() {
                @Override
                public void onCompleted() {
                    // Completed and skipped report code 0 and an empty message; only errors carry
                    // a code and text.
                    UnityCallBack.nativeVideoCallback("onCompleted", 0, "");
                }

                @Override
                public void onSkipped() {
                    UnityCallBack.nativeVideoCallback("onSkipped", 0, "");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    UnityCallBack.nativeVideoCallback("onError", errorCode, errorMsg);
                }
            });
        } catch (Exception ex) {
            // Parse failures are logged, and Unity then receives no video callback.
            SDKLog.writeExceptionLog(ex);
        }
    }

}

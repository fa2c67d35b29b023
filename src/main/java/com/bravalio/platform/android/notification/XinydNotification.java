/*
 * Turns an incoming push data map into a system notification, reports its delivery to a tracking
 * endpoint, and handles the runtime notification permission. pushNotification parses the payload
 * and builds a tap intent that carries tracking extras for the launched activity. It then picks a
 * channel, sound, icons and style, posts the notification, and calls sendNotificationToPubSub,
 * which builds an event JSON and hands it to pushNotificationTrack for a background POST. The
 * static switch pushNotification and the counter notificationCount are shared by every call in the
 * process. registerNotification asks for POST_NOTIFICATIONS and reports the outcome through
 * recordNotificationPermissionResult.
 */
package com.bravalio.platform.android.notification;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.config.XinydPermission;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class XinydNotification { 
	private static final String TAG = "xydSDK";
	private static final int BIG = 2; // BIG style for large image type of
										// notification contents.
	private static final int MAX_SIZE = 1048576;
	/**
	 * Global switch set by shouldPushNotification; while it is false, pushNotification returns
	 * before reading the message.
	 */
	public static boolean pushNotification = true;
	/**
	 * Counts shown notifications and feeds the PendingIntent request code; it is static and never
	 * saved, so it restarts at 0 in each new process.
	 */
	private static int notificationCount = 0;

	public static void shouldPushNotification(boolean isPushNotification) {
		pushNotification = isPushNotification;
	}
 
	/**
	 * Receive a push message and display it in the system status bar.
	 * 
	 * @param context
	 * @param params
	 *            ,all data of the push message
	 */
	public static void pushNotification(Context context, Map<String, String> params) {

		if (!pushNotification) {
			return;
		}
		try{
			String packageName = context.getPackageName();

			String defaultmsg = params.get("default");
			String htmlMsg = params.get("html");
			//埋点log_data
			String logData = params.get("log_data");

			Log.d(TAG, "default ---> " + defaultmsg);
			Log.d(TAG, "html ---> " + htmlMsg);
			Log.d(TAG, "log_data ---> " + logData);

			boolean isHtml = false;
			JSONObject json = null;
			// The html field is tried first and marks the content as HTML. Only if it is absent or
			// not valid JSON is default parsed as plain content, and if that fails too, json stays
			// null and nothing is shown.
			try {
				json = new JSONObject(htmlMsg);
				isHtml = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (null == json) {
				try {
					json = new JSONObject(defaultmsg);
				} catch (Exception ex) {
				}
			}

			String title;
			String subtitle;
			String text;
			int notifyId;
			boolean overWrite;
			String soundName;
			String imgUrl = "";
			String iconImg = "";
			String noticeId = "";
			String pushId = "";
			String frontendParams = "";
			String appName = "";
			String home_url = "";

			Uri soundUri = null;

			if (null != json) {
				text = json.optString("text", "");
				title = json.optString("title", "");
				subtitle = json.optString("subtitle", "");
				// notify_id defaults to 2234; together with the tag chosen at the end, it decides
				// which earlier notification this one replaces.
				notifyId = json.optInt("notify_id", 2234);
				overWrite = json.optBoolean("overwrite", false);
				noticeId = json.optString("notice_id", "");
				pushId = json.optString("push_id", "");
				frontendParams = json.optString("frontend_params", "");

				//推送icon
				iconImg = json.optString("icon_img", "");

				imgUrl = json.optString("image_url", "");
				//推送图片大小
				int imgSize = json.optInt("image_size", 0);
				//音频文件名
				soundName = json.optString("soundName", "");
				//上报用
				home_url = json.optString("home_url", "");
				//推送启动appName
				appName = json.optString("app_name", "MainActivity");

				Resources resources = context.getResources();
				// An empty soundName falls back to the resource name "2". The name is looked up as
				// a raw resource, and when found becomes an android.resource URI; otherwise
				// soundUri stays null and the default sound flag is used below.
				if(TextUtils.isEmpty(soundName)){
					soundName = "2";
				}
				int rawId = resources.getIdentifier(soundName, "raw", packageName);

				if(rawId > 0){
					soundUri = Uri.parse("android.resource://" + packageName + "/" + rawId);
				}
				// The tap target is an activity class in the app package named by app_name, so the
				// default MainActivity gives <package>.MainActivity.
				String clsName = context.getPackageName() + "." + appName;
				NotificationManager nm = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				Intent notificationIntent = new Intent("android.intent.action.MAIN");
				notificationIntent.setComponent(new ComponentName(packageName, clsName));
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				// These extras let the launched activity read which push was tapped. The count
				// extra holds the value before the increment, so the first notification carries 0
				// while its request code is 1.
				notificationIntent.putExtra("notice_id", noticeId);
				notificationIntent.putExtra("push_id", pushId);
				notificationIntent.putExtra("frontend_params", frontendParams);
				notificationIntent.putExtra("log_data", logData);
				notificationIntent.putExtra("home_url", home_url);
				notificationIntent.putExtra("xinyd_notification_count", notificationCount);

				// Incrementing before the PendingIntent is built gives each notification a
				// distinct request code. With FLAG_UPDATE_CURRENT, a code reused after a process
				// restart refreshes the extras of any still-pending intent with that code.
				notificationCount++;

				// Each notification gets its own request code, so a tap delivers that notification's
				// extras.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationCount, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
				Notification notification = null;
				Notification.Builder  notificationBuilder ;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// The sound name doubles as the channel id, so each distinct sound gets its
					// own channel. On Android 8 and later a channel's sound and importance are
					// fixed when it is first created, and later calls with the same id do not
					// change them.
					NotificationChannel notificationChannel = new NotificationChannel(soundName, "channel_" + soundName, NotificationManager.IMPORTANCE_HIGH);
					notificationChannel.enableLights(true);
					notificationChannel.setLightColor(Color.GREEN);
					notificationChannel.setShowBadge(true);
					notificationChannel.setBypassDnd(true);
					notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

					if (soundUri != null) {
						notificationChannel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
					}

					nm.createNotificationChannel(notificationChannel);
					notificationBuilder = new Notification.Builder(context, soundName);
				} else {
					notificationBuilder = new Notification.Builder(context);
				}
				//获取icon
				int icon = resources.getIdentifier("ic_stat_name", "drawable", packageName);
				// The small icon is looked up in this order: ic_stat_name as drawable, then as
				// mipmap, then platform as drawable, then as mipmap. If all four are missing, no
				// small icon is set.
				if (icon == 0){
					icon = resources.getIdentifier("ic_stat_name", "mipmap", packageName);
				}

				if(icon == 0){
					icon = resources.getIdentifier("platform", "drawable", packageName);
				}

				if (icon == 0){
					icon = resources.getIdentifier("platform", "mipmap", packageName);
				}

				if(icon > 0){
					notificationBuilder.setSmallIcon(icon);
				}
				//获取设置图片
				Notification.BigPictureStyle BigPictureStyle = new Notification.BigPictureStyle();
				Bitmap imgBitmap = null;
				// The image is fetched synchronously on the calling thread before the notification
				// is posted; downloadPic returns null on any failure, which just drops the
				// picture.
				if (!TextUtils.isEmpty(imgUrl)) {
					imgBitmap = downloadPic(imgUrl);
				}

				boolean isStyle = false;

				// The big picture is used only when image_size equals BIG and the download worked.
				// bigLargeIcon(null) hides the large icon in the expanded view, and isStyle stops
				// the subtitle text style from replacing it.
				if(imgSize == BIG && null != imgBitmap){
					notificationBuilder.setStyle(BigPictureStyle.bigPicture(imgBitmap)
							.bigLargeIcon((Bitmap) null));

					isStyle = true;
				}

				//获取显示设置icon
				if (!TextUtils.isEmpty(iconImg)) {
					int largeIconDrawableResourceId = 0;
					// When no image was downloaded, icon_img names a resource that is tried first
					// as drawable, then as mipmap; a downloaded image takes precedence as the
					// large icon.
					if (null == imgBitmap) {
						largeIconDrawableResourceId = resources.getIdentifier(
								iconImg, "drawable", context.getPackageName());
						imgBitmap = BitmapFactory.decodeResource(resources,
								largeIconDrawableResourceId);
					}

					if (null == imgBitmap){
						largeIconDrawableResourceId = resources.getIdentifier(
								iconImg, "mipmap", context.getPackageName());
						imgBitmap = BitmapFactory.decodeResource(resources,
								largeIconDrawableResourceId);
					}
				}
				if(imgBitmap != null){
					notificationBuilder.setLargeIcon(imgBitmap);
				}

				CharSequence charSequenceText;
				CharSequence charSequenceTitle;

				// Only content taken from the html field is rendered as HTML markup; content from
				// default is shown as literal text here.
				if (isHtml) {
					charSequenceText = Html.fromHtml(text);
					charSequenceTitle = Html.fromHtml(title);
				} else {
					charSequenceText = text;
					charSequenceTitle = title;
				}

				notificationBuilder.setContentText(charSequenceText)
						.setContentTitle(charSequenceTitle).setTicker(charSequenceText);

				if (!TextUtils.isEmpty(subtitle)) {
					//已设置大图样式时不再设置文本样式
					if(!isStyle){
						Spanned contentText;
						if (isHtml) {
							contentText = Html.fromHtml(subtitle + "<br>" + text);
						} else {
							contentText = Html.fromHtml("<b>" + subtitle + "</b>" + "<br>" + text);
						}

						notificationBuilder.setStyle(
								new Notification.BigTextStyle().bigText(contentText));
					}
				}

				// Vibration is always a default, while the default sound is added only when no
				// custom sound resource was found, so the custom and default sounds never both
				// apply.
				int defaultsCode = Notification.DEFAULT_VIBRATE;

				if (null == soundUri) {
					defaultsCode |= Notification.DEFAULT_SOUND;
				} else {
					notificationBuilder.setSound(soundUri);
				}

				// setChannelId repeats the channel already given to the builder; older versions
				// take sound and priority from the notification itself.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					notification = notificationBuilder.setPriority(Notification.PRIORITY_HIGH)
							.setContentIntent(pendingIntent).setAutoCancel(true)
							.setDefaults(defaultsCode).setChannelId(soundName).build();
				} else {
					notification = notificationBuilder.setPriority(Notification.PRIORITY_HIGH)
							.setContentIntent(pendingIntent).setAutoCancel(true)
							.setDefaults(defaultsCode).build();
				}

				//有通知权限时上报埋点
				if (!NotificationUtils.isNotificationEnabled(context)) {
					Log.e(TAG, "no notification permission");
				} else {
					// Delivery tracking with action type 1 runs only in this branch, when
					// notifications are enabled for the app; the notification below is posted
					// either way.
					sendNotificationToPubSub(logData, home_url, pushId, noticeId, 1, frontendParams);
				}

				// Android replaces a notification that has the same tag and id. With overwrite,
				// every message shares the tag "SDK notification", so two messages with notify_id
				// 2234 leave one notification. Without overwrite the text is the tag, so they
				// replace each other only when their text also matches.
				if (overWrite) {
					Log.d(TAG, "overWrite");
					nm.notify("SDK notification", notifyId, notification);
				} else {
					Log.d(TAG, "not overWrite");
					nm.notify(text, notifyId, notification);
				}

			}
		}catch (Exception exception){
			exception.printStackTrace();
		}

	} 

	/**
	 * Uses Constant.activity to get the system service, so it must be set; cancelAll removes every
	 * notification this app has posted.
	 */
	public static void clearAllNotify() {
		NotificationManager nm = (NotificationManager) Constant.activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		try {
			nm.cancelAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing unless logData is non-empty JSON. Its game_id, uid, device_id and player_id
	 * fill the event, and every numeric value is stored as a string.
	 */
	public static void sendNotificationToPubSub(String logData, String home_url, String pushId, String notice_id, int type, String frontend_params){
		Log.d(TAG, "sendNotificationToPubSub action: " + type);

		if (!TextUtils.isEmpty(logData)) {
			try {
				//埋点log_data解析
				JSONObject jsonObject = new JSONObject(logData);
				int product_id = jsonObject.optInt("game_id", 0);
				String uid = jsonObject.optString("uid", "");
				String device_id = jsonObject.optString("device_id", "");
				String player_id = jsonObject.optString("player_id", "");

				JSONObject eventJSONObject = new JSONObject();
				eventJSONObject.put("event_type", String.valueOf(4));
				eventJSONObject.put("action", String.valueOf(type));
				eventJSONObject.put("position", notice_id);

				eventJSONObject.put("timestamp_mills", String.valueOf(System.currentTimeMillis()));
				eventJSONObject.put("type", String.valueOf(510));
				eventJSONObject.put("value_1", pushId);

				eventJSONObject.put("value_2", uid);
				// value_3 is left out, not set empty, when frontend_params is empty.
				if (!TextUtils.isEmpty(frontend_params)) {
					eventJSONObject.put("value_3", frontend_params);
				}

				eventJSONObject.put("value_4", "android");
				eventJSONObject.put("value_5", device_id);
				eventJSONObject.put("game_id", String.valueOf(product_id));
				eventJSONObject.put("player_id", player_id);
				// A fresh random eventid on each call identifies every tracking event.
				eventJSONObject.put("eventid", UUID.randomUUID().toString());

				String data = eventJSONObject.toString();
				Log.d(TAG, "sendNotificationToPubSub data: " + data);
				String url = home_url + "/home_api/push_log_tracking";
				pushNotificationTrack(url, data, device_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static Bitmap downloadPic(String spec) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(spec);
			URLConnection connection = url.openConnection();
			// getContentLength returns -1 when the server sends no length, so such images pass
			// this check and are decoded whatever their size.
			if(connection.getContentLength() >= MAX_SIZE){
				Log.e(TAG, "The image is too large");
				return bitmap;
			}

			InputStream is = null;
			try {
				is = connection.getInputStream();
				// decodeStream returns null for data it cannot decode, which the caller treats
				// like a failed download.
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				if(is != null){
					is.close();
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return bitmap;
	}

	private static void pushNotificationTrack(final String url, final String data, String device_id) {
		// The POST runs on its own thread and its outcome is only logged; the caller never waits
		// for it or retries it.
		final Thread trackThread = new Thread(
				() -> {
					try {
						HttpURLConnection urlConnection = null;
						InputStream inputStream = null;

						Log.d(TAG, "pushNotificationTrack url: " + url);
						URL connectUrl = null;
						try {
							connectUrl = new URL(url);
						} catch (MalformedURLException e) {
							try {
								connectUrl = new URL("https://" + url);
							} catch (MalformedURLException err) {
								Log.d(TAG, "pushNotificationTrack url error: " + url);
								connectUrl = null;
							}
						}
						if (connectUrl == null) {
							return;
						}
						urlConnection = (HttpURLConnection) connectUrl.openConnection();
						// Connecting and reading each time out after 5000 ms.
						urlConnection.setConnectTimeout(5000);
						urlConnection.setReadTimeout(5000);
						urlConnection.setDoOutput(true);
						urlConnection.setDoInput(true);
						urlConnection.setRequestMethod("POST");

						urlConnection.setRequestProperty("Content-Type", "application/json");
						urlConnection.setRequestProperty("Connection", "Keep-Alive");
						// The device id from log_data is sent as a header as well as in the body.
						urlConnection.setRequestProperty("xyd-device-id", device_id);

						urlConnection.connect();

						try {
							OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
							String jsonData = data;

							try {
								out.write(jsonData.getBytes("UTF-8"));
								out.flush();
							} finally {
								out.close();
							}
							int responseCode = urlConnection.getResponseCode();
							XinydUtils.logD("push_log_tracking responseCode: " + responseCode);
							// The response body is read only for HTTP 200; the finally block
							// closes any open stream and disconnects in every case.
							if (responseCode == HttpURLConnection.HTTP_OK) {
								inputStream = urlConnection.getInputStream();
								String result = XinydNetwork.readInputStream(inputStream);
								Log.d(TAG, "push_log_tracking success, result: " + result);
							}
						} finally {
							if (inputStream != null) {
								inputStream.close();
							}
							urlConnection.disconnect();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		);
		trackThread.start();
	}
	
	/**
	 * 通知权限申请
	 */
	public static void registerNotification(){
		//低于Android 13或在Google Play Games PC版上运行时不申请
		if (Build.VERSION.SDK_INT < 33 || XinydUtils.isGooglePlayGamesOnPC()) {//33是TIRAMISU
			return;
		}

		// Reached only on API 33 and later, outside Google Play Games on PC, where
		// POST_NOTIFICATIONS is a runtime permission; elsewhere nothing is requested or reported.
		String[] permissions = new String[]{
				Manifest.permission.POST_NOTIFICATIONS
		};

		XinydPermission.requestPermission(permissions, new XinydInterface.onRequestPermissionListener() {
			@Override
			public void onSuccessed() {
				recordNotificationPermissionResult(true);
				XinydUtils.logD("request POST_NOTIFICATIONS success");
			}

			@Override
			public void onFailed(int i) {
				recordNotificationPermissionResult(false);
				XinydUtils.logD("request POST_NOTIFICATIONS failed");
			}
		});
	}

	/**
	 * Sends the permission result as is_notification_enabled 1 or 0, together with the OS release,
	 * on a background thread; exceptions are only printed and the response is ignored.
	 */
	public static void recordNotificationPermissionResult(final boolean isNotificationEnabled){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> map = new HashMap<>();
					map.put("flag", "request_notification_permission_result");
					map.put("os_version", Build.VERSION.RELEASE);
					if(isNotificationEnabled) {
						map.put("is_notification_enabled", "1");
					} else {
						map.put("is_notification_enabled", "0");
					}

					XinydNetwork.makeRequest(map, "apis/sdk/update_device_info", new XinydInterface.onRequestListener() {
						@Override
						public void onResult(int code, String msg, JSONObject jsonObject) {
						}
					});
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}).start();
	}

}

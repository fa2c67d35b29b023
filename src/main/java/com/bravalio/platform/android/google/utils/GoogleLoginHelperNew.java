/*
 * Signs a user in with Google, either through the Credential Manager sheet or, when Google Play
 * services is unavailable or Constant.useGGWeb is nonzero, through a browser page whose result
 * comes back via onNewIntent. initGoogleSignIn must run first, because login and
 * clearCredentialState read the context, sign-in option, request and cancellation signal it stores
 * in static fields. Each login call replaces the shared static listener, and all callbacks
 * (cancel, error, server exchange, browser return) report to whichever listener was set last. A
 * Credential Manager ID token is not reported directly: it is first sent to the server to obtain a
 * tp_user_id.
 */
package com.bravalio.platform.android.google.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CancellationSignal;
import android.text.TextUtils;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.login.XinydThirdPartyUtils;
import com.bravalio.platform.android.utils.XinydUIUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class GoogleLoginHelperNew{
	/**
	 * Set true when the browser flow starts and reset to false as soon as onNewIntent runs, so it
	 * is true only while a browser login is pending.
	 */
	public static boolean isBrowerLogin = false;

	private static XinydInterface.onThirdPartyLoginListener mListener;
	private static Context mContext;
	private static CancellationSignal cancellationSignal;

	private static CredentialManager credentialManager;
	private static GetCredentialRequest credentialRequest;
	private static GetSignInWithGoogleOption signInWithGoogleOption;
	/**
	 * One worker thread, so Credential Manager callbacks run off the main thread and one at a
	 * time; listener methods called from them also run on this thread.
	 */
	private static final Executor credentialExecutor = Executors.newSingleThreadExecutor();


	public static void initGoogleSignIn(Context context) {

		try {
			// Throws ClassNotFoundException when the googleid library is not on the classpath; the
			// catch below then leaves signInWithGoogleOption null, so a later login reports that
			// the page could not open.
			Class.forName("com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption");

			mContext = context;

			// getIdentifier returns 0 when no string with this name exists in the package, in
			// which case no option or request is built but mContext is still kept.
			int resId = context.getResources().getIdentifier("sign_in_with_google_web_client_id", "string", Constant.packageName);
			if(resId != 0){
				String webClient = context.getString(resId);
				XinydUtils.logE("webClient -> "+webClient);

				signInWithGoogleOption = new GetSignInWithGoogleOption.Builder(webClient).build();


				credentialRequest = new GetCredentialRequest.Builder()
						.addCredentialOption(signInWithGoogleOption)
						.build();

				// Create CancellationSignal
				cancellationSignal = new CancellationSignal();

				// Register a cancellation callback
				cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
					// Runs when the shared cancellationSignal is cancelled; mListener is null if
					// no login has started yet.
					@Override
					public void onCancel() {
						XinydUtils.logE("====cancellationSignal=====");
						if(mListener != null){
							mListener.onCanceled();
						}
					}
				});
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}



	public static void login(XinydInterface.onThirdPartyLoginListener listener) {
		mListener = listener;
		//check here if google service available
		if(checkGoogleService() && Constant.useGGWeb == 0){

			// Null here means initGoogleSignIn was not called, the googleid classes were missing,
			// or the client id resource was absent.
			if(signInWithGoogleOption == null){
				listener.onFailed(-1, XinydUtils.getMessage("sdk_login_page_open_failed"));
				//failed
				return;
			}


			XinydUIUtils.exitImmersive();

			// A new CredentialManager is created on every call from the context saved by
			// initGoogleSignIn.
			credentialManager = CredentialManager.create(mContext);

			Executor executor = credentialExecutor;


			credentialManager.getCredentialAsync(
					mContext,
					credentialRequest,
					cancellationSignal,
					executor,
					new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
						@Override
						public void onResult(GetCredentialResponse getCredentialResponse) {
							// Handle successful response
							XinydUtils.logE("=====getCredentialAsync onResult====");
							Credential credential = getCredentialResponse.getCredential();

							// A response without a credential is reported as a cancellation rather
							// than a failure.
							if(credential == null){
								//cancel
								mListener.onCanceled();
								return;
							}

							// Authenticate with your backend server if necessary
							handleCredential(credential);
						}

						@Override
						public void onError(GetCredentialException e) {
							// Handle error
							XinydUtils.logE("=====GetCredentialException==== "+e.getLocalizedMessage());
							// Every GetCredentialException, including the user dismissing the
							// sheet, is reported as a failure with the retry message rather than
							// as onCanceled.
							mListener.onFailed(-1, XinydUtils.getMessage("sdk_login_failed_retry"));
						}
					}
			);

		}else{
			// Reached when Play services reports anything other than SUCCESS or when
			// Constant.useGGWeb is not 0, even if initGoogleSignIn succeeded.
			loginByWeb();
		}


	}

	private static void loginByWeb(){
		isBrowerLogin = true;
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		String url = Constant.platformURL+"login/goo?game_id="+Constant.gameID+"&device_id="+Constant.deviceID+"&return_url="+Constant.packageName+"://";
		XinydUtils.logE("google login url: "+url);
		Uri contentUrl = Uri.parse(url);
		intent.setData(contentUrl);
		Constant.activity.startActivity(intent);
	}

	private static void handleCredential(Credential credential) {
		// Only Google ID token credentials are handled; any other credential type returns without
		// calling the listener.
		if (credential.getType().equalsIgnoreCase(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL)) {
			GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.getData());
			String email = googleIdTokenCredential.getId();
			String nickName = googleIdTokenCredential.getDisplayName();
			String token = googleIdTokenCredential.getIdToken();

			// The token exchange runs on a new thread so the credential executor thread is not
			// held during the network call.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HashMap<String, String> params = new HashMap<>();
						params.put("token", token);
						params.put("tp_code", "google");

						// The server exchanges the Google ID token for the platform's user id;
						// code 0 means success and any other code is passed to onFailed unchanged.
						XinydNetwork.makeRequest(params, "apis/sdk/get_tp_user_id_by_token", new XinydInterface.onRequestListener() {
							@Override
							public void onResult(int code, String message, JSONObject json) {
								if (code == 0) {
									String tpUserId = "";
									JSONObject object = json.optJSONObject("data");
									if (object != null) {
										tpUserId = object.optString("tp_user_id", "");
									}

									// A success code whose data lacks tp_user_id, or has it empty,
									// is still reported as a failure.
									if (TextUtils.isEmpty(tpUserId)) {
										mListener.onFailed(-1, XinydUtils.getMessage("sdk_account_info_not_found"));
										return;
									}

									HashMap<String, String> params = XinydThirdPartyUtils.getParams(tpUserId, nickName, token, email);
									mListener.onSuccessed(params);
								} else {
									if (mListener != null) {
										mListener.onFailed(code, message);
									}
								}
							}
						});
					} catch (Exception e) {
					}
				}
			}).start();


		}
	}

	/**
	 * Asks Credential Manager to clear its stored sign-in state, as on sign-out; the outcome is
	 * only logged and no listener is told.
	 */
	public static void clearCredentialState(){
		credentialManager = CredentialManager.create(mContext);
		Executor executor = credentialExecutor;
		credentialManager.clearCredentialStateAsync(
				new ClearCredentialStateRequest(),
				null,
				executor,
				new CredentialManagerCallback<Void, ClearCredentialException>() {
						@Override
						public void onResult(Void v) {
							// Handle clearing credential state successfully
							XinydUtils.logE("clearCredentialStateAsync == onResult");
						}

						@Override
						public void onError(ClearCredentialException e) {
							// Handle error
							XinydUtils.logE("clearCredentialStateAsync == onError =="+e.getLocalizedMessage());
						}
				}
		);
	}

	/**
	 * Handles the browser's return from loginByWeb; the browser path supplies no token, so an
	 * empty string is passed where the Credential Manager path passes the ID token.
	 */
	public static void onNewIntent(Intent intent){
		XinydUtils.logE("google login new get google login information from browser");
		Uri uri = intent.getData();
		// Cleared before any check so every return path below ends the pending browser login.
		isBrowerLogin = false;
		if(uri == null){
			mListener.onCanceled();
			return;
		}

		String id = uri.getQueryParameter("id");
		String name = uri.getQueryParameter("name");
		String email = uri.getQueryParameter("email");
		// Both id and name must be present; email may be missing and is passed through as returned
		// by getQueryParameter.
		if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)){
			HashMap<String, String> params = XinydThirdPartyUtils.getParams(id,name, "", email);
			if(mListener!= null) {
				mListener.onSuccessed(params);
			}
		}else{

			if(mListener != null) {
				mListener.onCanceled();
			}
		}
	}

	/**
	 * True only for ConnectionResult.SUCCESS; any other status, such as missing or outdated
	 * services, sends login to the browser flow.
	 */
	public static boolean checkGoogleService(){
		GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
		int res = availability.isGooglePlayServicesAvailable(mContext);
		if(res == ConnectionResult.SUCCESS){
			return true;
		}else{
			//Your device does not support Google Play Service
			return false;
		}
	}

}

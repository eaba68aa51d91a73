/*
 * Acts as the SDK's central singleton: init stores the host Activity as _context, sets up Google
 * Sign-In, Facebook Login and Play Billing, then calls the server INIT endpoint. Each login path
 * (account, guest, stored token, Google, Facebook) builds a JSONObject of parameters, signs it
 * into a URL with SignMaker, fetches it with HttpUtil.get and hands the body to login(String,
 * ...), which decrypts it and fills the static MtConfig.mtUserInfo. Third-party binding, purchase
 * recharge/consume/notify and logout read and write that same static MtConfig state and report
 * results through the ZYouSDKCallback given to init. Most methods cast _context to Activity and
 * share one loading dialog, so init must run first, and onDestroyMtsdk resets the whole state
 * afterwards.
 */
package com.mirenix.zyousdk.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.mirenix.utils.AESCrypt;
import com.mirenix.utils.HandleException;
import com.mirenix.utils.HttpResponseHandler;
import com.mirenix.utils.HttpUtil;
import com.mirenix.utils.Utils;
import com.mirenix.utils.googlePay.NativeBillingClientManager;
import com.mirenix.utils.googlePay.OnPurchaseCallBack;
import com.mirenix.zyousdk.AuthorizationLogin;
import com.mirenix.zyousdk.CameraButton;
import com.mirenix.zyousdk.FloatingWindow;
import com.mirenix.zyousdk.Hug;
import com.mirenix.zyousdk.common.ResUtil;
import com.mirenix.zyousdk.common.SPUtil;
import com.mirenix.zyousdk.common.SignMaker;
import com.mirenix.zyousdk.common.config.Defines;
import com.mirenix.zyousdk.common.config.HttpContants;
import com.mirenix.zyousdk.common.log.MTPLog;
import com.mirenix.zyousdk.core.interfaces.ZYouSDKCallback;
import com.mirenix.zyousdk.core.interfaces.functions.Func0;
import com.mirenix.zyousdk.core.interfaces.functions.Func1;
import com.mirenix.zyousdk.core.listener.GoodsInfoListener;
import com.mirenix.zyousdk.member.ui.MTPUsercenterRootAty;
import com.mirenix.zyousdk.model.GuluUserInfo;
import com.mirenix.zyousdk.model.MTUserInfo;
import com.mirenix.zyousdk.model.MtConfig;
import com.mirenix.zyousdk.model.MtPayInfo;
import com.mirenix.zyousdk.model.ThirdPlatformInfo;
import com.mirenix.zyousdk.passport.ui.MTPAnnouncementDialog;
import com.mirenix.zyousdk.passport.ui.MTPDialog;
import com.mirenix.zyousdk.passport.ui.MTPGuestShowDialog;
import com.mirenix.zyousdk.passport.ui.MTPPassportRootAty;
import com.mirenix.zyousdk.passport.ui.MTPWelcomeDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds both per-instance state (context, callbacks, sign-in clients, pay info) and static state
 * (singleton, loading dialog, default texts) that all login, bind and pay flows below share.
 */
public class MtCore{
	// ui
	private static MtCore _mtCore;
	/**
	 * One loading dialog shared by every flow; getProcessingDialog(true) creates it on demand and
	 * getProcessingDialog(false) dismisses it and drops the reference.
	 */
	private static Dialog _loadingDialog;
	/**
	 * Set to false on login, logout and destroy; gAuthenticated only reports it.
	 */
	private static boolean _isAuthenticated;
	/**
	 * The Activity passed to init; it is cast to Activity for dialogs, sign-in intents and window
	 * access, so it must be an Activity.
	 */
	private Context _context;
	public void finishScreenShot(){}
	/**
	 * Receiver of bind, login and logout results; null before init and after onDestroyMtsdk.
	 */
	private ZYouSDKCallback _callback;

	public GoodsInfoListener getGoodsInfoListener() {
		return goodsInfoListener;
	}

	public void setGoodsInfoListener(GoodsInfoListener goodsInfoListener) {
		this.goodsInfoListener = goodsInfoListener;
	}

	private GoodsInfoListener goodsInfoListener;
	// common
	public static MTPLog log;
	public static AuthorizationLogin authorizationLogin;
	/**
	 * The default texts below are read from resources in init and used by the login error paths;
	 * they are null before init and after onDestroyMtsdk.
	 */
	private static String defDialogButtonText;
	private static String defDialogNetworkErrText;
	private static String defLoginErr0Text;
	private static String defLoginErr1Text;
	private static String defForumNotExistErrText;
	public static boolean isRetrieve = false;
	public static boolean isAuthLogin = false;

	/*Default Constructor*/
	public MtCore(){

	}

	/**
	 * Returns the shared core, creating it on first use without any locking.
	 */
	public static MtCore instance() {
		if (_mtCore == null)
			_mtCore = new MtCore();
		return _mtCore;
	}

	/**
	 * Passes the product id list straight to NativeBillingClientManager.getGoodsInfo; nothing is
	 * returned here.
	 */
	public void getGoodsPrice(ArrayList<String> productIds){
		NativeBillingClientManager.getGoodsInfo(productIds);
	}

	/**
	 * Created in onCreateFacebook; onFacebookActivityResult forwards activity results to it, so it
	 * must exist before a Facebook login result comes back.
	 */
	private CallbackManager callbackManager;
	//FaceBook登录
	private ProfileTracker mProfileTracker;
	/**
	 * Display name of the last Facebook account; filled from the profile or the Graph response and
	 * reset to empty on login failure or unbind.
	 */
	public String lastLoginFacebookAccountName = "";

	/********************* Facebook SDK Config 2 Fuctions START *********************/
	// Invoked by Activity OnCreate
	void onCreateFacebook() {
		// A still-valid token left from an earlier session is logged out first, so each Facebook
		// sign-in goes through the callback registered below.
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
		if(isLoggedIn) LoginManager.getInstance().logOut();

		callbackManager = CallbackManager.Factory.create();
		// The callback decides between binding and login: with isFacebookBind set, the account
		// name is fetched and bound to the current user; otherwise fLogin logs in with the
		// Facebook user id and token.
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						//登录成功回调
						String token = loginResult.getAccessToken().getToken();
						Log.e("SDK.Facebook","登录成功");
						String applicationId = loginResult.getAccessToken().getApplicationId();
						String userId = loginResult.getAccessToken().getUserId();
						if (isFacebookBind) {
							getFacebookUserInfo(loginResult.getAccessToken(), userId);
							return;
						}
						fLogin(userId, token);
					}

					@Override
					public void onCancel() {
						//登录取消回调
						Log.e("SDK.Facebook","登录取消");
					}

					@Override
					public void onError(FacebookException error) {
						//登录失败回调
						Log.e("SDK.Facebook","登录错误");
					}
				});
	}

	/**
	 * Takes the name from the current Profile when one exists; otherwise it creates a
	 * ProfileTracker whose first change stores the new profile's name and stops tracking.
	 */
	private void getFacebookUserInfo(){
		if(Profile.getCurrentProfile() == null) {
			mProfileTracker = new ProfileTracker() {
				@Override
				protected void onCurrentProfileChanged(Profile profile, Profile profile2) {
					Log.v("facebook - profile", profile2.getFirstName());
					mProfileTracker.stopTracking();
					Profile.setCurrentProfile(profile2);
					lastLoginFacebookAccountName = profile2.getName();
				}
			};
		} else {
			Profile profile = Profile.getCurrentProfile();
			Log.v("facebook - profile", profile.getFirstName());
			lastLoginFacebookAccountName = profile.getName();
		}
	}

	/**
	 * Asks the Graph API for the signed-in user, keeps the "name" field as the account name, and
	 * sends a bind request whose info JSON carries uid, accountName and platform "facebook".
	 */
	private void getFacebookUserInfo(AccessToken accessToken, String uid){
		GraphRequest request = GraphRequest.newMeRequest(
				accessToken,
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(
							JSONObject object,
							GraphResponse response) {
						// Application code
						Log.v("SDK.Facebook", "object: "+object+", GraphRequest: "+response.toString());
						//获取用户名
						String name = object.optString("name");
						lastLoginFacebookAccountName = name;
						// JSONObject.quote escapes quotes and backslashes in the name so the
						// hand-built JSON stays parseable by RequestThirdBind.
						String info = "{\"uid\":\""+ uid +"\",\"accountName\":"+ JSONObject.quote(name) +",\"platform\":\"facebook\"}";
						RequestThirdBind(uid, info, THIRD_PLATFORM_FACEBOOK, true);
					}
				});
		request.executeAsync();
	}

	public boolean isFacebookBind;
	/**
	 * Clears activityFacebook so dialogs use _context, marks the next Facebook result as a bind,
	 * then starts the login UI.
	 */
	public void facebookBind(){
		activityFacebook = null; isFacebookBind = true;
		facebookSignIn();
	}

	/**
	 * Starts the Facebook login screen on _context with only the public_profile permission; the
	 * result arrives through onFacebookActivityResult.
	 */
	public void facebookSignIn(){
		final List<String> permissionNeeds = Arrays.asList("public_profile");
		LoginManager.getInstance().logInWithReadPermissions((Activity)_context, permissionNeeds);
	}

	public Activity activityFacebook;
	/**
	 * Unbinding needs no Facebook round trip: it sends operate=1 with empty info for the given
	 * uid.
	 */
	public void facebookUnBind(String uid){
		activityFacebook = null;
		RequestThirdBind(uid, "", THIRD_PLATFORM_FACEBOOK, false);
	}

	/**
	 * Logs in on the SDK server with login type 10, "facebook" as the pwd field and the Facebook
	 * user id as acc.
	 */
	private void fLogin(String userId, String token) {
		String url = HttpContants.getUrl(HttpContants.USER_LOGIN);
		log.d("onClick::login->url: " + url);

		// Dialogs go to activityFacebook when it is set, else to the init Activity.
		Activity activity = activityFacebook != null ? activityFacebook : (Activity)_context;
		final Dialog dialog = Hug.createLoadingDialog(activity);

		// 显示等待框
		dialog.show();

		JSONObject data = new JSONObject();
		try {
			data.put("rid", MtConfig.mtUserInfo.getRid());
			data.put("acc", userId);
			data.put("pwd", "facebook");
			data.put("pid", MtConfig.mtAppId);
			data.put("channel", MtConfig.mtAppChannel);
			data.put("lt", "10");
			// info is the device id and the Facebook token joined by "|", UTF-8 encoded and Base64
			// encoded URL-safe without line breaks, e.g. "dev|tok" becomes one unbroken token that
			// can sit in a query string.
			data.put("info", Base64.encodeToString((Utils.getDeviceId(activity)+"|"+token).getBytes("UTF-8"), Base64.NO_WRAP | Base64.URL_SAFE));
		} catch (JSONException|UnsupportedEncodingException e) { log.d(e); }
		url = SignMaker.getSignUrl(data, url, 1);
		// The success lambda only closes this local dialog; storing user data and opening the
		// welcome dialog happen in login(String, ...).
		MtCore.instance().login(
				activity,
				url,
				10,
				(resultStr) -> {
					dialog.dismiss();
					return null;
				},
				(resultStr)->{ // 错误
					// On failure the Facebook session and profile are cleared, so the next attempt
					// starts a fresh Facebook login; a message is shown only when the server gave
					// one.
					dialog.dismiss();
					lastLoginFacebookAccountName = "";
					LoginManager.getInstance().logOut();
					Profile.setCurrentProfile(null);
					if(!TextUtils.isEmpty(resultStr)) {
						MtCore.this.showDialog(activity, resultStr,
								activity.getString(ResUtil.getString("tips_common_confirm_sure_but_text")), false, null);
					}
					return null;
				}
		);
	}

	/**
	 * Must be called from the host Activity's onActivityResult after init; without it the Facebook
	 * callback never fires.
	 */
	public void onFacebookActivityResult(int requestCode, int resultCode, Intent data) {
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	/********************* Facebook SDK Config 2 Fuctions END ***********************/
	//Google
	public String lastLoginGoogleAccountName = "";
	/**
	 * Request codes for the Google intent: RC_SIGN_IN leads to login, RC_BIND_ACC to binding, and
	 * onGoogleActivityResult ignores any other code.
	 */
	private static final int RC_SIGN_IN = 9001;
	private static final int RC_BIND_ACC = 9002;

	/**
	 * Built in onCreateGoogleSign; every Google method below needs it, so they all require init
	 * first.
	 */
	private GoogleSignInClient mGoogleSignInClient;
	/********************* Google SDK Config 4 Fuctions START ***********************/
	// Invoked by Activity OnCreate
	void onCreateGoogleSign() {
		// Configure Token, ...

		String id = _context.getString(ResUtil.getString("server_client_id"));
		// The server client id from resources lets the sign-in return an ID token, which
		// RequestGoogleSignIn sends to the server.
		Log.e("SDK.GooglePlay","id: "+id);
		// Configure sign-in to request the user's ID, email address, and basic
		// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(id)
				.requestEmail()
				.build();

		// Build a GoogleSignInClient with the options specified by gso.
		mGoogleSignInClient = GoogleSignIn.getClient(_context, gso);

		// Picks up an account that is still signed in from an earlier run, so its email is known
		// before any new sign-in.
		setGoogleLastSignedAccount();
	}

	/**
	 * Copies the email of the last signed-in Google account, if any, into
	 * lastLoginGoogleAccountName; with no account the old value is kept.
	 */
	void setGoogleLastSignedAccount() {
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(_context);
		if (account != null) {
			lastLoginGoogleAccountName = account.getEmail();
			Log.i("SDK.GooglePlay", "google login id: "+account.getId());
		}
	}

	private Activity activityGoogle;
	/**
	 * Signs out first and only launches the sign-in intent from the sign-out completion callback,
	 * so the intent always follows a finished sign-out; the given activity is kept for later
	 * dialogs.
	 */
	public void googleSignIn(Activity activity) {
		googleSignOut(res -> {
			Intent signInIntent = mGoogleSignInClient.getSignInIntent();
			activity.startActivityForResult(signInIntent, RC_SIGN_IN);
			activityGoogle = activity;
			return null;
		});
	}

	/**
	 * Same sign-out-then-launch order as googleSignIn, but with RC_BIND_ACC on the init Activity,
	 * so the result is treated as a bind.
	 */
	public void googleBind() {
		activityGoogle = null;
		googleSignOut(res -> {
			Intent signInIntent = mGoogleSignInClient.getSignInIntent();
			((Activity)_context).startActivityForResult(signInIntent, RC_BIND_ACC);
			return null;
		});
	}

	/**
	 * Sends operate=1 with empty info; the Google session itself is signed out in the
	 * RequestThirdBind response handler.
	 */
	public void googleUnBind(String uid) {
		activityGoogle = null;
		RequestThirdBind(uid, "", THIRD_PLATFORM_GOOGLE, false);
	}

	/**
	 * Turns the sign-in intent result into either a bind request (info JSON with uid, email and
	 * platform "google") or a server login with the Google id and ID token.
	 */
	public void onGoogleActivityResult(int requestCode, Intent data) {
		// Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
		if (requestCode == RC_SIGN_IN || requestCode == RC_BIND_ACC) {
			// The Task returned from this call is always completed, no need to attach
			// a listener.
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			// getResult throws ApiException when sign-in failed or was cancelled; that case is
			// only logged and no callback is made.
			try {
				GoogleSignInAccount account = task.getResult(ApiException.class);
				// Signed in successfully, show authenticated UI.
				String userId = account.getId();
				String token = account.getIdToken();
				Log.i("SDK.GooglePlay", "google login id: "+userId);
				if (requestCode == RC_BIND_ACC) {
					String info = "{\"uid\":\""+ userId +"\",\"accountName\":\""+ account.getEmail() +"\",\"platform\":\"google\"}";
					RequestThirdBind(userId, info, THIRD_PLATFORM_GOOGLE, true);
					return;
				}
				RequestGoogleSignIn(userId, token);
			} catch (ApiException e) {
				// The ApiException status code indicates the detailed failure reason.
				// Please refer to the GoogleSignInStatusCodes class reference for more information.
				Log.e("SDK.GooglePlay", "google login failure: " + e);
			}
		}
	}

	/**
	 * Mirrors fLogin for Google: login type 10, pwd "google", acc the Google user id, and info
	 * built from device id and ID token.
	 */
	private void RequestGoogleSignIn(String userId, String token) {
		String url = HttpContants.getUrl(HttpContants.USER_LOGIN);

		Activity activity = activityGoogle != null ? activityGoogle : (Activity)_context;
		final Dialog dialog = Hug.createLoadingDialog(activity);
		log.d("onClick::login->url: " + url);

		// 显示等待框
		dialog.show();

		JSONObject data = new JSONObject();
		try {
			data.put("rid", MtConfig.mtUserInfo.getRid());
			data.put("acc", userId);
			data.put("pwd", "google");
			data.put("pid", MtConfig.mtAppId);
			data.put("channel", MtConfig.mtAppChannel);
			data.put("lt", "10");
			// Same encoding as in fLogin: "deviceId|idToken" as UTF-8, Base64 URL-safe without
			// line breaks.
			data.put("info", Base64.encodeToString((Utils.getDeviceId(activity)+"|"+token).getBytes("UTF-8"), Base64.NO_WRAP | Base64.URL_SAFE));
		} catch (JSONException|UnsupportedEncodingException e) { log.d(e); }
		url = SignMaker.getSignUrl(data, url, 1);
		MtCore.this.login(
				activity,
				url,
				10,
				(resultStr) -> { // 成功
					// After a successful login the last signed-in account is read again so
					// lastLoginGoogleAccountName holds the new email.
					dialog.dismiss();
					setGoogleLastSignedAccount();
					return null;
				},
				(resultStr)->{ // 错误
					// On failure the Google session is signed out with no follow-up callback and
					// the stored email is cleared.
					dialog.dismiss();
					lastLoginGoogleAccountName = "";
					googleSignOut(null);
					if(!TextUtils.isEmpty(resultStr)) {
						MtCore.this.showDialog(activity, resultStr,
								activity.getString(ResUtil.getString("tips_common_confirm_sure_but_text")), false, null);
					}
					return null;
				}
		);
	}

	/**
	 * Signs out of Google and, when a callback is given, calls it with "" once sign-out completes;
	 * the listener is tied to the init Activity.
	 */
	public void googleSignOut(Func1<String, Void> callback) {
		mGoogleSignInClient.signOut()
				.addOnCompleteListener(((Activity)_context), task -> {
					if(callback!=null) callback.call("");
				});
	}
	/**
	 * Platform names sent as platformName and compared against in RequestThirdBind; any other
	 * value is handled on the Facebook branches.
	 */
	public final String THIRD_PLATFORM_GOOGLE = "google";
	public final String THIRD_PLATFORM_FACEBOOK = "facebook";
	/**
	 * Binds (isBind true, operate 0) or unbinds (operate 1) a Google or Facebook account for the
	 * logged-in user and reports the outcome through onBind with "1" for success and "0" for
	 * failure.
	 */
	public void RequestThirdBind(String uid, String info, String platform, boolean isBind) {
		String url = HttpContants.getUrl(HttpContants.USER_BIND_THIRD_ACCOUNT);

		log.d("onClick::bindThirdAccount->url: " + url);

		// 显示等待框
		getProcessingDialog(true);

		JSONObject data = new JSONObject();
		try {
			data.put("rid", MtConfig.mtUserInfo.getRid());
			data.put("uid", uid);
			data.put("platformName", platform);
			data.put("pid", MtConfig.mtAppId);
			data.put("channel", MtConfig.mtAppChannel);
			data.put("loginUid", MtConfig.mtUserInfo.getUid());
			data.put("operate", isBind ? 0 : 1); //0为绑定，1为解绑
			// The info JSON travels Base64 URL-safe without line breaks; for unbinds it is the
			// empty string.
			data.put("thirdInfo", Base64.encodeToString(info.getBytes("UTF-8"), Base64.NO_WRAP | Base64.URL_SAFE));
		} catch (JSONException|UnsupportedEncodingException e) { log.d(e); }
		url = SignMaker.getSignUrl(data, url, 1);
		HttpUtil.get(url, new HttpResponseHandler() {
			@Override
			public void onResponse(String urlStr, int httpCode, String result) throws JSONException {
				log.i("network::response,url: " + urlStr + ",httpCode:" + httpCode
						+ ",response:" + result);
				// 绑定或者取消绑定失败的时候回调
				if (httpCode == 200) {
					JSONObject json = new JSONObject(result);
					// A non-zero server code is a failure: the dialog is closed, onBind gets "0",
					// and for an unbind the local Google or Facebook session is still signed out
					// before the server message is shown.
					if (json.getInt("code") != 0) {

						getProcessingDialog(false);

						if (isBind) {
							if (platform.equals(THIRD_PLATFORM_GOOGLE))
								_callback.onBind(ZYouSDKCallback.BIND_GOOGLE, "0");
							else
								_callback.onBind(ZYouSDKCallback.BIND_FACEBOOK, "0");
						} else {
							if (platform.equals(THIRD_PLATFORM_GOOGLE)) {
								lastLoginGoogleAccountName = "";
								mGoogleSignInClient.signOut();
								_callback.onBind(ZYouSDKCallback.UNBIND_GOOGLE, "0");
							} else {
								LoginManager.getInstance().logOut();
								Profile.setCurrentProfile(null);
								_callback.onBind(ZYouSDKCallback.UNBIND_FACEBOOK, "0");
							}
						}

						// warning
						showDialog(_context, json.getString("msg"), _context.getString(ResUtil.getString("tips_common_confirm_sure_but_text")), false, null);

					} else { // 成功
						getProcessingDialog(false);

						if (isBind) {
							// info is parsed back to get accountName; the new entry is added only
							// if the list does not already contain an equal one.
							JSONObject infoObj = new JSONObject(info);
							ThirdPlatformInfo item = new ThirdPlatformInfo();
							item.setUId(uid);
							item.setNickname(infoObj.optString("accountName"));
							item.setType(platform);
							if (!MtConfig.mtUserInfo.getThirdBindInfo().contains(item))
								MtConfig.mtUserInfo.getThirdBindInfo().add(item);

							// 保存名字
							SPUtil.getInstance().UpdateHistoryAccount(_context, MtConfig.mtUserInfo.getNickname());

							if (platform.equals(THIRD_PLATFORM_GOOGLE)) {
								_callback.onBind(ZYouSDKCallback.BIND_GOOGLE, "1");
								setGoogleLastSignedAccount();
							} else
								_callback.onBind(ZYouSDKCallback.BIND_FACEBOOK, "1");
						} else {
							if (platform.equals(THIRD_PLATFORM_GOOGLE)) {
								lastLoginGoogleAccountName = "";
								mGoogleSignInClient.signOut();
								_callback.onBind(ZYouSDKCallback.UNBIND_GOOGLE, "1");
							} else {
								lastLoginFacebookAccountName = "";
								LoginManager.getInstance().logOut();
								Profile.setCurrentProfile(null);
								_callback.onBind(ZYouSDKCallback.UNBIND_FACEBOOK, "1");
							}
							// login
							saveLoginAccount(_context, MtConfig.mtUserInfo.getYkloginpwd(), MtConfig.mtUserInfo.getNickname().replace("TU_", "yk_"), true);
						}
						// Runs after both bind and unbind success, once the list in mtUserInfo has
						// been updated.
						MtConfig.mtUserInfo.manualSetThirdBindInfo();
					}
				} else {
					// A non-200 HTTP reply is handled like a server failure, except that the
					// generic network-failure text is shown.
					getProcessingDialog(false);
					log.d("network::connect failure.");

					if (isBind) {
						if (platform.equals(THIRD_PLATFORM_GOOGLE))
							_callback.onBind(ZYouSDKCallback.BIND_GOOGLE, "0");
						else
							_callback.onBind(ZYouSDKCallback.BIND_FACEBOOK, "0");
					} else {
						if (platform.equals(THIRD_PLATFORM_GOOGLE)) {
							lastLoginGoogleAccountName = "";
							mGoogleSignInClient.signOut();
							_callback.onBind(ZYouSDKCallback.UNBIND_GOOGLE, "0");
						} else {
							LoginManager.getInstance().logOut();
							Profile.setCurrentProfile(null);
							_callback.onBind(ZYouSDKCallback.UNBIND_FACEBOOK, "0");
						}
					}

					// warning
					showDialog(_context, _context.getString(ResUtil.getString("tips_network_connection_failure")), _context.getString(ResUtil.getString("tips_common_confirm_sure_but_text")), false, null);

				}
			}
		});
	}

	/********************* Google SDK Config 4 Fuctions END *************************/
	/*匿名登录*/
	public void guestLogin(final Context context, Func1<String,Void> successCallback, Func1<String,Void> failCallback){

		// Guest account id taken from Utils.getGuid for the current channel; the third argument
		// differs from the false used in getLogin's guest branch.
		final String acc = Utils.getGuid(context, MtConfig.mtAppChannel, true);
		// 防止游客登录的时候因为网络问题等导致无法完成登录操作，loglogin()方法在登录完成之后会判断autoGuestLogin的状态值。
		MtConfig.autoGuestLogin = true;

		// 登录
		String url = HttpContants.getUrl(HttpContants.USER_LOGIN);
		log.d("default auto guest login->url: " + url);

		// 显示等待框
		getProcessingDialog(true);

		// 使用了模拟器的guid
		JSONObject data = new JSONObject();
		try {
			data.put("rid", MtConfig.mtUserInfo.getRid());
			data.put("acc", acc);
			// The guest password field is Utils.MD5 of the empty string, and lt "7" marks this as
			// a guest login.
			data.put("pwd", Utils.MD5(""));
			data.put("pid", MtConfig.mtAppId);
			data.put("info", Utils.getDeviceId(context));
			data.put("channel", MtConfig.mtAppChannel);
			data.put("lt", "7");
		} catch (JSONException e) { log.d(e); }
		url = SignMaker.getSignUrl(data, url, 1);

		// The response goes through login(String, ...), which also sees autoGuestLogin=true and
		// may save the guest account locally.
		MtCore.this.login(context, url, 7, successCallback, failCallback);
	}

	/*
     * 快速注册成功后绑定第三方账号操作
     * */
	public void thirdAccountAutoBind(Activity activity, String thirdAccountInfo){

		//升级弹窗引导（来着登录和界面升级）
		log.i("third account upgrade bind.");
		// Only guests can be upgraded; for other users the method returns without a callback.
		if (instance().isGuest() == false) {
			log.i("third account upgrade tips. show");
			return;
		}
		// Registers a regular account named after the guest nickname with "yk_" swapped for "TU_",
		// e.g. "yk_123" becomes "TU_123".
		final String acc = MtConfig.mtUserInfo.getNickname().replace("yk_", "TU_");

		String url = HttpContants.getUrl(HttpContants.USERNAME_REG);
		log.d("onClick::username_reg->url: " + url);

		// 显示等待框
		getProcessingDialog(true);

		JSONObject data = new JSONObject();
		try {
			data.put("rid", MtConfig.mtUserInfo.getRid());
			data.put("acc", acc);
			data.put("pwd", "");
			data.put("pid", MtConfig.mtAppId);
			data.put("info", Utils.getDeviceId(activity));
			data.put("channel", MtConfig.mtAppChannel);
			data.put("from_site", MtConfig.mtUserInfo.getFromSite());
			data.put("realname", "");
			data.put("idcard", "");
		} catch (JSONException e) { log.d(e); }
		url = SignMaker.getSignUrl(data, url, 1);
		log.i("network::send " + url);
		// On success the server-issued password from data.pwd is passed on to bindThirdAccount; on
		// failure onBind(6, "") reports it and the loading dialog is closed.
		HttpUtil.get(url, new HttpResponseHandler() {

			@Override
			public void onResponse(String urlStr, int httpCode, String result) throws JSONException {

				log.i("network::response,url: " + urlStr + ",httpCode:" + httpCode + ",response:" + result);
				// 快速注册成功回调
				if (httpCode == 200) {
					JSONObject json = new JSONObject(result);
					if (json.getInt("code") == 0) { // 成功
						JSONObject dataObj = json.getJSONObject("data");
						String pwd = dataObj.optString("pwd");
						bindThirdAccount(acc, pwd);
					} else {
						getProcessingDialog(false);
						_callback.onBind(6, "");
						showDialog(_context, json.getString("msg"), "", false, null);
					}
				} else {
					getProcessingDialog(false);

					_callback.onBind(6, "");

					log.d("network::connect failure.");
					showDialog(_context, _context.getString(ResUtil.getString("tips_network_connection_failure")), "", false, null);
				}
			}
		});
	}
	/**
	 * Attaches the newly registered account to the current guest session (identified by lk)
	 * through BIND_GUEST.
	 */
	private void bindThirdAccount(final String acc, String pwd) {

		String url = HttpContants.getUrl(HttpContants.BIND_GUEST);
		log.d("bindThirdAccount->url: " + url);


		JSONObject data = new JSONObject();
		try {
			data.put("rid", MtConfig.mtUserInfo.getRid());
			data.put("lk", MtConfig.mtUserInfo.getLk());
			data.put("acc",acc);
			data.put("pwd", pwd);
			data.put("pid", MtConfig.mtAppId);
		} catch (JSONException e) { log.d(e); }

		url = SignMaker.getSignUrl(data, url, 1);

		log.i("network::send " + url);
		HttpUtil.get(url, new HttpResponseHandler() {
			@Override
			public void onResponse(String urlStr, int httpCode, String result) throws JSONException {
				log.i("network::response,url: " + urlStr + ",httpCode:" + httpCode + ",response:" + result);
				// 成功回调
				if (httpCode == 200) {
					JSONObject json = new JSONObject(result);
					if (json.getInt("code") != 0) {
						getProcessingDialog(false);
						// warning
						showDialog(_context, json.getString("msg"), "", false, null);
					} else {

						// Reports the bound account name with code 6; the loading dialog is left
						// open here and is closed by the login callbacks started from the dialog's
						// confirm button.
						_callback.onBind(6, acc);

						showDialog(_context, _context.getString(ResUtil.getString("tips_content_bind_account_success")), _context.getString(ResUtil.getString("tips_common_confirm_sure_but_text")), false,
								new Runnable() {
									@Override
									public void run() {
										JumpBindAfterLogin(acc, pwd);
									}
								});
					}
				} else {
					getProcessingDialog(false);

					log.d("network::connect failure.");
					showDialog(_context, _context.getString(ResUtil.getString("tips_network_connection_failure")), "", false,  null);
				}
			}
		});
	}
	/**
	 * Drops the guest GUID, logs out with type 0 (which calls onLogout), then logs in with the new
	 * account and saves it locally once that login succeeds.
	 */
	private void JumpBindAfterLogin(String acc, String pwd) {

		MtCore.instance().clearGUID();
		MtCore.instance().logout(0);
		MtCore.instance().innerLogin(acc, pwd, _context, new Func1<String, Void>() {
			@Override
			public Void call(String str) {
				getProcessingDialog(false);
				MtCore.instance().saveLoginAccount(_context, pwd, acc);
				return null;
			}
		}, new Func1<String, Void>() {
			@Override
			public Void call(String str) {

				getProcessingDialog(false);
				return null;
			}
		});
	}

	/**
	 * Opens the real-name screen only when the server forces it, the user is not a guest and no
	 * real name is stored.
	 */
	public void authRealName(final Context context) {
		if(!MtConfig.isForceAuthRealName) return;
		if (isGuest())
			return;
		if (TextUtils.isEmpty(MtConfig.mtUserInfo.getRealName())) {
			Intent intent = new Intent(context, MTPPassportRootAty.class);
			intent.setAction(Defines.INTENT_ACTION_AUTH_REALNAME);
			context.startActivity(intent);
			return;
		}
	}

	/**
	 * payInfo and finalAmount must be set before a purchase completes; recharge reads both.
	 */
	public MtPayInfo payInfo;
	public double finalAmount;
	/**
	 * Local IP, filled by a background thread in init; recharge sends whatever value it holds,
	 * null until that thread finishes.
	 */
	String ip;

	/**
	 * Optional listener for purchase progress; every call to it below checks for null.
	 */
	OnPurchaseCallBack purchaseCallBack;
	public void setPurchaseListener(OnPurchaseCallBack callback){this.purchaseCallBack=callback;}

	/**
	 * Reports a completed Play purchase to the billing server and consumes it once the server
	 * accepts it.
	 */
	private void recharge(String tradeNo, String info, final Purchase purchase) {
		String url = HttpContants.getBillingUrl(HttpContants.CHARGE_RECHARGE);

		String pname = payInfo.getProductName();
		String extendParam = "";
		String encodeParam = "";
		if(purchaseCallBack!=null){
			purchaseCallBack.onLoading();
		}

		// notifyparam
		JSONObject notifydata = new JSONObject();

		try {
			notifydata.put("lk", MtConfig.mtUserInfo.getLk());
			notifydata.put("rid", MtConfig.mtUserInfo.getRid());
			notifydata.put("appid", MtConfig.mtAppId);
			notifydata.put("channel_name", MtConfig.mtAppChannel);
			notifydata.put("region", payInfo.getServerName());
			notifydata.put("product_id", payInfo.getProductId());
			notifydata.put("product_name", pname);
			notifydata.put("count", payInfo.getPrice());
			notifydata.put("out_trade_no", payInfo.getTradeNo());
			notifydata.put("notify_url", payInfo.getNotifyUrl());
			notifydata.put("para", Base64.encodeToString(info.getBytes("UTF-8"), Base64.DEFAULT));
			notifydata.put("ip", ip);
			notifydata.put("googleTradeId", tradeNo);

			// The notify parameters are signed with mode 2 and prefixed with the function name;
			// that whole string becomes the extend_p value.
			String appKeyMD5 = "function_name=internalchargenotify&" + SignMaker.getSign(notifydata, 2);
			extendParam = appKeyMD5;
			encodeParam = URLEncoder.encode(appKeyMD5, "utf-8");
		} catch (JSONException e) {
			if(purchaseCallBack!=null){
				purchaseCallBack.onPayFailure();
			}
			log.e(e);
		}catch (UnsupportedEncodingException e) {
			if(purchaseCallBack!=null){
				purchaseCallBack.onPayFailure();
			}
			log.e(e);
		}
		log.d("onClick::recharge->url: " + url);

		JSONObject data = new JSONObject();
		try {
			data.put("lk", MtConfig.mtUserInfo.getLk());
			data.put("method", "get");
			data.put("rid", MtConfig.mtUserInfo.getRid());
			data.put("cid", 9);
			data.put("tid", 1);
			data.put("pid", payInfo.getProductId());
			data.put("pname", pname);
			data.put("eid", 1);
			// finalAmount is divided by 10 for both amount fields, e.g. finalAmount 60 is sent as
			// 6.0.
			data.put("amount", finalAmount/10);
			data.put("ramount", finalAmount/10);
			data.put("ip", ip);
			data.put("fromsite", MtConfig.mtAppId);

			data.put("extend_p", extendParam);

			data.put("buyaccount", "1");

		} catch (JSONException e) {
			if(purchaseCallBack!=null){
				purchaseCallBack.onPayFailure();
			}
			log.e(e);
		}
		// extend_p contains '&' and '=', so after signing its raw text in the URL is replaced with
		// the URL-encoded form; left raw, it would split into separate query parameters.
		url = SignMaker.getSignUrl(data, url, 2).replace(extendParam, encodeParam);

		log.i("network::send " + url);
		log.i("preparePaySendUrl:"+data.toString());
		HttpUtil.get(url, new HttpResponseHandler() {
			@Override
			public void onResponse(String urlStr, int httpCode, String result) throws JSONException {

				log.i("network::response,url: " + urlStr + ",httpCode:" + httpCode
						+ ",response:" + result);
				if (httpCode == 200) {
					JSONObject json = new JSONObject(result);
					if (json.getInt("code") == 0) { // 成功
						getProcessingDialog(false);
						JSONObject dataObj = json.getJSONObject("data");
						int cid = dataObj.getInt("cid");
						dataObj.getString("pay_trade_no");
						// The purchase is consumed only when the server answers with cid 9, the
						// channel id this request sends.
						if (cid == 9) {
							consume(purchase,false);
						}
					} else {
						if(purchaseCallBack!=null){
							purchaseCallBack.onPayFailure();
						}
						showDialog(_context, json.getString("msg"), "", false, null);
					}
				} else {
					log.d("network::connect failure.");
					if(purchaseCallBack!=null){
						purchaseCallBack.onPayFailure();
					}
					showDialog(_context, _context.getString(ResUtil.getString("tips_network_connection_failure")),
							"", false, null);
				}
			}
		});
	}
	/**
	 * Consumes the purchase with Play Billing; on OK it reports success and notifies the server,
	 * otherwise it reports failure. isHistory only changes the log text.
	 */
	public void consume(Purchase purchase, boolean isHistory){
		NativeBillingClientManager.consumeAsync(purchase, new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
				if(billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK){
					log.d("BillingClient>google consumeAsync success." + (isHistory ? " [History]" : ""));
					if(purchaseCallBack!=null){
						purchaseCallBack.onPaySuccess();
					}
					// The order id, signature and original purchase JSON are what rechargeNotify
					// signs and sends.
					rechargeNotify(purchase.getOrderId(),purchase.getSignature(),purchase.getOriginalJson());
				}else{
					if(purchaseCallBack!=null){
						purchaseCallBack.onPayFailure();
					}
					log.d("BillingClient>google consumeAsync failure." + (isHistory ? " [History]" : ""));
				}
			}
		});
	}
	/**
	 * Sends the Play order id, signature and purchase JSON to the notify endpoint; the reply is
	 * only logged and triggers no callback.
	 */
	private void rechargeNotify(String tradeNo, String signature, String info) {
		String url = HttpContants.getBillingUrl(HttpContants.CHARGE_RECHARGE_GOOGLE_NOTIFY);

		// notifyparam
		String extendParam = "";
		String encodeParam = "";
		JSONObject notifydata = new JSONObject();

		try {
			// Base64.DEFAULT adds line breaks to long output; the result is carried inside
			// extend_p, which is URL-encoded before sending.
			notifydata.put("googleSignature", Base64.encodeToString(signature.getBytes("UTF-8"), Base64.DEFAULT));
			notifydata.put("googleTradeId", tradeNo);
			notifydata.put("para", Base64.encodeToString(info.getBytes("UTF-8"), Base64.DEFAULT));

			String appKeyMD5 = SignMaker.getSign(notifydata, 2);
			extendParam = appKeyMD5;
			encodeParam = URLEncoder.encode(appKeyMD5, "utf-8");
		} catch (JSONException e) { log.e(e); }	catch (UnsupportedEncodingException e) {
			log.e(e);
		}

		log.d("onClick::rechargeNotify->url: " + url);

		JSONObject data = new JSONObject();
		try {
			data.put("lk", MtConfig.mtUserInfo.getLk());
			data.put("method", "get");
			data.put("rid", MtConfig.mtUserInfo.getRid());
			data.put("fromsite", MtConfig.mtAppId);
			data.put("extend_p", extendParam);
		} catch (JSONException e) {
			log.e(e);
		}
		// Same signing and in-URL encoding of extend_p as in recharge.
		url = SignMaker.getSignUrl(data, url, 2).replace(extendParam, encodeParam);

		log.i("network::send " + url);
		log.i("notifyPaySendUrl:"+data.toString());
		HttpUtil.get(url, new HttpResponseHandler() {
			@Override
			public void onResponse(String urlStr, int httpCode, String result) throws JSONException {

				log.i("network::response,url: " + urlStr + ",httpCode:" + httpCode
						+ ",response:" + result);
				if (httpCode == 200) {
					JSONObject json = new JSONObject(result);
					if (json.getInt("code") != 0)
						log.d("rechargeNotify>支付通知失败 " + json.getString("msg"));
				} else
					log.d("rechargeNotify>network::connect failure.");
			}
		});

		// 关闭等待框
		getProcessingDialog(false);
	}

	private void initComponent(Context context) {

	}

	// SDK 初始化
	public void init(Context context, Func1<String, Void> successCallback, Func0 failCallback, ZYouSDKCallback mycallback) throws JSONException {
		// _context and _callback are set first because the Google, Facebook, dialog and billing
		// setup below all read them.
		_context = context;
		_callback = mycallback;

		ResUtil.init(context);
		log = MTPLog.getInstance();

		// google
		onCreateGoogleSign();
		// facebook
		onCreateFacebook();
		// Reads the last Google account and the cached Facebook profile so their names are known
		// before any login.
		setGoogleLastSignedAccount();
		Profile profile = Profile.getCurrentProfile();
		if(profile!=null) lastLoginFacebookAccountName = profile.getName();

		/******************************** 数据初始化 ********************************/
		MtConfig.mtUserInfo = new MTUserInfo(context);
		MtConfig.guluUserInfo = new GuluUserInfo();

		// Casts the context to Activity; getIsGuluguluInstall just below depends on this object.
		authorizationLogin = new AuthorizationLogin((Activity) context);


		defDialogButtonText = context.getString(ResUtil.getString("tips_common_confirm_sure_but_text"));
		defDialogNetworkErrText = context.getString(ResUtil.getString("tips_network_connection_failure"));
		defLoginErr0Text = context.getString(ResUtil.getString("mtp_passport_login_errTxt_90001"));
		defLoginErr1Text = context.getString(ResUtil.getString("mtp_passport_login_errTxt_m11"));
		defForumNotExistErrText = context.getString(ResUtil.getString("mtsdk_message_forumId_err"));

		if(getIsGuluguluInstall()){
			MtConfig.installedGuluApp=true;
		}else{
			MtConfig.installedGuluApp=false;
		}

		/// 读取分包识别
		String distributionKey = Utils.getChannel(context);
		if (TextUtils.isEmpty(distributionKey))
			distributionKey = getDistributionKey(context);
		log.i("distributionKey: "+distributionKey);
		if (!TextUtils.isEmpty(distributionKey))
			MtConfig.mtAppChannel = distributionKey;

		// The IP is fetched off the main thread; recharge uses the field later.
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				ip = Utils.getLocalIpAddress();
				log.i("ip::"+ip);
			}
		}).start();
		/*Google Pay*/
		NativeBillingClientManager.init((Activity) context,new OnPurchaseCallBack(){
			@Override
			public void responseCode(int code) {
				log.d("responseCode:  code = "+code);
			}

			@Override
			public void onLoading() {
			}

			@Override
			public void onPaySuccess(List<Purchase> list) {
				log.d("onPaySuccess: " + list.toString());
				if(list==null||list.size()==0) return;
				Purchase purchase = list.get(0);
				log.d("BillingClient>handlePurchase, orderId: " + purchase.getOrderId() + ", signature: " + purchase.getSignature());
				log.d("BillingClient>handlePurchase, json: " + purchase.getOriginalJson() + ", sku: " + purchase.getSku());
				recharge(purchase.getOrderId(),purchase.getOriginalJson(),purchase);
			}

			@Override
			public void onPayCancel() {
			}

			@Override
			public void onUserCancel() {
				log.d("onUserCancel: ");
				if(purchaseCallBack!=null) purchaseCallBack.onPayCancel();
			}

			@Override
			public void onPayFailure() {
			}

			@Override
			public void onPaySuccess() {
			}

		});
		// When billing is already connected, existing in-app purchases are queried at once.
		if(NativeBillingClientManager.getServiceConnected()){
			NativeBillingClientManager.queryPurchases(BillingClient.SkuType.INAPP);
		}
		String oldGAID = MtConfig.mtUserInfo.getGaid();
		// The advertising id is fetched on a background thread only when none is stored and Play
		// services are available; getGaid blocks, so it must not run on the main thread.
		if (oldGAID.equals("") || oldGAID == null) {
			// GAID不存在，开一个异步线程去load
			Log.d("GAID", "Load GAID is: " + oldGAID);
			new Thread(new Runnable(){
				@Override
				public void run() {
					if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS){
						String GAID = getGaid(context);
						Log.d("GAID", "Save GAID is: " + GAID);
						MtConfig.mtUserInfo.setGaid(GAID);
					}
				}
			}).start();
		}

		getProcessingDialog(true);

		String url = HttpContants.getUrl(HttpContants.INIT);
		JSONObject data = new JSONObject();
		data.put("pid", MtConfig.mtAppId);
		data.put("key", MtConfig.mtAppKey);
		data.put("version", MtConfig.version);
		data.put("app_version",MtConfig.gameVersion);
		data.put("app_channel", MtConfig.mtAppChannel);
		// The request is signed with mode 0, and deviceid is appended after signing, so it is not
		// part of the signed parameters.
		url = SignMaker.getSignUrl(data, url, 0);
		url += "&deviceid=android_"+Utils.getDeviceId(_context);
		log.i("((MTPUsercenterRootAty)root).: " + data);
		HttpUtil.get(url, new HttpResponseHandler() {
			@Override
			public void onResponse(String urlStr, int httpCode, String result) throws JSONException {
				if (httpCode == 200) {
					getProcessingDialog(false);
					log.i("init. resp: " + result);
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");

					if (code == 0) { // 成功
						JSONObject dataObj = json.getJSONObject("data");
						MtConfig.mtUserInfo.setIk(dataObj.getString("ik"));
						// app_an is required; a missing key makes getInt throw inside the handler.
						// app_jp, app_g and auth_real_name are optional.
						MtConfig.isShowFloat = (dataObj.getInt("app_an") == 1);

						if(dataObj.has("app_jp")){
							MtConfig.isShowCamera = (dataObj.getInt("app_jp") == 1);
						}
						log.i("showG:isShowFloat： " + MtConfig.isShowFloat);
						// successCallback receives the app_gg text or "" when absent; it runs
						// before the later flags are read, so they are not yet set inside the
						// callback.
						successCallback.call(dataObj.has("app_gg") ? dataObj.getString("app_gg") : "");
						if(dataObj.has("app_g")) {
							MtConfig.isShowG = (dataObj.getInt("app_g") == 1);
							log.i("showG: " + MtConfig.isShowG);
						}
						// Whatever app_g said, isShowG ends up false after this line.
						MtConfig.isShowG =false;
						if (dataObj.has("auth_real_name")) {
							MtConfig.isForceAuthRealName = (dataObj.getInt("auth_real_name") == 1);
							log.i("forceAuthRealName: " + MtConfig.isForceAuthRealName);
						}
					} else {
						// failCallback takes no arguments; it runs on a non-zero code and on any
						// HTTP status other than 200.
						failCallback.call();
					}
				} else {
					getProcessingDialog(false);
					failCallback.call();
				}
				getProcessingDialog(false);
			}
		});
	}

	/**
	 * Blocks while Play services answer, so callers run it off the main thread; returns "" when
	 * the id cannot be read.
	 */
	public static String getGaid(Context context){
		Log.d("GAID", "get gaid start");
		AdvertisingIdClient.Info adInfo = null;
		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
			e.printStackTrace();
			Log.d("GAID", e.getMessage());
		}

		if (adInfo != null) {
			final String id = adInfo.getId();
			Log.i("GAID", id);
			return id;
		} else {
			return "";
		}
	}
	/**
	 * Reads the "channel" entry from the SDK config JSON; returns "" if the config is not valid
	 * JSON or has no such key.
	 */
	private String getDistributionKey(Context context) {
		String distributionKey = "";
		try {
			JSONObject cfg = new JSONObject(Utils.readSDKConfig(context));
			distributionKey = cfg.getString("channel");
		} catch (JSONException e) { log.d("read config error."); }
		return distributionKey;
	}

	/*
	 * 自动登录
	 * */
	public void getLogin(final Context context, boolean isAutoGuest, Func1<String,Void> successCallback, Func1<String,Void> failCallback) throws UnsupportedEncodingException, GeneralSecurityException, JSONException {


		// Picks the login path from stored data: a login token first, then saved account and
		// password (lt 0 or 10), then guest GUID (lt 5 or 7), then lt 6, and otherwise guest login
		// or the login screen.
		getProcessingDialog(false);
		MtConfig.autoGuestLogin = isAutoGuest;
		String loginTokenType = MtConfig.mtUserInfo.getLt();
		String loginToken = MtConfig.mtUserInfo.getLoginToken();
		String url = HttpContants.getUrl(HttpContants.USER_LOGIN);
		log.i("检查登录token:" + (TextUtils.isEmpty(loginToken) ? "" : "***"));
		/** 统一登录token自动登录 （通用数据格式）*/
		if (!TextUtils.isEmpty(loginToken)) {

			String reqUrl = HttpContants.getUrl(HttpContants.CHECK_TOKEN);
			log.d("login->url: " + reqUrl);
			// The stored lt must be a number string here, else parseInt throws out of this method.
			int lt = Integer.parseInt(loginTokenType);
			autoLogin(context, reqUrl, loginToken, "", "", lt, successCallback, failCallback);
			return;
		} else if ((loginTokenType.equals("0") || loginTokenType.equals("10"))
				&& !TextUtils.isEmpty(MtConfig.mtUserInfo.getAcc()) && !TextUtils.isEmpty(MtConfig.mtUserInfo.getPwd())) {
			// 账号登录
			String acc = MtConfig.mtUserInfo.getAcc();
			String pwd = MtConfig.mtUserInfo.getPwd();
			autoLogin(context, url, "", acc, pwd, 0, successCallback, failCallback);
		} else if (loginTokenType.equals("5") || loginTokenType.equals("7")) {
			// 游客登录，获取guid登录
			String info = Utils.getGuid(context, MtConfig.mtAppChannel, false);
			// Guests are logged in again with their GUID as acc and lt 5.
			autoLogin(context, url, "", info, "", 5, successCallback, failCallback);
		} else if (loginTokenType.equals("6")) {
			// 官方token登录
			String reqUrl = HttpContants.getUrl(HttpContants.CHECK_TOKEN);
			log.d("login->url: " + reqUrl);
			autoLogin(context, reqUrl, loginToken, "", "", 6, successCallback, failCallback);
		} else {
			// 外部调用登录，进入登录界面
			if (isAutoGuest && !MtConfig.isLogout)
				guestLogin(context, successCallback, failCallback);
			else {
				// Opening the login screen also clears isLogout, so the next automatic call may
				// log in as guest again.
				Intent intent = new Intent(context, MTPPassportRootAty.class);
				intent.setAction(Defines.INTENT_ACTION_LOGIN);
				context.startActivity(intent);

				MtConfig.isLogout = false;
			}
		}
	}


	/*跳转渠道登录界面*/
	public void getLoginView(final Context context) {
		// Opens the login screen directly and clears isLogout.
		Intent intent = new Intent(context, MTPPassportRootAty.class);
		intent.setAction(Defines.INTENT_ACTION_LOGIN);
		context.startActivity(intent);
		MtConfig.isLogout = false;
	}

	/** 内部登录 （注册完成之后） */
	public void innerLogin(String acc, String pwd, Context context, Func1<String, Void> successCallback, Func1<String, Void> failCallback) {
		try {

			String url = HttpContants.getUrl(HttpContants.USER_LOGIN);
			autoLogin(context, url, "", acc, pwd, 0, successCallback, failCallback);
		} catch (Exception e) {
			log.e(e);
			HandleException.showWrong((Activity)_context, e.toString());
		}
	}
	/** 自动登录/内部登录处理 **/
	private void autoLogin(final Context context, String url, String loginToken, final String acc, String pwd, int lt, Func1<String, Void> successCallback, Func1<String, Void> failCallback) throws UnsupportedEncodingException, GeneralSecurityException, JSONException {
		// Does nothing but fail with "" before init completes, since the signed request needs the
		// app id, channel and rid.
		log.i("auto login start..., sdk init status: " + MtConfig.isInit);
		if (!MtConfig.isInit) {
			getProcessingDialog(false);
			log.i("init first.");
			if (failCallback != null)
				failCallback.call("");
			return;
		}

		JSONObject data = new JSONObject();
		if(!TextUtils.isEmpty(loginToken)) {
			try {
				// The lk comes from decrypting the stored login token, not the loginToken
				// argument; a decrypt or parse failure clears all login data and is rethrown as
				// JSONException.
				JSONObject dataObj = new JSONObject(getDataFromLoginToken(MtConfig.mtUserInfo.getLoginToken()));
				dataObj = dataObj.getJSONObject("data");
				data.put("lk", dataObj.getString("lk"));
				// The loading dialog is shown only when the call comes from the init Activity.
				if (context == _context)
					getProcessingDialog(true);
			} catch(Exception e) {
				log.e(e);
				clearLoginInfo();
				// 数据返回异常
				throw new JSONException("LoginTokenError");
			}
		}

		data.put("pid", MtConfig.mtAppId);
		data.put("channel", MtConfig.mtAppChannel);
		data.put("info", Utils.getDeviceId(_context));
		data.put("rid", MtConfig.mtUserInfo.getRid());

		log.d("auto login::acc->"+acc);
		// acc, pwd and lt are sent only for account or guest logins; token checks send just lk
		// plus the common fields.
		if(!TextUtils.isEmpty(acc)) {
			data.put("acc", acc);
			data.put("pwd", TextUtils.isEmpty(pwd) ? "" : pwd);
			data.put("lt", lt);
		}

		log.d("auto login::data->"+data);

		url = SignMaker.getSignUrl(data, url, 1);
		HttpUtil.get(url, new HttpResponseHandler() {
			@Override
			public void onResponse(String urlStr, int httpCode, String result) throws JSONException {
				log.i("network::response,url: " + urlStr + ",httpCode:" + httpCode + ",response:" + result);
				if (httpCode == 200) {
					login(result, context, lt, successCallback, failCallback);
				} else {
					getProcessingDialog(false);

					log.d("network::connect failure.");
					if (failCallback != null)
						failCallback.call("");
					showDialog(context, defDialogNetworkErrText, defDialogButtonText, false, null);
				}
			}
		});
	}

	/** 登录 **/
	public void login(final Context context, String url, int lt, Func1<String, Void> successCallback, Func1<String, Void> failCallback) {
		// Same reply handling as autoLogin, for callers that build and sign the URL themselves.
		HttpUtil.get(url, new HttpResponseHandler() {
			@Override
			public void onResponse(String urlStr, int httpCode, String result) throws JSONException {
				log.i("network::response,url: " + urlStr + ",httpCode:" + httpCode + ",response:" + result);
				if (httpCode == 200) {
					login(result, context, lt, successCallback, failCallback);
				} else {
					getProcessingDialog(false);

					log.d("network::connect failure.");
					if (failCallback != null)
						failCallback.call("");
					showDialog(context, defDialogNetworkErrText, defDialogButtonText, false, null);
				}
			}
		});
	}
	/** 处理登录返回 **/
	public void login(String result, Context context, int lt, Func1<String, Void> successCallback, Func1<String, Void> failCallback) {
		// Parses a login reply: the body is decrypted, and code 0 fills mtUserInfo, saves the
		// token and opens the welcome or guest dialog; any other code clears the token and reports
		// a message.
		log.d("auto login->response: " + result);

		getProcessingDialog(false);
		// A stored token is overwritten with the raw reply at once; with no stored token it is
		// saved only after a successful login below.
		if (!TextUtils.isEmpty(MtConfig.mtUserInfo.getLoginToken()))
			MtConfig.mtUserInfo.setLoginToken(result);
		try {
			JSONObject json = new JSONObject(getDataFromLoginToken(result));
			int code = json.getInt("code");
			MtConfig.mtUserInfo.setLt("");
			log.i("json: " + json);
			if (code != 0) {
				MtConfig.mtUserInfo.setLoginToken("");
				// -11 and 90001 map to the default texts from init and keep the rest of the login
				// data; other codes clear it.
				if (code == -11) {
					if (failCallback != null) failCallback.call(defLoginErr1Text);
				} else if (code == 90001) { // 该账号不存在，您输入的账号信息有误，请重新输入。
					if (failCallback != null) failCallback.call(defLoginErr0Text);
				} else {
					// With no failCallback, code 9997 logs out and tries an automatic login again.
					clearLoginInfo();
					log.i("login fail.." + json.getString("msg"));
					if (failCallback != null) failCallback.call(json.getString("msg"));
					else if (code == 9997)
						autoLoginFailure();
				}
			} else { // 登陆成功
				// successCallback runs before any user data below is stored, so inside it
				// mtUserInfo still holds the old values.
				if (successCallback != null) successCallback.call("");
				JSONObject dataObj = json.getJSONObject("data");
				if(!dataObj.isNull("ik")) MtConfig.mtUserInfo.setIk(dataObj.getString("ik"));
				String nickname = dataObj.getString("nickname");
				// The nickname is cut at the first '&' when one appears after the first character,
				// e.g. "abc&x" becomes "abc"; a leading '&' is kept.
				if(nickname.indexOf("&")>0) nickname = nickname.substring(0, nickname.indexOf("&"));
				MtConfig.mtUserInfo.setLt(String.valueOf(lt));
				// lk, bk, uid, nickname, bindmobile and bindemail are required; a missing one
				// throws and ends in the generic catch, which clears login data.
				MtConfig.mtUserInfo.setLk(dataObj.getString("lk")); // lk;
				MtConfig.mtUserInfo.setBk(dataObj.getString("bk")); // bk;
				String uid = dataObj.getString("uid");
				MtConfig.mtUserInfo.setUid(uid); // uid;
				MtConfig.mtUserInfo.setNickname(nickname);
				MtConfig.mtUserInfo.setPhone(dataObj.getString("bindmobile"));

				MtConfig.mtUserInfo.setMail(dataObj.getString("bindemail"));
				MtConfig.mtUserInfo.setRealName(dataObj.optString("bindrealname"));
				MtConfig.mtUserInfo.setYkloginpwd(dataObj.optString("ykloginpwd"));

				// The third-party list is rebuilt from the reply, with equal entries added only
				// once; without thirdbindinfo it stays empty.
				MtConfig.mtUserInfo.setThirdBindInfo(new ArrayList<>(3));
				JSONArray infos = dataObj.optJSONArray("thirdbindinfo");
				if(infos!=null) {
					for (int i = 0; i < infos.length(); i++) {
						JSONObject item = infos.getJSONObject(i);
						ThirdPlatformInfo info = new ThirdPlatformInfo();
						info.setUId(item.optString("uid"));
						info.setNickname(item.optString("accountName"));
						info.setType(item.optString("platform"));
						if(!MtConfig.mtUserInfo.getThirdBindInfo().contains(info))
							MtConfig.mtUserInfo.getThirdBindInfo().add(info);
					}
					MtConfig.mtUserInfo.manualSetThirdBindInfo();

					// 保存名字
					SPUtil.getInstance().UpdateHistoryAccount(_context, nickname);
				}

				boolean yknew = dataObj.optBoolean("yknew");
				// Once yknew has been true it stays true; a later false reply does not reset it.
				if(!MtConfig.mtUserInfo.isYknew()) // 如果当前不是新账号
					MtConfig.mtUserInfo.setYknew(yknew);
				// A new guest account from auto guest login is saved with its guest password so it
				// can log in again.
				if (MtConfig.autoGuestLogin && yknew) {
					// 记住账号密码
					saveLoginAccount(context, MtConfig.mtUserInfo.getYkloginpwd(), MtConfig.mtUserInfo.getNickname());
				}

				String acc = dataObj.optString("acc");
				MtConfig.mtUserInfo.setAcc(acc);
				MtConfig.guluUserInfo.setUsername(acc);
				// Third-party users get their nickname as the Gulu username instead of acc.
				if (MtConfig.mtUserInfo.isThirdPartyUser())
					MtConfig.guluUserInfo.setUsername(nickname);
				MtConfig.mtUserInfo.setLoginToken(result);

				log.d("auto login->lt: " + MtConfig.mtUserInfo.getLt());
				// Non-guests and returning guests get the welcome dialog; a newly created guest
				// gets the guest dialog once, after which isCreateGuestUser is cleared.
				if (isGuest() == false) {
					_isAuthenticated = false;
					loginIng(context);
				} else if (MtConfig.isCreateGuestUser) {
					guestLoginIng(context);
					MtConfig.isCreateGuestUser = false;
				} else {
					loginIng(context);
				}
			}
		} catch(GeneralSecurityException e) {
			String msg = "";
			try {
				JSONObject json = new JSONObject(result);
				if(json.getInt("code")!=0) msg = json.getString("msg");
			}catch (Exception e1) {
				e1.printStackTrace();
			}
			if (failCallback != null) {
				clearLoginInfo();
				failCallback.call(msg);
			}
		} catch (Exception e) {
			if (failCallback != null) {
				clearLoginInfo();
				failCallback.call("");
			}
			log.e(e);
		}
	}
	/**
	 * Logs out and starts an automatic login attempt.
	 */
	private void autoLoginFailure() {
		log.i("auto login fail..");
		logout(true);
	}
	/**
	 * 尝试自动登录
	 */
	private void tryAutoLogin(){
		// Both flags are set before the attempt; the callbacks and the catch set the final values.
		MtConfig.isLogin = true;
		MtConfig.isLogining = true;

		try {
			getLogin(_context, false, new Func1<String, Void>() {
				@Override
				public Void call(String s) {
					MtConfig.isLogin = true;
					MtConfig.isLogining = false;
					return null;
				}
			}, new Func1<String, Void>() {
				@Override
				public Void call(String s) {
					MtConfig.isLogin = false;
					MtConfig.isLogining = false;
					return null;
				}
			});
		}
		catch (Exception e) {
			MtConfig.isLogin = false;
			MtConfig.isLogining = false;
			log.e(e);
		}
	}
	/**
	 * Loads the Gulu profile for the current uid; the JSON code for success is 200 here, and
	 * loginIng runs whether or not the profile loaded.
	 */
	private void getGuluUserInfo(final Context context){

		String url = HttpContants.getGUrl(String.format(HttpContants.G_BASE, MtConfig.mtUserInfo.getUid()));

		HttpUtil.get(url, new HttpResponseHandler() {
			@Override
			public void onResponse(String urlStr, int httpCode, String result) throws JSONException {
				log.i("ZYouSdk info: url=" + urlStr + ", httpCode="+httpCode + ", response=" + result);
				// 登录成功回调
				if (httpCode == 200) {
					JSONObject json = new JSONObject(result);
					if (json.getInt("code") == 200) { // 成功
						JSONObject dataObj = json.getJSONObject("data");

						log.i("ZYouSdk data: " + dataObj);
						MtConfig.guluUserInfo.setSex(dataObj.getString("gender"));
						MtConfig.guluUserInfo.setSign(dataObj.getString("signature"));
						MtConfig.guluUserInfo.setNickName(dataObj.getString("nickname"));
						MtConfig.guluUserInfo.setHeadImageUrl(dataObj.getString("avatarImageUrl"));
						MtConfig.guluUserInfo.setRole(dataObj.getString("role"));
					}

					loginIng(context);
				} else {
					loginIng(context);
				}
			}
		});
	}
	/**
	 * Closes the login screen when it is the exact calling class, then shows the welcome dialog on
	 * the init Activity.
	 */
	private void loginIng(Context context) {

		getProcessingDialog(false);
		if (context.getClass().equals(MTPPassportRootAty.class)) {	// 当前activity为登录界面，关闭该界面。
			((MTPPassportRootAty)context).finish();
		}
		MTPWelcomeDialog welcomeDialog = new MTPWelcomeDialog(_context, "");
		welcomeDialog.show();
	}
	/**
	 * Same as loginIng but shows the guest dialog.
	 */
	private void guestLoginIng(Context context) {
		getProcessingDialog(false);

		if (context.getClass().equals(MTPPassportRootAty.class)) {	// 当前activity为登录界面，关闭该界面。
			((MTPPassportRootAty)context).finish();
		}
		MTPGuestShowDialog guestShowDialog = new MTPGuestShowDialog(_context, "");
		guestShowDialog.show();
	}

	//获取解析
	private String getDataFromLoginToken(String token) throws UnsupportedEncodingException, GeneralSecurityException {
		// Tries the key built from the device id with context first and falls back to the one
		// without context if that throws; exceptions from the fallback reach the caller.
		try{
			return newGetFromLoginToken(token);
		}catch (Exception e){
			return oldGetFromLoginToken(token);
		}
	}

	/**
	 * Decrypts the Base64 token with AES, using Utils.MD5 of the context-free device id as key and
	 * a fixed IV.
	 */
	private String oldGetFromLoginToken(String token) throws UnsupportedEncodingException, GeneralSecurityException {
		String key = Utils.MD5(Utils.getDeviceId());
		/*AES*/
		SecretKeySpec key1 = new SecretKeySpec(key.getBytes("utf8"), "AES");

		byte[] enc = Base64.decode(token.getBytes(), Base64.DEFAULT);
		/*解密*/
		byte[] result;
		byte[] iv1 ={(byte)200, (byte)221, (byte)162, (byte)7, (byte)34, (byte)135, (byte)22, (byte)190, (byte)99, (byte)179, (byte)186, (byte)167, (byte)40, (byte)220, (byte)82, (byte)255} ;

		result = AESCrypt.decrypt(key1,iv1, enc);
		return new String(result, "utf8");
	}

	/**
	 * Same as oldGetFromLoginToken but the key is built from the device id read through _context.
	 */
	private String newGetFromLoginToken(String token) throws UnsupportedEncodingException, GeneralSecurityException {
		String key = Utils.MD5(Utils.getDeviceId(_context));
		/*AES*/
		SecretKeySpec key1 = new SecretKeySpec(key.getBytes("utf8"), "AES");

		byte[] enc = Base64.decode(token.getBytes(), Base64.DEFAULT);
		/*解密*/
		byte[] result;
		byte[] iv1 ={(byte)200, (byte)221, (byte)162, (byte)7, (byte)34, (byte)135, (byte)22, (byte)190, (byte)99, (byte)179, (byte)186, (byte)167, (byte)40, (byte)220, (byte)82, (byte)255} ;

		result = AESCrypt.decrypt(key1,iv1, enc);
		return new String(result, "utf8");
	}
	/** 是否是游客登陆 **/
	public boolean isGuest() {
		// A guest has lt "5" with a non-empty lk, or an acc starting with "yk_", e.g. acc "yk_7"
		// counts even with another lt; before init it is never a guest.
		if (!MtConfig.isInit)
			return false;
		boolean isGuest = false;
		if((MtConfig.mtUserInfo.getLt().equals("5")&&!MtConfig.mtUserInfo.getLk().equals("")))
			isGuest = true;
		else if (MtConfig.mtUserInfo.getAcc().indexOf("yk_") == 0)
			isGuest = true;
		log.i("guest: " + isGuest);
		return isGuest;
	}
	/** 是否安装Gulu APP **/
	public boolean getIsGuluguluInstall(){

		// Depends on authorizationLogin, which init creates; calling it before init fails.
		return authorizationLogin.isGuluguluInstalled();
	}
	/** 根据分包控制，保存登录账号 **/
	public void saveLoginAccount(Context context, String password, String currentSelectName) {
		saveLoginAccount(context, password, currentSelectName, false);
	}
	/**
	 * Saves "name" or "name,password" to SPUtil, e.g. "yk_7,abc" when autoGuestLogin or force is
	 * set; the password is always stored in mtUserInfo.
	 */
	public void saveLoginAccount(Context context, String password, String currentSelectName, boolean force) {
		String message = currentSelectName;
		if (MtConfig.autoGuestLogin || force)
			message += "," + password;
		MtConfig.mtUserInfo.setPwd(password);
		SPUtil.getInstance().setMessage(context, message);
	}

	/**授权登陆**/
	public void authorizationLogin(Activity activity)
	{
		// When the activity was opened by a link whose scheme equals the app id, it closes and
		// hands the link to the login screen; otherwise the login counts as cancelled.
		Intent intent = activity.getIntent();
		Log.i("MTPSDK_AUTH", "authLogin, scheme: " + intent.getScheme());
		if (intent.getScheme() != null && intent.getScheme().equals(MtConfig.mtAppId)) {
			activity.finish();
			Uri uri = intent.getData();
			// The data is removed from the original intent once taken, so the same intent does not
			// hand it over again.
			intent.setData(null);
			Intent loginIntent = new Intent(_context, MTPPassportRootAty.class);
			loginIntent.setData(uri);
			Log.i("MTPSDK_AUTH", "authLogin, url: " + uri.toString());
			_context.startActivity(loginIntent);
			return;
		}
		log.i("登录取消");
		MtConfig.isLogin = false;
		MtConfig.isLogining = false;
		_callback.onLogin(ZYouSDKCallback.LOGIN_CANCEL, "");
	}

	/**账号注销/切换**/
	public void logout(int type) {
		logout(false);
		if(_callback != null && type == 0){
			log.i("logout callback");
			_callback.onLogout();
		}
	}
	/**
	 * Clears bind info and login data and hides the floating button; with isTryAuto it then starts
	 * an automatic login.
	 */
	private void logout(boolean isTryAuto){
		MtConfig.mtUserInfo.setThirdBindInfo(new ArrayList<>(3));

		clearLoginInfo();

		hideFloatButton();
		if(isTryAuto){
			tryAutoLogin();
		}
	}
	/*清除登录数据*/
	private void clearLoginInfo() {

		log.i("清理登录数据");
		MtConfig.isLogin = false;
		MtConfig.isLogining = false;
		_isAuthenticated = false;
		isRetrieve = false;

		MtConfig.guluUserInfo.Clear();

		MtConfig.mtUserInfo.setAcc("");
		MtConfig.mtUserInfo.setPwd("");
		MtConfig.mtUserInfo.setLt("");
		MtConfig.mtUserInfo.setLk("");
		MtConfig.mtUserInfo.setLoginToken("");
		MtConfig.mtUserInfo.setNickname("");
		MtConfig.mtUserInfo.setIdCard("");
		MtConfig.mtUserInfo.setRealName("");
		if (isGuest() == false) {
			log.i("logout clean G.");
		}
	}

	/**是否授权**/
	public boolean gAuthenticated() {
		return _isAuthenticated;
	}

	public void gAuth(final Context context, final Func0 successCallback, final Func0 failCallback) {

	}

	public void getGRing(final Context context, long groupId) throws Exception {

	}

	public void jump2GRing(final Context context, final Func0 successCallback, final Func0 back2LoginCallback, final Func0 failCallback, boolean autoGuest) throws Exception {

	}

	/**设置昵称**/
	private void setNickName(Context context, boolean isTryAuth) {
		log.i("role: " + MtConfig.guluUserInfo.getRole());
		Intent intent = new Intent(context, MTPUsercenterRootAty.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.setAction(isTryAuth ? Defines.INTENT_ACTION_NICKNAME_RET : Defines.INTENT_ACTION_NICKNAME);
		context.startActivity(intent);
	}

	/** show Dialog **/
	MTPDialog mtpDialog = null;
	/**
	 * Only one dialog exists at a time: a previous one is dismissed first, and a null context
	 * falls back to the init Activity.
	 */
	public void showDialog(Context context, String text, String sureText, boolean isCancelable, final Runnable yesCallback) {
		if (mtpDialog != null) {
			mtpDialog.dismiss();
			mtpDialog = null;
		}
		if (context == null)
			context = _context;
		mtpDialog = new MTPDialog(context, text, sureText, isCancelable);
		mtpDialog.show();
		mtpDialog.setClickListener(new MTPDialog.ClickListenerInterface() {

			@Override
			public void doConfirm() {
				// The dialog closes before yesCallback runs; exceptions from the callback are
				// logged, not thrown.
				mtpDialog.dismiss();
				try {
					if (yesCallback == null)
						return;
					yesCallback.run();
				} catch (Exception e) { log.e(e); }
			}
		});
	}
	public void showNetworkErrDialog(Context context) {
		showDialog(context, defDialogNetworkErrText, defDialogButtonText, false, null);
	}
	public void showAnnouncement(final Context context, String result) {
		// Skips empty text and the literal "null"; "|" marks a line break, e.g. "a|b" is shown as
		// two lines.
		if (TextUtils.isEmpty(result) || result.equals("null"))
			return;
		if (result.contains("|"))
			result = result.replace("|", "\n");
		final MTPAnnouncementDialog mtpDialog = new MTPAnnouncementDialog(context, result, false);
		mtpDialog.show();
		mtpDialog.setClickListener(new MTPAnnouncementDialog.ClickListenerInterface() {

			@Override
			public void doConfirm() {
				mtpDialog.dismiss();
			}
		});
	}
	public void clearGUID() {
		// Removes the stored guest GUID for the current channel, so the next guest login gets a
		// new one.
		Utils.clearGuid(_context, MtConfig.mtAppChannel);
	}
	// 目录
	public String getRootDir() {
		// Both paths sit under Download/ZYouSDK on external storage.
		return Environment.getExternalStorageDirectory() + "/Download/ZYouSDK/";
	}
	public String getScreenShotFile() {
		return Environment.getExternalStorageDirectory() + "/Download/ZYouSDK/screenshot.jpg";
	}



	/** Loading框 **/
	public void getProcessingDialog(boolean visible){
		// The dialog is created for the init Activity; since hiding drops it, each show after a
		// hide builds a new one.
		if (visible) {
			if (_loadingDialog == null)
				_loadingDialog = Hug.createLoadingDialog((Activity)_context);
			_loadingDialog.show();
		}
		else {
			if (_loadingDialog != null) {
				_loadingDialog.dismiss();
				_loadingDialog = null;
			}
		}
	}

	/** showFloatEntry **/
	private FloatingWindow floatingWindow;
	public void showFloatButton(){
		// Created once on the init Activity's window manager and reused on later calls.
		if (floatingWindow == null) {
			floatingWindow = new FloatingWindow(_context, ((Activity)_context).getWindowManager());
			floatingWindow.init();
		}
		floatingWindow.showFloating();
	}
	private void hideFloatButton() {
		if (floatingWindow != null)
			floatingWindow.hideFloating();
	}
	/** 相机按钮显示控制 **/
	public void setCameraButton(boolean isShow) {
		// Ignored before init or when no lk is stored, i.e. when no user is logged in.
		if(MtConfig.isInit==false || TextUtils.isEmpty(MtConfig.mtUserInfo.getLk()))
			return;

		if(isShow)
			showCameraButton();
		else
			hideCameraButton();
	}
	private CameraButton cameraButton;
	private void showCameraButton() {
		// Created on first show and reused; hiding makes it invisible but keeps the object.
		if (cameraButton == null)
			cameraButton = new CameraButton(_context);
		cameraButton.setVisibility(View.VISIBLE);
	}
	private void hideCameraButton() {
		if (cameraButton != null)
			cameraButton.setVisibility(View.INVISIBLE);
	}
	/**个人中心 **/
	public void showUserCenter(final Activity activity) {
		try {
			Intent intent = new Intent(activity, MTPUsercenterRootAty.class);
			// NEW_TASK lets this start from any Activity; a failure is shown through
			// HandleException instead of thrown.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			HandleException.showWrong(activity, e.toString());
		}
	}


	/**
	 * 账号升级提示界面
	 */
	public boolean accountUpgrade(final Activity context) {
		//升级弹窗引导（来着登录和界面升级）
		log.i("account upgrade tips.");
		// Returns true only when the upgrade dialog was shown; its confirm button opens the
		// register-bind screen.
		if (instance().isGuest())
		{
			log.i("account upgrade tips. show");
			instance().showDialog(context, context.getString(ResUtil.getString("tips_dialog_account_upgrade")),
					context.getString(ResUtil.getString("mtp_bind_upgrade_text")), true,
					new Runnable() {
						@Override
						public void run() {
							// 跳转注册界面
							Intent intent = new Intent(context, MTPPassportRootAty.class);
							intent.setAction(Defines.INTENT_ACTION_REGISTER_BIND);
							context.startActivity(intent);
						}
					});
			return true;
		}
		return false;
	}
	/**
	 * 绑定手机界面
	 * 游客账号提示不可绑定，已绑定手机则提示，否则进入个人中心绑定手机的界面
	 */
	public boolean isAccountBindPhone(final Activity context) {
		//是否需要绑定手机？
		log.i("account upgrade bind phone?");
		// Returns true only when a phone is already bound; guests get an error dialog, and users
		// without a phone are sent to the bind screen, both returning false.
		if (instance().isGuest()){
			instance().showDialog(context, context.getString(ResUtil.getString("mtp_user_center_form_errTxt_rule23")),
					context.getString(ResUtil.getString("mtp_user_center_button_sure")), true,
					null);
			return false;
		}
		//判断用户是否绑定手机号
		String phone = MtConfig.mtUserInfo.getPhone();
		if(!TextUtils.isEmpty(phone)){
			instance().showDialog(context, context.getString(ResUtil.getString("mtp_user_center_form_errTxt_rule21")),
					context.getString(ResUtil.getString("mtp_user_center_button_sure")), true,
					null);
			return true;
		}
		Intent intent = new Intent(context, MTPUsercenterRootAty.class);
		intent.setAction(Defines.INTENT_ACTION_BIND_PHONE);
		context.startActivity(intent);
		return false;
	}

	/**
	 * 账号注册/升级流程
	 * 通过个人中心直接拉取账号升级对话框。完成注册升级流程
	 */
	public void accountUpgradeBind(final Activity context) {
		//是否需要绑定？
		log.i("account upgrade bind.");
		// Non-guests get a notice; guests go straight to the register-bind screen.
		if (instance().isGuest() == false){
			log.i("account upgrade tips. show");
			instance().showDialog(context, context.getString(ResUtil.getString("mtp_user_center_form_errTxt_rule22")),
					context.getString(ResUtil.getString("mtp_user_center_button_sure")), true,
					null);
			return ;
		}

		Intent intent = new Intent(context, MTPPassportRootAty.class);
		intent.setAction(Defines.INTENT_ACTION_REGISTER_BIND);
		context.startActivity(intent);
		return ;
	}


	/** ProcessName **/
	private boolean isTopActivity(String processName) {
		// True when any foreground process has the given name; an empty process list gives false.
		ActivityManager am = (ActivityManager) _context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> info = am.getRunningAppProcesses();
		if (info.size() == 0)
			return false;

		for (ActivityManager.RunningAppProcessInfo temp : info) {

			log.i("isActivityShow1:" + Integer.toString(temp.importance));
			log.i("isActivityShow2:" + temp.processName);

			if (temp.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				if (temp.processName.equals(processName)) {
					return true;
				}
			}
		}
		return false;
	}
	/*************************** 释放资源***************************/
	public void onDestroyMtsdk() {
		try {
			// The loading dialog is dismissed after _context is cleared, which still works because
			// dismissal does not use the context.
			_context = null;
			getProcessingDialog(false);
			_isAuthenticated = false;
			_callback = null;

			log = null;
			authorizationLogin = null;
			defDialogButtonText = null;
			defDialogNetworkErrText = null;
			defLoginErr0Text = null;
			defLoginErr1Text = null;
			defForumNotExistErrText = null;

			isRetrieve = false;
			isAuthLogin = false;

			// With the singleton and static MtConfig cleared, init must run again before any other
			// call.
			_mtCore = null;

			MtConfig.mtUserInfo = null;
			MtConfig.guluUserInfo = null;
			MtConfig.mtAppId = null;
			MtConfig.mtAppChannel ="";
			MtConfig.mtAppKey = null;
			MtConfig.gameVersion = null;

			MtConfig.forumId = -1L;

			MtConfig.isInit = false;
			MtConfig.isLogin = false;
			MtConfig.isLogining = false;
			MtConfig.isPaying = false;
			MtConfig.isShowFloat = false;
			MtConfig.isShowG = false;
			MtConfig.isShowCamera = false;
			// isShowUserCenterPay is restored to true, while the other flags reset to false.
			MtConfig.isShowUserCenterPay = true;

			MtConfig.installedGuluApp = false;
			MtConfig.isCreateGuestUser = false;

			MtConfig.wxAppId = null;

			MtConfig.wxPayAppKey = null;
			MtConfig.wxPayPartnerId = null;

			// Closes the billing connection last; any exception in the reset is only printed.
			NativeBillingClientManager.endConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

// Stand-in for the Facebook SDK's LoginManager: login is an activity for result whose answer names the user.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
	/** Action of the Intent that logInWithReadPermissions starts; whoever answers it plays the Facebook login. */
	public static final String ACTION_LOGIN = "com.facebook.stub.action.LOGIN";
	/** Request code of that Intent. */
	public static final int REQUEST_CODE = 64206;
	/** In the started Intent: the asked permissions (String ArrayList). */
	public static final String EXTRA_PERMISSIONS = "com.facebook.stub.extra.PERMISSIONS";
	/** In the answered Intent (RESULT_OK): the user id, the token, and the user's name (default: the user id). */
	public static final String EXTRA_USER_ID = "com.facebook.stub.extra.USER_ID";
	public static final String EXTRA_TOKEN = "com.facebook.stub.extra.TOKEN";
	public static final String EXTRA_NAME = "com.facebook.stub.extra.NAME";

	private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
	private static final LoginManager instance = new LoginManager();

	private String applicationId;

	public static LoginManager getInstance() { return instance; }

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
			if (resultCode == Activity.RESULT_CANCELED) {
				callback.onCancel();
				return;
			}
			String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
			String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
			if (resultCode != Activity.RESULT_OK || userId == null || token == null) {
				callback.onError(new FacebookException("login answered without a user id and token"));
				return;
			}
			String name = data.getStringExtra(EXTRA_NAME);
			AccessToken accessToken = new AccessToken(token, applicationId, userId, System.currentTimeMillis() + TOKEN_LIFETIME_MS);
			AccessToken.setCurrentAccessToken(accessToken);
			Profile.setCurrentProfile(new Profile(userId, name != null ? name : userId));
			callback.onSuccess(new LoginResult(accessToken));
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		applicationId = activity.getPackageName();
		Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}
}

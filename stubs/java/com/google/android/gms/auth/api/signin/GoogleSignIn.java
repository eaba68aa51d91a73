// Stand-in for Play services' GoogleSignIn: reads the account that the answered sign-in Intent names.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
	/** Action of GoogleSignInClient.getSignInIntent(). */
	public static final String ACTION_SIGN_IN = "com.google.android.gms.stub.action.SIGN_IN";
	/** In the sign-in Intent: the server client id asked for the id token, and whether the email is asked. */
	public static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.stub.extra.SERVER_CLIENT_ID";
	public static final String EXTRA_REQUEST_EMAIL = "com.google.android.gms.stub.extra.REQUEST_EMAIL";
	/** In the answered Intent: the account's id (required), email and id token. */
	public static final String EXTRA_ID = "com.google.android.gms.stub.extra.ID";
	public static final String EXTRA_EMAIL = "com.google.android.gms.stub.extra.EMAIL";
	public static final String EXTRA_ID_TOKEN = "com.google.android.gms.stub.extra.ID_TOKEN";

	static GoogleSignInAccount lastAccount;

	public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
		return new GoogleSignInClient(options);
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) { return lastAccount; }

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		String id = data == null ? null : data.getStringExtra(EXTRA_ID);
		if (id == null) return Task.forException(new ApiException("sign-in answered without an account"));
		lastAccount = new GoogleSignInAccount(id, data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_ID_TOKEN));
		return Task.forResult(lastAccount);
	}
}

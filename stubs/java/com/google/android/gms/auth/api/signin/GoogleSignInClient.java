// Stand-in for Play services' GoogleSignInClient: makes the sign-in Intent and signs out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
	private final GoogleSignInOptions options;

	GoogleSignInClient(GoogleSignInOptions options) {
		this.options = options;
	}

	/** Whoever answers this Intent plays the account picker, answering with GoogleSignIn's extras. */
	public Intent getSignInIntent() {
		return new Intent(GoogleSignIn.ACTION_SIGN_IN)
				.putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId)
				.putExtra(GoogleSignIn.EXTRA_REQUEST_EMAIL, options.requestEmail);
	}

	public Task<Void> signOut() {
		GoogleSignIn.lastAccount = null;
		return Task.forResult(null);
	}
}

// Stand-in for the Facebook SDK's AccessToken: the token of the signed-in Facebook user.
package com.facebook;

public class AccessToken {
	private static AccessToken current;

	private final String token, applicationId, userId;
	private final long expiresAt;

	public AccessToken(String token, String applicationId, String userId, long expiresAt) {
		this.token = token;
		this.applicationId = applicationId;
		this.userId = userId;
		this.expiresAt = expiresAt;
	}

	public static AccessToken getCurrentAccessToken() { return current; }

	/**
	 * This only sets the static field; the Facebook SDK also caches the token and notifies
	 * AccessTokenTrackers.
	 */
	public static void setCurrentAccessToken(AccessToken token) { current = token; }

	public boolean isExpired() { return System.currentTimeMillis() >= expiresAt; }

	public String getToken() { return token; }

	public String getApplicationId() { return applicationId; }

	public String getUserId() { return userId; }
}

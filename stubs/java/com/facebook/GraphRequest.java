// Stand-in for the Facebook SDK's GraphRequest: the "me" request, answered with the id and name of the token's user.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken token;
	private final GraphJSONObjectCallback callback;

	private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
		this.token = token;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
		return new GraphRequest(token, callback);
	}

	/** Answers on the main thread; the name is that of the current Profile when it is the token's user. */
	public void executeAsync() {
		String id = token.getUserId();
		Profile profile = Profile.getCurrentProfile();
		String name = profile != null && id.equals(profile.getId()) ? profile.getName() : id;
		JSONObject me = new JSONObject();
		try {
			me.put("id", id);
			me.put("name", name);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(me, new GraphResponse(me)));
	}
}

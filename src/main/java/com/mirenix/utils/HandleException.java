package com.mirenix.utils;

import android.app.Activity;
import android.widget.Toast;

import com.mirenix.zyousdk.common.ResUtil;
import com.mirenix.zyousdk.common.log.MTPLog;

/**
 * Shows an unexpected error to the player as a short generic message and logs its detail.
 */
public class HandleException {
	private static final MTPLog log = MTPLog.getInstance();

	public static void showWrong(Activity activity) {
		showWrong(activity, "unknown error");
	}

	public static void showWrong(Activity activity, String message) {
		log.e("showWrong: " + message);
		if (getActivityDestoryed(activity))
			return;
		Toast.makeText(activity, activity.getString(ResUtil.getString(activity, "mtp_common_error_tips")), Toast.LENGTH_SHORT).show();
	}

	/** True when the activity is gone, finishing or destroyed, so nothing may be shown on it. */
	public static boolean getActivityDestoryed(Activity activity) {
		return activity == null || activity.isFinishing() || activity.isDestroyed();
	}
}

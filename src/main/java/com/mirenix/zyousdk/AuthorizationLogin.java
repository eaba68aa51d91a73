package com.mirenix.zyousdk;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Login through the Gulu app: tells whether that app is installed on the device.
 */
public class AuthorizationLogin {
	public static final String GULU_PACKAGE = "com.mirenix.gulugulu";

	private final Activity activity;

	public AuthorizationLogin(Activity activity) {
		this.activity = activity;
	}

	public boolean isGuluguluInstalled() {
		try {
			activity.getPackageManager().getPackageInfo(GULU_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}

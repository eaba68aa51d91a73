package com.mirenix.zyousdk;

import android.app.Activity;
import android.widget.Toast;

import com.mirenix.utils.SuspensionWindow;
import com.mirenix.zyousdk.common.ResUtil;

/**
 * The hint shown when FloatButton's screenshot button turns the camera button on.
 */
public class ScreenShotTips {
	private Activity activity;

	public ScreenShotTips(Activity activity, SuspensionWindow window) {
		this.activity = activity;
	}

	public void show() {
		Toast.makeText(activity, ResUtil.getString("mtp_float_screenshot_tips"), Toast.LENGTH_LONG).show();
	}
}

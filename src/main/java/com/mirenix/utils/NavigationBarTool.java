/*
 * Reads the system navigation-bar height from the platform dimension, and checks for API level 14
 * or above.
 */
package com.mirenix.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

/**
 * The height of the system navigation bar.
 */
public class NavigationBarTool {

	public static boolean isHighThanOrEqual4point0() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static int getNavigationBarHeight(Context context) {
		Resources res = context.getResources();
		int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
		// Without that platform resource the id is 0, and the height reported is 0.
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}
}

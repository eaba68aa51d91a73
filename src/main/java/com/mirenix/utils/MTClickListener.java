package com.mirenix.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a second tap on the same view within a short time.
 */
public abstract class MTClickListener implements View.OnClickListener {
	private static final long MIN_CLICK_INTERVAL = 500;
	private long lastClickTime = Long.MIN_VALUE;

	@Override
	public void onClick(View v) {
		long now = SystemClock.uptimeMillis();
		if (lastClickTime != Long.MIN_VALUE && now - lastClickTime < MIN_CLICK_INTERVAL)
			return;
		lastClickTime = now;
		onMTClick(v);
	}

	public abstract void onMTClick(View v);
}

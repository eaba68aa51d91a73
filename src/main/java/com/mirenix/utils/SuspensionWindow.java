package com.mirenix.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The layer FloatButton floats in: a FrameLayout laid over the activity's content, in the
 * activity's window. Its views are placed by FrameLayout margins in screen coordinates; touches
 * that miss them reach the game below.
 */
public class SuspensionWindow {
	private FrameLayout layer;

	public SuspensionWindow(Activity activity) {
		layer = new FrameLayout(activity);
		activity.addContentView(layer, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Adds view to the layer. The params (LinearLayout ones from FloatButton) become
	 * FrameLayout.LayoutParams with the same size and margins, as the callers cast them so later.
	 */
	public void addContentView(View view, ViewGroup.MarginLayoutParams params) {
		layer.addView(view, new FrameLayout.LayoutParams(params));
	}

	/**
	 * Shows a move: view, when given, gets left and top as its margins; then the layer is laid
	 * out again.
	 */
	public void refreshWindowShow(View view, int left, int top) {
		if (view != null) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
			params.leftMargin = left;
			params.topMargin = top;
			view.setLayoutParams(params);
		}
		layer.requestLayout();
	}
}

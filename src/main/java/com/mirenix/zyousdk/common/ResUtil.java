/*
 * Resolves SDK resource ids by name and type through Resources.getIdentifier in the app's own
 * package. The overloads without a Context use the application context stored by init, so init
 * must run before them. The Context overloads work at any time.
 */
package com.mirenix.zyousdk.common;

import android.content.Context;

/**
 * Looks the SDK's resources up by name, so that the library needs no R class of its own.
 */
public class ResUtil {
	private static Context mContext;

	public static void init(Context context) {
		// Storing the application context rather than the given one means no activity is held in
		// this static field.
		mContext = context.getApplicationContext();
	}

	private static int getResId(Context context, String name, String type) {
		// An unknown name gives 0, and callers receive that 0 as the id.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getId(String name) { return getResId(mContext, name, "id"); }
	public static int getId(Context context, String name) { return getResId(context, name, "id"); }
	public static int getString(String name) { return getResId(mContext, name, "string"); }
	public static int getString(Context context, String name) { return getResId(context, name, "string"); }
	public static int getLayout(String name) { return getResId(mContext, name, "layout"); }
	public static int getLayout(Context context, String name) { return getResId(context, name, "layout"); }
	public static int getDrawable(String name) { return getResId(mContext, name, "drawable"); }
	public static int getStyle(Context context, String name) { return getResId(context, name, "style"); }
	public static int getDimen(String name) { return getResId(mContext, name, "dimen"); }
	public static int getAnim(String name) { return getResId(mContext, name, "anim"); }
	public static int getColor(String name) { return getResId(mContext, name, "color"); }
}

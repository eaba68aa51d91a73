package com.mirenix.zyousdk;

import android.app.Dialog;
import android.content.Context;

import com.mirenix.zyousdk.common.ResUtil;

/**
 * The loading dialog shown while a request is on its way.
 */
public class Hug {

	public static Dialog createLoadingDialog(Context context) {
		Dialog dialog = new Dialog(context, ResUtil.getStyle(context, "mtp_dialog_style"));
		dialog.setContentView(ResUtil.getLayout(context, "mtp_loading"));
		dialog.setCancelable(false);
		return dialog;
	}
}

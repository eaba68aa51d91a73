/*
 * Forms the game's entry point. init copies the MtSetting values into static MtConfig and
 * HttpContants fields and starts MtCore with a success lambda and a failure lambda. Every later
 * method passes its arguments on to MtCore, except pay, which starts the user-centre activity. The
 * callback given to init is kept in _callback, which login uses, so init must come first. The game
 * must forward its onActivityResult and onDestroy here for Google, Facebook and teardown handling.
 */
package com.mirenix.zyousdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mirenix.zyousdk.common.config.Defines;
import com.mirenix.zyousdk.common.config.HttpContants;
import com.mirenix.zyousdk.common.log.MTPLog;
import com.mirenix.zyousdk.core.MtCore;
import com.mirenix.zyousdk.core.interfaces.ZYouSDKCallback;
import com.mirenix.zyousdk.core.listener.GoodsInfoListener;
import com.mirenix.zyousdk.member.ui.MTPUsercenterRootAty;
import com.mirenix.zyousdk.model.MtConfig;
import com.mirenix.zyousdk.model.MtPayInfo;
import com.mirenix.zyousdk.model.MtSetting;

import java.util.ArrayList;

/**
 * What the game calls: one method a job, each handing on to MtCore.
 */
public class ZYouSDK {
	public static ZYouSDKCallback _callback;

	public static void init(final Activity activity, MtSetting setting, ZYouSDKCallback callback) {
		_callback = callback;
		MtConfig.mtAppId = setting.getAppId();
		MtConfig.mtAppKey = setting.getAppKey();
		MtConfig.mtAppChannel = setting.getAppChannel() == null ? "" : setting.getAppChannel();
		MtConfig.gameVersion = setting.getGameVersion();
		MtConfig.isShowUserCenterPay = setting.isShowPay();
		// Without WeChat parameters these fields keep whatever they held before.
		if (setting.getWxParamInfo() != null) {
			MtConfig.wxAppId = setting.getWxParamInfo().getAppId();
			MtConfig.wxPayPartnerId = setting.getWxParamInfo().getPartnerId();
			MtConfig.wxPayAppKey = setting.getWxParamInfo().getAppKey();
		}
		HttpContants.passportApiURL = setting.getPassportApiURL();
		HttpContants.billingApiURL = setting.getBillingApiURL();
		// Any exception from MtCore.init or setFromSite is logged and reported as INIT_FAILURE
		// instead of reaching the game.
		try {
			// isInit is set only on this success path, and the announcement is shown before
			// INIT_SUCCESS is reported. The second lambda only reports INIT_FAILURE, and which
			// lambda runs is up to MtCore.
			MtCore.instance().init(activity, announcement -> {
				MtConfig.isInit = true;
				MtCore.instance().showAnnouncement(activity, announcement);
				callback.onInit(ZYouSDKCallback.INIT_SUCCESS);
				return null;
			}, () -> {
				callback.onInit(ZYouSDKCallback.INIT_FAILURE);
				return null;
			}, callback);
			MtConfig.mtUserInfo.setFromSite(setting.getFromSite());
		} catch (Exception e) {
			MTPLog.getInstance().e(e);
			callback.onInit(ZYouSDKCallback.INIT_FAILURE);
		}
	}

	public static void login(Activity activity) {
		try {
			// This method reports only failures: the lambda hands MtCore's message to onLogin as
			// LOGIN_FAILURE.
			MtCore.instance().getLogin(activity, false, null, msg -> {
				_callback.onLogin(ZYouSDKCallback.LOGIN_FAILURE, msg);
				return null;
			});
		} catch (Exception e) {
			MTPLog.getInstance().e(e);
			// An exception here is reported with an empty message.
			_callback.onLogin(ZYouSDKCallback.LOGIN_FAILURE, "");
		}
	}

	public static void logout() {
		MtCore.instance().logout(0);
	}

	public static void pay(Activity activity, MtPayInfo payInfo) {
		// isPaying is set before the pay screen starts. The MtPayInfo travels inside a nested
		// Bundle, stored under "info" in the extra "payInfo", so the receiving activity must read
		// it by both keys.
		MtConfig.isPaying = true;
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", payInfo);
		Intent intent = new Intent(activity, MTPUsercenterRootAty.class);
		intent.setAction(Defines.INTENT_ACTION_PAY);
		intent.putExtra("payInfo", bundle);
		activity.startActivity(intent);
	}

	public static void getGoodsPrice(ArrayList<String> productIds, GoodsInfoListener listener) {
		// The listener is stored in MtCore before the query starts and replaces any earlier one.
		MtCore.instance().setGoodsInfoListener(listener);
		MtCore.instance().getGoodsPrice(productIds);
	}

	public static void showUserCenter(Activity activity) {
		MtCore.instance().showUserCenter(activity);
	}

	public static void googleBind() {
		MtCore.instance().googleBind();
	}

	public static void googleUnBind(String uid) {
		MtCore.instance().googleUnBind(uid);
	}

	public static void facebookBind() {
		MtCore.instance().facebookBind();
	}

	public static void facebookUnBind(String uid) {
		MtCore.instance().facebookUnBind(uid);
	}

	public static boolean accountUpgrade(Activity activity) {
		return MtCore.instance().accountUpgrade(activity);
	}

	public static void accountUpgradeBind(Activity activity) {
		MtCore.instance().accountUpgradeBind(activity);
	}

	public static boolean isAccountBindPhone(Activity activity) {
		return MtCore.instance().isAccountBindPhone(activity);
	}

	public static void authRealName(Activity activity) {
		MtCore.instance().authRealName(activity);
	}

	public static void thirdAccountAutoBind(Activity activity, String thirdAccountInfo) {
		MtCore.instance().thirdAccountAutoBind(activity, thirdAccountInfo);
	}

	public static void authorizationLogin(Activity activity) {
		MtCore.instance().authorizationLogin(activity);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result goes to both the Google handler and the Facebook handler;
		// resultCode is passed only to the Facebook one.
		MtCore.instance().onGoogleActivityResult(requestCode, data);
		MtCore.instance().onFacebookActivityResult(requestCode, resultCode, data);
	}

	public static void onDestroy() {
		MtCore.instance().onDestroyMtsdk();
	}
}

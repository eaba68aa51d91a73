/*
 * Hosts the user-center screens of the SDK as fragments swapped into one container, and keeps its
 * own list of them as a back stack. The intent action read in onActCreate picks the first screen;
 * with no action the main screen opens. Each jump method replaces the container's content and
 * pushes onto that list, and goBack pops it or finishes the activity. When the activity was opened
 * for an in-game payment (gamePay), payment outcomes from onActResult, back presses and finishing
 * are reported to the game's ZYouSDKCallback.onBuy through setPaymentCallback. That method also
 * clears MtConfig.isPaying.
 */
package com.mirenix.zyousdk.member.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mirenix.utils.HandleException;
import com.mirenix.utils.Utils;
import com.mirenix.zyousdk.ZYouSDK;
import com.mirenix.zyousdk.common.ResUtil;
import com.mirenix.zyousdk.common.config.Defines;
import com.mirenix.zyousdk.common.ui.BaseAty;
import com.mirenix.zyousdk.common.ui.BaseFragment;
import com.mirenix.zyousdk.core.MtCore;
import com.mirenix.zyousdk.core.interfaces.ZYouSDKCallback;
import com.mirenix.zyousdk.member.ui.fragment.MTPBindMailFragment;
import com.mirenix.zyousdk.member.ui.fragment.MTPBindPhoneFragment;
import com.mirenix.zyousdk.member.ui.fragment.MTPChargeChannelFragment;
import com.mirenix.zyousdk.member.ui.fragment.MTPChargeFragment;
import com.mirenix.zyousdk.member.ui.fragment.MTPConsumeRecordFragment;
import com.mirenix.zyousdk.member.ui.fragment.MTPMainFragment;
import com.mirenix.zyousdk.member.ui.fragment.MTPNotifyFragment;
import com.mirenix.zyousdk.member.ui.fragment.MTPPersonInfoFragment;
import com.mirenix.zyousdk.member.ui.fragment.MTPProtocolFragment;
import com.mirenix.zyousdk.member.ui.fragment.MTPResetPwdFragment;
import com.mirenix.zyousdk.member.ui.fragment.MTPSetNickNameFragment;
import com.mirenix.zyousdk.member.ui.fragment.MTPUnBindMailFragment;
import com.mirenix.zyousdk.member.ui.fragment.MTPUnBindPhoneFragment;
import com.mirenix.zyousdk.model.GuluUserInfo;
import com.mirenix.zyousdk.model.MTUserInfo;
import com.mirenix.zyousdk.model.MtConfig;
import com.mirenix.zyousdk.model.MtPayInfo;
import com.mirenix.zyousdk.passport.ui.MTPPassportRootAty;
import com.mirenix.zyousdk.passport.ui.fragment.MTPAuthRealNameDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * loadingDialog, userInfo, guluUserInfo and log used below are inherited from BaseAty.
 */
public class MTPUsercenterRootAty extends BaseAty {
	/**
	 * Shared across instances: when set before this activity resumes, onActResumeBefore feeds it
	 * to onActivityResult once with request and result code 0, then clears it.
	 */
	public static Intent onWxPayBundle = null;
	private int rootViewId;
	private Context mContext;
	private int enterAnimId;
	private int outAnimId;

	private InputMethodManager imm;
	/**
	 * Holds the screens in the order shown; the last element is the one on screen. Jump methods
	 * append, jumpMainFragment resets it to one entry, and goBack removes the last.
	 * FragmentManager's own back stack is not used.
	 */
	private ArrayList fragments = new ArrayList();//内部fragment栈
	private MTPMainFragment mtpMainFragment;
	private MTPPersonInfoFragment mtpPersonInfoFragment;
	private MTPConsumeRecordFragment mtpConsumeRecordFragment;
	private MTPBindPhoneFragment mtpBindPhoneFragment;
	private MTPUnBindPhoneFragment mtpUnBindPhoneFragment;
	private MTPResetPwdFragment mtpResetPwdFragment;
	private MTPAuthRealNameDialog mtpAuthRealNameFragment;
	private MTPChargeFragment mtpChargeFragment;
	private MTPNotifyFragment mtpNotifyFragment;
	private MTPChargeChannelFragment mtpChargeChannelFragment;
	private MTPProtocolFragment mtpProtocolFragment;
	private MTPBindMailFragment mtpBindMailFragment;
	private MTPUnBindMailFragment mtpUnBindMailFragment;
	private MTPSetNickNameFragment mtpSetNickNameFragment;

	/**
	 * Only set true when launched with INTENT_ACTION_PAY; it decides whether onBuy is called at
	 * all and whether back presses may report a cancel.
	 */
	private boolean gamePay; //是否为游戏内支付,状态返回到游戏
	public static String boxTitleCenterAreaContainerResName = "rl_title_center";
	@Override
	protected void initData() {
		// Every replace transaction targets this container, so initData must run before any jump
		// method.
		rootViewId = ResUtil.getId("mtp_usercenter_root_layout");
	}

	@Override
	protected void initEvent() {
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void onActCreate(Bundle savedInstanceState) {
		log.i("usercenterRoot::onCreate");
		setContentView(ResUtil.getLayout("mtp_usercenter_root"));

		mContext = this;
		enterAnimId = ResUtil.getAnim("mtp_enter_from_right");
		outAnimId = ResUtil.getAnim("mtp_exit_to_left");

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		gamePay = false;
		initView();
		initData();
		initEvent();

		// An action matching none of the branches shows no fragment and leaves the list empty;
		// getCurrentFragment then returns null.
		if (!TextUtils.isEmpty(getIntent().getAction())) {
			String intentAction = getIntent().getAction();

			if (intentAction.equals(Defines.INTENT_ACTION_PAY)) {
				gamePay = true;
				// The pay intent must carry a "payInfo" bundle in its extras;
				// jumpChargeChannelFragement reads the MtPayInfo under "info" from it. The fixed
				// arguments open the screen without animation.
				log.i("prepareToJumpChargeChannelFragement:" + getIntent().getExtras().getBundle("payInfo"));
				jumpChargeChannelFragement(false, 1, -1, -1.0, -1, getIntent().getExtras().getBundle("payInfo"));
			} else if (intentAction.equals(Defines.INTENT_ACTION_PROTOCOL)) {
				jumpProtocolFragment();
			} else if (intentAction.equals(Defines.INTENT_ACTION_NICKNAME)) {
				jumpSetNickNameFragement(true);
			} else if (intentAction.equals(Defines.INTENT_ACTION_NICKNAME_RET)) {
				jumpSetNickNameFragement(false);
			} else if (intentAction.equals(Defines.INTENT_ACTION_BIND_PHONE)) {
				jumpBindPhoneFragment();
			} else if (intentAction.equals(Defines.INTENT_ACTION_AUTH_REALNAME)) {
				jumpAuthRealNameDialogFragment();
			}
		} else {
			jumpMainFragment();
		}

	}

	@Override
	protected void onActPause() {
	}

	@Override
	protected void onActResume() {
	}

	@Override
	protected void onActResumeBefore() {
		super.onActResumeBefore();
		log.i("resume");

		// A result stashed in onWxPayBundle while the activity was in the background is handled
		// here, then cleared so it is not replayed on the next resume.
		if (onWxPayBundle != null) {
			this.onActivityResult(0, 0, onWxPayBundle);
			onWxPayBundle = null;
		}
	}

	@Override
	protected void onActResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			return;
		}
        /**
         * 支付宝跳转回本应用后返回值 
         */
        String payResult = data.getExtras().getString("pay_result");
        if (payResult.equalsIgnoreCase("success")) {
			Toast.makeText(MTPUsercenterRootAty.this, getString(ResUtil.getString("tips_alipay_pay_success")),Toast.LENGTH_SHORT).show();
			/**
			 * 支付成功，这里处理继续游戏的动作
			 */
			setPaymentCallback(gamePay, ZYouSDKCallback.PAY_SUCCESS);

			jumpNotifyFragment("n6", 0, getString(ResUtil.getString("mtp_user_center_notify_pay_success")));
        
        } else if (payResult.equalsIgnoreCase("fail")) {
			Toast.makeText(MTPUsercenterRootAty.this, getString(ResUtil.getString("mtp_content_title_user_center_pay_failure")),Toast.LENGTH_SHORT).show();
			/**
			 * 支付失败，这里处理继续游戏的动作
			 */
			setPaymentCallback(gamePay, ZYouSDKCallback.PAY_FAILURE);

			jumpNotifyFragment("n7",1, getString(ResUtil.getString("mtp_user_center_notify_pay_failure")));

		}else if (payResult.equalsIgnoreCase("cancel")) {
			Toast.makeText(MTPUsercenterRootAty.this, getString(ResUtil.getString("tips_alipay_pay_cancel")),Toast.LENGTH_SHORT).show();
			/**
			 * 取消支付，这里处理继续游戏的动作
			 */
			setPaymentCallback(gamePay, ZYouSDKCallback.PAY_CANCEL);
        }
	}
	
	/**
	 * 退出事件
	 */
	@Override
	protected void onActFinish() {
		// cancelPay(true) runs before the list is cleared, because it inspects the top entry. With
		// is4active true it reports PAY_CANCEL even for game pays if the charge channel screen is
		// still on top.
		super.onActFinish();
		log.i("finish");
		cancelPay(true);
		fragments.clear();
		loadingDialog.dismiss();
	}

	@Override
	public void onActBackPressed() {
		log.i("onBackPressed");
		goBack();
	}

	@Override
	public void onActTouchEventBefore(MotionEvent event) {
		super.onActTouchEventBefore(event);
		onHideSoftInput(event);
	}

	/**
	 * 点击空白处时隐藏软键盘
	 */
	public void onHideSoftInput(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (v != null && v.getWindowToken() != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * There are three cases when the list is not empty. A notify screen on top is handed to the
	 * base back handling without popping the list. A single entry finishes the activity. Otherwise
	 * the previous instance is put back and the top is removed. An empty list does nothing. Any
	 * exception falls back to finish().
	 */
	public void goBack() {
		try {
			if (fragments.size() > 0) {
				if (fragments.get(fragments.size() - 1) instanceof MTPNotifyFragment) {
					super.onActBackPressed();
				} else if (1 == fragments.size()) {
					// cancelPay is called while the screen being left is still on top of the list,
					// so it can see whether that screen is the charge channel.
					cancelPay(false);
					finish();
				} else {
					cancelPay(false);
					// The earlier instance is reused, not recreated, so it keeps its fields from
					// when it was first shown.
					Fragment previousFragment = (Fragment) fragments.get(fragments.size() - 2);
					if (getCurrentFocus() != null) {
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					getSupportFragmentManager().beginTransaction().replace(rootViewId, previousFragment)
							.commitAllowingStateLoss();
					fragments.remove(fragments.size() - 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				finish();
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * 取消未成功的支付
	 */
	private void cancelPay(boolean is4active) {
		if (gamePay && !is4active) {
			return;
		}

		if (fragments.size() > 0 && fragments.get(fragments.size() - 1) instanceof MTPChargeChannelFragment ) {
        	setPaymentCallback(gamePay, ZYouSDKCallback.PAY_CANCEL);
        }
	}
	
	/**
	 * MtConfig.isPaying is cleared on every path. onBuy is sent only for game pays with a
	 * registered callback. An exception thrown inside the game's callback is printed and
	 * swallowed, so the screen flow continues.
	 */
	public void setPaymentCallback(boolean isGamePay, int status) {
		MtConfig.isPaying = false;
		if(isGamePay) {

			if(ZYouSDK._callback == null) {
				return;
			}
			try {
				ZYouSDK._callback.onBuy(status);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public Context getContext() {
		return mContext;
	}

	public Dialog getHugDialogObj() {
		return loadingDialog;
	}

	public MTUserInfo getUserInfo() {
		return userInfo;
	}

	public GuluUserInfo getGuluUserInfo() {
		return guluUserInfo;
	}

	public InputMethodManager getImm() {
		if (imm != null) {
			this.imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		return imm;
	}

	public String getAppId() {
		return MtConfig.mtAppId;
	}

	public String getChannelId() {
		return MtConfig.mtAppChannel;
	}

	public String getWxAppkey() {
		return MtConfig.wxPayAppKey;
	}

	public String getWxPartnerID() {
		return MtConfig.wxPayPartnerId;
	}

	/**
	 * 为指定的输入框获取焦点并延时弹出软键盘
	 *
	 * @param etTarget
	 */
	public void focusAndShowInput(final EditText etTarget) {
		etTarget.requestFocus();
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				getImm().showSoftInput(etTarget, 0);
				timer.cancel();
			}
		}, 300);
	}

	/**
	 * 设置弹窗标题
	 */
	public TextView setBoxTitle(String titleStr, Context context) {
		TextView boxTitle = new TextView(context);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		boxTitle.setLayoutParams(layoutParams);
		boxTitle.setTextColor(getResources().getColor(ResUtil.getColor("container_title")));
		boxTitle.setTextSize(
				TypedValue.COMPLEX_UNIT_SP,
				Utils.px2dip(getContext(),getResources().getDimension(ResUtil.getDimen("mtp_text_container_title_normal")))
		);
		boxTitle.setText(getString(ResUtil.getString(titleStr)));
		return boxTitle;
	}

	public void showError(LinearLayout layout, TextView tv, String errMsg) {

		layout.setVisibility(View.VISIBLE);
		tv.setText(errMsg);
	}

	public void showMTDialog(String title, String msg, String btnName, Runnable runnable) {
		String dialogTitle;
		if (TextUtils.isEmpty(title)) {
			dialogTitle = getString(ResUtil.getString("tips_common_title"));
		} else {
			dialogTitle = title;
		}

		// An empty or null btnName falls back to the common confirm text. The final false and the
		// runnable are passed unchanged to MtCore.showDialog.
		String dialogBtnName;
		if (TextUtils.isEmpty(btnName)) {
			dialogBtnName = getString(ResUtil.getString("tips_common_confirm_sure_but_text"));
		} else {
			dialogBtnName = btnName;
		}

		MtCore.instance().showDialog(this, msg, dialogBtnName, false, runnable);
	}

	/**
	 * Keeps characters 0–2 and 8–10 and puts five stars between them, e.g. "abcdefghijk" becomes
	 * "abc*****ijk". Input shorter than 11 characters throws StringIndexOutOfBoundsException.
	 * Characters after index 10 are dropped.
	 */
	public String formatPhoneNum(String phoneNum) {
		return String.format("%s*****%s", phoneNum.substring(0, 3), phoneNum.substring(8, 11));
	}

	/**
	 * The main screen becomes the only entry, so any earlier screens are discarded. No animation
	 * is set, unlike most of the other jumps.
	 */
	public void jumpMainFragment() {
		try {
			mtpMainFragment = new MTPMainFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(rootViewId, mtpMainFragment, "mainFragment").commitAllowingStateLoss();
			fragments.clear();
			fragments.add(mtpMainFragment);
		} catch (Exception e) {
			e.printStackTrace();
			HandleException.showWrong(MTPUsercenterRootAty.this,e.toString());
		}
	}

	/**
	 * The other plain jump methods follow the same pattern: a new instance each call, a
	 * right-to-left animation, replace, then append. Calling one twice pushes two entries of the
	 * same kind. Errors are printed and reported through HandleException.showWrong, and the list
	 * is left unchanged.
	 */
	public void jumpPersonInfoFragment() {
		try {
			mtpPersonInfoFragment = new MTPPersonInfoFragment();
			getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(enterAnimId, outAnimId).replace(rootViewId, mtpPersonInfoFragment, "personInfoFragment")
					.commitAllowingStateLoss();
			fragments.add(mtpPersonInfoFragment);
		} catch (Exception e) {
			e.printStackTrace();
			HandleException.showWrong(MTPUsercenterRootAty.this,e.toString());
		}
	
	}

	public void jumpConsumeRecordFragment() {
		try {
			mtpConsumeRecordFragment = new MTPConsumeRecordFragment();
			getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(enterAnimId, outAnimId).replace(rootViewId, mtpConsumeRecordFragment, "consumeRecordFragment")
					.commitAllowingStateLoss();
			fragments.add(mtpConsumeRecordFragment);
		} catch (Exception e) {
			e.printStackTrace();
			HandleException.showWrong(MTPUsercenterRootAty.this,e.toString());
		}
	
	}

	public void jumpBindPhoneFragment() {
		try {
			mtpBindPhoneFragment = new MTPBindPhoneFragment();
			getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(enterAnimId, outAnimId).replace(rootViewId, mtpBindPhoneFragment, "bindPhoneFragment")
					.commitAllowingStateLoss();
			fragments.add(mtpBindPhoneFragment);
		} catch (Exception e) {
			e.printStackTrace();
			HandleException.showWrong(MTPUsercenterRootAty.this,e.toString());
		}
	
	}

	public void jumpUnBindPhoneFragment() {
		try {
			mtpUnBindPhoneFragment = new MTPUnBindPhoneFragment();
			getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(enterAnimId, outAnimId).replace(rootViewId, mtpUnBindPhoneFragment, "unbindPhoneFragment")
					.commitAllowingStateLoss();
			fragments.add(mtpUnBindPhoneFragment);
		} catch (Exception e) {
			e.printStackTrace();
			HandleException.showWrong(MTPUsercenterRootAty.this,e.toString());
		}
	
	}

	public void jumpModifyPasswordFragment() {
		try {
			mtpResetPwdFragment = new MTPResetPwdFragment();
			getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(enterAnimId, outAnimId).replace(rootViewId, mtpResetPwdFragment, "modifyPwdPhoneFragment")
					.commitAllowingStateLoss();
			fragments.add(mtpResetPwdFragment);
		} catch (Exception e) {
			e.printStackTrace();
			HandleException.showWrong(MTPUsercenterRootAty.this,e.toString());
		}
	
	}

	/**
	 * Opens a separate activity, so this activity's fragment list is not touched.
	 */
	public void jumpAuthRealNameFragment() {
		try {
			// MTPAuthRealNameDialog casts its root to MTPPassportRootAty: it opens there, over this screen
			startActivity(new Intent(this, MTPPassportRootAty.class).setAction(Defines.INTENT_ACTION_AUTH_REALNAME));
		} catch (Exception e) {
			e.printStackTrace();
			HandleException.showWrong(MTPUsercenterRootAty.this,e.toString());
		}
	}

	/**
	 * Unlike jumpAuthRealNameFragment, this shows the dialog class inside this container with
	 * "isDialog" set true, without animation. It is the path taken for INTENT_ACTION_AUTH_REALNAME
	 * at launch.
	 */
	public void jumpAuthRealNameDialogFragment() {
		try {
			mtpAuthRealNameFragment = new MTPAuthRealNameDialog();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isDialog", true);
			mtpAuthRealNameFragment.setArguments(bundle);

			getSupportFragmentManager().beginTransaction()
									   .replace(rootViewId, mtpAuthRealNameFragment, "authRealNameFragment")
									   .commitAllowingStateLoss();
			fragments.add(mtpAuthRealNameFragment);
		} catch (Exception e) {
			e.printStackTrace();
			HandleException.showWrong(MTPUsercenterRootAty.this,e.toString());
		}
	}

	public void jumpBindMailFragment() {
		try {
			mtpBindMailFragment = new MTPBindMailFragment();
			getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(enterAnimId, outAnimId).replace(rootViewId, mtpBindMailFragment, "bindMailFragment")
					.commitAllowingStateLoss();
			fragments.add(mtpBindMailFragment);
		} catch (Exception e) {
			e.printStackTrace();
			HandleException.showWrong(MTPUsercenterRootAty.this,e.toString());
		}
	
	}

	public void jumpUnBindMailFragment() {
		try {
			mtpUnBindMailFragment = new MTPUnBindMailFragment();
			getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(enterAnimId, outAnimId).replace(rootViewId, mtpUnBindMailFragment, "unbindMailFragment")
					.commitAllowingStateLoss();
			fragments.add(mtpUnBindMailFragment);
		} catch (Exception e) {
			e.printStackTrace();
			HandleException.showWrong(MTPUsercenterRootAty.this,e.toString());
		}
	
	}

	/**
	 * source, id, amount and coupon are always put in the arguments. The MtPayInfo fields are
	 * copied only when the given bundle has an "info" entry, so a null bundle or one without
	 * "info" yields arguments with just those four keys. anim selects whether the enter and exit
	 * animations are set.
	 */
	public void jumpChargeChannelFragement(boolean anim, int source, int id, double amount, int couponId, Bundle bundle) {
		try {
			mtpChargeChannelFragment = new MTPChargeChannelFragment();
			Bundle tmpBundle = new Bundle();
			tmpBundle.putInt("source", source);
			tmpBundle.putInt("id", id);
			tmpBundle.putDouble("amount", amount);
			tmpBundle.putInt("coupon", couponId);
			if (bundle != null && bundle.containsKey("info")) {
				MtPayInfo mtPayInfo = (MtPayInfo) bundle.getSerializable("info");
				tmpBundle.putString("serverName", mtPayInfo.getServerName());
				tmpBundle.putString("productId", mtPayInfo.getProductId());
				tmpBundle.putString("productName", mtPayInfo.getProductName());
				tmpBundle.putString("tradeNo", mtPayInfo.getTradeNo());
				tmpBundle.putString("para", mtPayInfo.getExtra());
				tmpBundle.putString("notifyUrl", mtPayInfo.getNotifyUrl());
				tmpBundle.putInt("price", mtPayInfo.getPrice());
			}

			mtpChargeChannelFragment.setArguments(tmpBundle);
			if (anim) {
				getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(enterAnimId, outAnimId).replace(rootViewId, mtpChargeChannelFragment, "chargeChannelFragment")
						.commitAllowingStateLoss();
			} else {
				getSupportFragmentManager().beginTransaction().replace(rootViewId, mtpChargeChannelFragment, "chargeChannelFragment")
						.commitAllowingStateLoss();
			}
			// The fragment is appended only after its transaction is committed. An exception
			// before that leaves the list without it.
			log.i("prepareAddFragment:" + tmpBundle.toString());
			fragments.add(mtpChargeChannelFragment);
		} catch (Exception e) {
			e.printStackTrace();
			HandleException.showWrong(MTPUsercenterRootAty.this,e.toString());
		}
	
	}

	public void jumpChargeFragment() {
		try {
			mtpChargeFragment = new MTPChargeFragment();
			getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(enterAnimId, outAnimId).replace(rootViewId, mtpChargeFragment, "chargeFragment")
					.commitAllowingStateLoss();
			fragments.add(mtpChargeFragment);
		} catch (Exception e) {
			e.printStackTrace();
			HandleException.showWrong(MTPUsercenterRootAty.this,e.toString());
		}
	
	}

	/**
	 * The fragment receives the current gamePay value along with the source tag, flag and text.
	 * Once on top, it changes goBack to the base back handling instead of popping the list.
	 */
	public void jumpNotifyFragment(String source, int flag, String notifyText) {
		try {
			mtpNotifyFragment = new MTPNotifyFragment();
			Bundle bundle = new Bundle();
			bundle.putString("source", source);
			bundle.putInt("flag", flag);
			bundle.putString("result", notifyText);
			// 是否为游戏内支付
			bundle.putBoolean("gamePay", gamePay);
			mtpNotifyFragment.setArguments(bundle);

			/**
			 * n6和n7提示不用前进后退动画
			 */
			if (source.equals("n6") || source.equals("n7")) {
				getSupportFragmentManager().beginTransaction()
						.replace(rootViewId, mtpNotifyFragment, "notifyFragment").commitAllowingStateLoss();
			} else {
				getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(enterAnimId, outAnimId).replace(rootViewId, mtpNotifyFragment, "notifyFragment")
						.commitAllowingStateLoss();
			}

			fragments.add(mtpNotifyFragment);
		} catch (Exception e) {
			e.printStackTrace();
			HandleException.showWrong(MTPUsercenterRootAty.this,e.toString());
		}
	
	}

	public void jumpProtocolFragment() {
		try {
			mtpProtocolFragment = new MTPProtocolFragment();
			getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(enterAnimId, outAnimId).replace(rootViewId, mtpProtocolFragment, "protocolFragment")
					.commitAllowingStateLoss();
			fragments.add(mtpProtocolFragment);
		} catch (Exception e) {
			e.printStackTrace();
			HandleException.showWrong(MTPUsercenterRootAty.this,e.toString());
		}
	
	}

	/**
	 * jump2G is true for INTENT_ACTION_NICKNAME and false for INTENT_ACTION_NICKNAME_RET. It is
	 * passed through unchanged as an argument, and no animation is set.
	 */
	public void jumpSetNickNameFragement(boolean jump2G) {
		try {
			mtpSetNickNameFragment = new MTPSetNickNameFragment();
			Bundle bundle = new Bundle();
			bundle.putBoolean("jump2G", jump2G);
			mtpSetNickNameFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(rootViewId, mtpSetNickNameFragment, "setNickNameFragment")
					.commitAllowingStateLoss();
			fragments.add(mtpSetNickNameFragment);
		} catch (Exception e) {
			e.printStackTrace();
			HandleException.showWrong(MTPUsercenterRootAty.this,e.toString());
		}

	}

	/**
	 * Returns the last entry of the list cast to BaseFragment, or null when the list is empty.
	 */
	public BaseFragment getCurrentFragment() {
		BaseFragment fragment = null;
		if (fragments != null && fragments.size() > 0) {
			fragment = (BaseFragment) fragments.get(fragments.size() - 1);
		}
		return fragment;
	}
}

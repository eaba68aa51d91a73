/*
 * Hosts the login, registration and password-recovery screens in one container, tracking them in
 * its own list rather than the FragmentManager back stack. onActCreate picks the first screen.
 * Every jump method ends in jumpFragment, which replaces the container and appends the fragment.
 * goBack removes the last entry and shows the one below it again. When the user closes the last
 * screen, onActFinish reports a cancelled login to the game's callback unless a login has
 * completed.
 */
package com.mirenix.zyousdk.passport.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mirenix.utils.HandleException;
import com.mirenix.utils.Utils;
import com.mirenix.zyousdk.AuthorizationLogin;
import com.mirenix.zyousdk.ZYouSDK;
import com.mirenix.zyousdk.common.ResUtil;
import com.mirenix.zyousdk.common.config.Defines;
import com.mirenix.zyousdk.common.ui.BaseAty;
import com.mirenix.zyousdk.core.MtCore;
import com.mirenix.zyousdk.core.interfaces.ZYouSDKCallback;
import com.mirenix.zyousdk.model.GuluUserInfo;
import com.mirenix.zyousdk.model.MTUserInfo;
import com.mirenix.zyousdk.model.MtConfig;
import com.mirenix.zyousdk.passport.ui.fragment.MTPAccountLoadingFragment;
import com.mirenix.zyousdk.passport.ui.fragment.MTPAccountUpdateFragment;
import com.mirenix.zyousdk.passport.ui.fragment.MTPAuthFragment;
import com.mirenix.zyousdk.passport.ui.fragment.MTPAuthRealNameDialog;
import com.mirenix.zyousdk.passport.ui.fragment.MTPBindAccountFragment;
import com.mirenix.zyousdk.passport.ui.fragment.MTPFindPasswordByMailFragment;
import com.mirenix.zyousdk.passport.ui.fragment.MTPFindPasswordByPhoneFragment;
import com.mirenix.zyousdk.passport.ui.fragment.MTPFindPasswordChooseWayFragment;
import com.mirenix.zyousdk.passport.ui.fragment.MTPFindPasswordFragment;
import com.mirenix.zyousdk.passport.ui.fragment.MTPLoginFragment;
import com.mirenix.zyousdk.passport.ui.fragment.MTPNoAuthFragment;
import com.mirenix.zyousdk.passport.ui.fragment.MTPRegisterFragment;

import java.util.ArrayList;

/**
 * Login and registration screens: a fragment stack like MTPUsercenterRootAty's. The intent's
 * action (or the data URI of an authorization login) picks the first screen.
 */
public class MTPPassportRootAty extends BaseAty {
	/** Scheme and host of the Gulu app's authorization request; the game's app id goes along. */
	public static final String GULU_AUTH_URI = "gulugulu://auth";

	public static String boxTitleCenterAreaContainerResName = "rl_title_center";
	/** True while MTPAccountLoadingFragment counts down; back is ignored meanwhile. */
	public boolean loading;
	/**
	 * Set only by goBack when the last screen is closed; onActFinish checks it and clears it.
	 */
	private boolean userClose;
	private int rootViewId;
	private int enterAnimId;
	private int outAnimId;

	private InputMethodManager imm;
	/**
	 * Mirrors what the container shows: jumpFragment appends, goBack removes the last entry, and
	 * jumpLoginFragmentNoRefer clears the list, so the last entry is the visible screen.
	 */
	private ArrayList fragments = new ArrayList();//内部fragment栈

	// 只保留可打印的 ASCII 字符
	public TextWatcher textWatcherRule = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Walks from the end so that a deletion does not shift characters still to be checked;
			// space (32) and anything outside 33 to 126 is removed, so "a bé" becomes "ab".
			for (int i = editable.length() - 1; i >= 0; i--) {
				char c = editable.charAt(i);
				if (c < 33 || c > 126)
					editable.delete(i, i + 1);
			}
		}
	};

	@Override
	protected void initData() {
		// The container that every jumpFragment and goBack replace.
		rootViewId = ResUtil.getId("mtp_passport_root_layout");
	}

	@Override
	protected void initEvent() {
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void onActCreate(Bundle savedInstanceState) {
		log.i("passportRoot::onCreate");
		setContentView(ResUtil.getLayout("mtp_passport_root"));

		enterAnimId = ResUtil.getAnim("mtp_enter_from_right");
		outAnimId = ResUtil.getAnim("mtp_exit_to_left");
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// These run before any screen is chosen, so rootViewId is ready for the first
		// jumpFragment.
		initView();
		initData();
		initEvent();

		String intentAction = getIntent().getAction();
		// A data URI takes priority over any action. Otherwise the action is matched, and failing
		// that, whether the Gulu app is installed decides. The first screen is shown without
		// animation.
		if (getIntent().getData() != null) {
			authorizedLogin(getIntent().getData());
		} else if (Defines.INTENT_ACTION_REGISTER_BIND.equals(intentAction)) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("bind", true);
			jumpRegFragment(bundle);
		} else if (Defines.INTENT_ACTION_UPDATE_ACCOUNT.equals(intentAction)) {
			jumpFragment(new MTPAccountUpdateFragment(), null, false);
		} else if (Defines.INTENT_ACTION_AUTH_REALNAME.equals(intentAction)) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("isDialog", true);
			jumpFragment(new MTPAuthRealNameDialog(), bundle, false);
		} else if (MtConfig.installedGuluApp) {
			jumpFragment(new MTPAuthFragment(), null, false);
		} else {
			jumpFragment(new MTPNoAuthFragment(), null, false);
		}
	}

	/**
	 * The Gulu app authorized an account and opened the game with <mtAppId>://auth?lk=&uid=&acc=&nickname=
	 */
	private void authorizedLogin(Uri uri) {
		log.i("authorized login: " + uri.getQueryParameter("acc"));
		String acc = uri.getQueryParameter("acc");
		String nickname = uri.getQueryParameter("nickname");
		// Query parameters that are missing arrive as null and are stored as "".
		userInfo.setLt("0");
		userInfo.setLk(uri.getQueryParameter("lk"));
		userInfo.setUid(uri.getQueryParameter("uid"));
		userInfo.setAcc(acc);
		// An empty nickname falls back to the account name.
		userInfo.setNickname(TextUtils.isEmpty(nickname) ? acc : nickname);
		guluUserInfo.setUsername(acc);
		// loading is set before the loading screen appears, so back is ignored from the start.
		loading = true;
		jumpFragment(new MTPAccountLoadingFragment(), null, false);
	}

	@Override
	protected void onActPause() {
	}

	@Override
	protected void onActResume() {
	}

	@Override
	protected void onActResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to both the Google and the Facebook handler, whichever screen started
		// it.
		MtCore.instance().onGoogleActivityResult(requestCode, data);
		MtCore.instance().onFacebookActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 退出事件：用户关闭登录界面时通知游戏登录取消
	 */
	@Override
	protected void onActFinish() {
		super.onActFinish();
		log.i("finish");
		// The stack is cleared and the shared loading dialog dismissed before the callback is
		// decided.
		fragments.clear();
		loadingDialog.dismiss();
		// Only a close made through goBack, with no completed login, reports LOGIN_CANCEL.
		// userClose and isLogining are cleared first, so the cancel is reported once.
		if (userClose && !MtConfig.isLogin) {
			userClose = false;
			MtConfig.isLogining = false;
			if (ZYouSDK._callback != null)
				ZYouSDK._callback.onLogin(ZYouSDKCallback.LOGIN_CANCEL, "");
		}
	}

	@Override
	public void onActBackPressed() {
		log.i("onBackPressed");
		goBack();
	}

	@Override
	public void onActTouchEventBefore(MotionEvent event) {
		super.onActTouchEventBefore(event);
		// 点击空白处时隐藏软键盘
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (v != null && v.getWindowToken() != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Does nothing while loading or when the list is empty. With one screen, it marks the close as
	 * the user's and finishes. With more, it hides the keyboard and shows the second-to-last
	 * screen again, without animation. For example, [Login, Register, FindPassword] shows Register
	 * and leaves [Login, Register].
	 */
	public void goBack() {
		if (loading)
			return;
		try {
			if (1 == fragments.size()) {
				setUserClose(true);
				finish();
			} else if (fragments.size() > 1) {
				Fragment previousFragment = (Fragment) fragments.get(fragments.size() - 2);
				if (getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				getSupportFragmentManager().beginTransaction().replace(rootViewId, previousFragment)
						.commitAllowingStateLoss();
				// The top entry is removed only after the replace call returns, so a failed
				// transaction leaves the list unchanged.
				fragments.remove(fragments.size() - 1);
			}
		} catch (Exception e) {
			// Any failure closes the activity; a failure while finishing is ignored.
			e.printStackTrace();
			try {
				finish();
			} catch (Exception e1) {
			}
		}
	}

	public void setUserClose(boolean userClose) {
		this.userClose = userClose;
	}

	public Context getContext() {
		return this;
	}

	/**
	 * Shared with fragments, which show and hide this same dialog around their requests.
	 */
	public Dialog getHugDialogObj() {
		return loadingDialog;
	}

	public MTUserInfo getUserInfo() {
		return userInfo;
	}

	public GuluUserInfo getGuluUserInfo() {
		return guluUserInfo;
	}

	public String getPid() {
		return MtConfig.mtAppId;
	}

	public String getChannel() {
		return MtConfig.mtAppChannel;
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
		// The dimension, read in pixels, goes through Utils.px2dip, and the result is applied in
		// sp units.
		boxTitle.setTextSize(
				TypedValue.COMPLEX_UNIT_SP,
				Utils.px2dip(getContext(), getResources().getDimension(ResUtil.getDimen("mtp_text_container_title_normal")))
		);
		boxTitle.setText(getString(ResUtil.getString(titleStr)));
		return boxTitle;
	}

	/**
	 * Makes the error row visible; fragments hide it again with INVISIBLE once their input passes.
	 */
	public void showError(LinearLayout layout, TextView tv, String errMsg) {
		layout.setVisibility(View.VISIBLE);
		tv.setText(errMsg);
	}

	public void showMTDialog(String title, String msg, String btnName, Runnable runnable) {
		String dialogBtnName;
		// An empty button name falls back to the localized default confirm text.
		if (TextUtils.isEmpty(btnName)) {
			dialogBtnName = getString(ResUtil.getString("tips_common_confirm_sure_but_text"));
		} else {
			dialogBtnName = btnName;
		}

		MtCore.instance().showDialog(this, msg, dialogBtnName, false, runnable);
	}

	/** 游客登录 */
	public void guestLogin() {
		// The loading dialog is hidden on both outcomes; an error dialog appears only when the
		// error text is not empty.
		loadingDialog.show();
		MtCore.instance().guestLogin(this, result -> {
			loadingDialog.hide();
			return null;
		}, error -> {
			loadingDialog.hide();
			if (!TextUtils.isEmpty(error))
				showMTDialog("", error, "", null);
			return null;
		});
	}

	/** 跳转古鲁古鲁授权登录，授权结果经 <mtAppId>:// 回到游戏（MtCore.authorizationLogin） */
	public void sendData2Gulugulu() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GULU_AUTH_URI + "?appid=" + Uri.encode(MtConfig.mtAppId)));
			// Restricted to the Gulu package; if no activity there handles the intent,
			// startActivity throws, the error is shown and this activity stays open.
			intent.setPackage(AuthorizationLogin.GULU_PACKAGE);
			startActivity(intent);
			// finish here does not set userClose, so no cancel is reported while the Gulu app
			// authorizes.
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			HandleException.showWrong(MTPPassportRootAty.this, e.toString());
		}
	}

	public void jumpLoginFragmentNoRefer() {
		// 登录界面作为新的栈底（无返回）
		fragments.clear();
		// With the list cleared, the login screen is its only entry, so back from it closes the
		// activity.
		jumpFragment(new MTPLoginFragment(), null, true);
	}

	public void jumpRegFragment() {
		jumpRegFragment(null);
	}

	public void jumpRegFragment(Bundle bundle) {
		jumpFragment(new MTPRegisterFragment(), bundle, true);
	}

	public void jumpBindAccountFragment() {
		jumpFragment(new MTPBindAccountFragment(), null, true);
	}

	public void jumpFindPasswordFragment() {
		jumpFragment(new MTPFindPasswordFragment(), null, true);
	}

	public void jumpFindPasswordChooseWayFragment(String account, String uid) {
		Bundle bundle = new Bundle();
		bundle.putString("account", account);
		bundle.putString("uid", uid);
		jumpFragment(new MTPFindPasswordChooseWayFragment(), bundle, true);
	}

	public void jumpFindPasswordByMailFragment(String account, String mail) {
		Bundle bundle = new Bundle();
		bundle.putString("account", account);
		bundle.putString("mail", mail);
		jumpFragment(new MTPFindPasswordByMailFragment(), bundle, true);
	}

	public void jumpFindPasswordByPhoneFragment(String account, String phoneNum, String realPhone) {
		Bundle bundle = new Bundle();
		bundle.putString("account", account);
		bundle.putString("phoneNum", phoneNum);
		bundle.putString("realPhone", realPhone);
		jumpFragment(new MTPFindPasswordByPhoneFragment(), bundle, true);
	}

	/**
	 * Arguments are attached only when a bundle is given, and animated jumps enter from the right
	 * and leave to the left. commitAllowingStateLoss lets a jump go through even after the
	 * activity's state has been saved.
	 */
	private void jumpFragment(Fragment fragment, Bundle bundle, boolean anim) {
		try {
			if (bundle != null)
				fragment.setArguments(bundle);
			if (anim) {
				getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(enterAnimId, outAnimId).replace(rootViewId, fragment)
						.commitAllowingStateLoss();
			} else {
				getSupportFragmentManager().beginTransaction().replace(rootViewId, fragment)
						.commitAllowingStateLoss();
			}
			// The fragment is appended only after the commit call returns; on an exception the
			// list is untouched and the error is shown.
			fragments.add(fragment);
		} catch (Exception e) {
			e.printStackTrace();
			HandleException.showWrong(MTPPassportRootAty.this, e.toString());
		}
	}
}

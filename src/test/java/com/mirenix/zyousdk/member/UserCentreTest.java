/*
 * Walks a logged-in player through the user centre. Each test logs an account in against the
 * StandInServer and opens the centre. It then taps, types and reads through the MemberTestBase
 * helpers, which act on whichever fragment is on top, so after every navigation it waits for the
 * expected screen before touching views. Verification codes are read back from the server, so the
 * wrong-code cases can choose a value certain to differ. Several tests also check what a flow
 * leaves in MtConfig's user info, and one restarts the game to prove the new password logs in.
 */
package com.mirenix.zyousdk.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mirenix.zyousdk.common.ResUtil;
import com.mirenix.zyousdk.common.config.Defines;
import com.mirenix.zyousdk.member.ui.MTPUsercenterRootAty;
import com.mirenix.zyousdk.member.ui.fragment.MTPBindMailFragment;
import com.mirenix.zyousdk.member.ui.fragment.MTPBindPhoneFragment;
import com.mirenix.zyousdk.member.ui.fragment.MTPConsumeRecordFragment;
import com.mirenix.zyousdk.member.ui.fragment.MTPMainFragment;
import com.mirenix.zyousdk.member.ui.fragment.MTPPersonInfoFragment;
import com.mirenix.zyousdk.member.ui.fragment.MTPProtocolFragment;
import com.mirenix.zyousdk.member.ui.fragment.MTPResetPwdFragment;
import com.mirenix.zyousdk.member.ui.fragment.MTPSetNickNameFragment;
import com.mirenix.zyousdk.member.ui.fragment.MTPUnBindMailFragment;
import com.mirenix.zyousdk.member.ui.fragment.MTPUnBindPhoneFragment;
import com.mirenix.zyousdk.model.MtConfig;
import com.mirenix.zyousdk.passport.ui.MTPPassportRootAty;
import com.mirenix.zyousdk.passport.ui.fragment.MTPAuthRealNameDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The user centre's menu and the screens it opens. */
public class UserCentreTest extends MemberTestBase {

	/**
	 * Each sub-screen's back button leads to the main menu. The helper waits until that screen is
	 * resumed, so the next view lookup does not reach the old fragment.
	 */
	private void back() {
		tap("but_back");
		waitForScreen(MTPMainFragment.class);
	}

	@Test
	public void menuOpensEachScreenAndBackReturns() {
		loginAs("player1", "secret1", "", "");
		openUserCenter();
		// For a fresh account, the main menu shows the account name and the unbound phone state,
		// and both the charge and real-name entries are visible.
		assertEquals("player1", text("tv_user_account"));
		assertEquals(string("mtp_user_center_main_unbound"), text("tv_bind_phone_state"));
		assertEquals(View.VISIBLE, view("ll_charge").getVisibility());
		assertEquals(View.VISIBLE, view("ll_auth_realname").getVisibility());

		open("ll_person_info", MTPPersonInfoFragment.class);
		assertEquals("player1", text("tv_user_account"));
		// A fresh account's sex, nickname and signature all show the unset text.
		assertEquals(string("mtp_user_center_person_info_unset"), text("tv_user_sex"));
		assertEquals(string("mtp_user_center_person_info_unset"), text("tv_user_nick_name"));
		assertEquals(string("mtp_user_center_person_info_unset"), text("tv_user_signature"));
		back();

		open("ll_security_phone", MTPBindPhoneFragment.class);
		back();
		open("ll_security_mail", MTPBindMailFragment.class);
		back();
		open("ll_modify_pwd", MTPResetPwdFragment.class);
		back();
		open("ll_protocol", MTPProtocolFragment.class);
		// The protocol screen is only checked for holding a long text.
		assertTrue(text("tv_protocol").length() > 1000);
		back();
		open("ll_consume_record", MTPConsumeRecordFragment.class);
		// The consume list fills after the screen opens, so the test waits for the no-record line;
		// an empty list has no rows.
		waitFor(() -> view("tv_no_record").getVisibility() == View.VISIBLE);
		assertEquals(0, ((LinearLayout) view("ll_consume_record")).getChildCount());
		back();

		tap("but_back");
		// Back on the main screen closes the whole activity.
		assertTrue(uc.isFinishing());

		// the game hides payment (MtSetting.showPay false, copied by init)
		MtConfig.isShowUserCenterPay = false;
		// The flag is read by a newly opened user centre, which then hides the charge entry.
		openUserCenter();
		assertEquals(View.GONE, view("ll_charge").getVisibility());
	}

	@Test
	public void bindAndUnbindPhone() {
		loginAs("player1", "secret1", "", "");
		openUserCenter();
		open("ll_security_phone", MTPBindPhoneFragment.class);
		type("et_phone_num", "2345");
		// A four-digit number is refused both on submit and on send code.
		tap("but_submit");
		assertError(string("mpt_register_phone_wrong"));
		tap("but_send_code");
		// The test waits for the send-code button to be enabled again before reading the error
		// line.
		waitFor(() -> view("but_send_code").isEnabled());
		assertError(string("mpt_register_phone_wrong"));

		type("et_phone_num", "13812345678");
		tap("but_send_code");
		// The server keeps the last code sent to each number, so the test reads it back.
		waitFor(() -> server.smsCode("13812345678") != null);
		// Picks a six-digit code that cannot match: 111111 if the server sent 000000, else 000000.
		type("et_valid_code", "000000".equals(server.smsCode("13812345678")) ? "111111" : "000000");
		tap("but_submit");
		assertError(string("mtp_user_center_form_errTxt_rule6"));

		type("et_valid_code", server.smsCode("13812345678"));
		tap("but_submit");
		assertEquals(string("mtp_user_center_notify_bind_phone_success"), notified("n1"));
		assertTrue(game.printed().contains("onBind 4 13812345678"));
		open("but_ok", MTPMainFragment.class);
		// The bound number shows its first three and last three digits, so 13812345678 becomes
		// 138*****678.
		assertEquals("138*****678", text("tv_bind_phone_state"));

		// With a phone bound, the same menu entry opens the unbind screen instead.
		open("ll_security_phone", MTPUnBindPhoneFragment.class);
		assertEquals("138*****678", text("tv_old_bind_phone"));
		tap("but_send_code");
		waitFor(() -> server.smsCode("13812345678") != null);
		type("et_valid_code", server.smsCode("13812345678"));
		tap("but_submit");
		assertEquals(string("mtp_user_center_notify_unbind_phone_success"), notified("n2"));
		// Unbinding needs a new code sent to the bound number, and on success MtConfig's phone
		// becomes empty.
		assertEquals("", MtConfig.mtUserInfo.getPhone());
		open("but_ok", MTPMainFragment.class);
		assertEquals(string("mtp_user_center_main_unbound"), text("tv_bind_phone_state"));
	}

	@Test
	public void bindAndUnbindMailRereadingTheMail() {
		loginAs("player1", "secret1", "", "");
		openUserCenter();
		open("ll_security_mail", MTPBindMailFragment.class);
		type("et_bind_mail", "al@example.com");
		tap("but_send_code");
		assertError(string("mtp_user_center_form_errTxt_rule11"));

		type("et_bind_mail", "alice@example.com");
		tap("but_send_code");
		waitFor(() -> server.mailCode("alice@example.com") != null);
		// Mail codes have five digits, and the same choice gives one sure to be wrong; the
		// server's refusal text shows as the error.
		type("et_valid_code", "00000".equals(server.mailCode("alice@example.com")) ? "11111" : "00000");
		tap("but_submit");
		assertError("Wrong verification code");
		type("et_valid_code", server.mailCode("alice@example.com"));
		tap("but_submit");
		assertEquals(string("mtp_user_center_notify_bind_mail_success"), notified("n4"));
		open("but_ok", MTPMainFragment.class);
		assertEquals("alice@example.com", MtConfig.mtUserInfo.getMail());
		assertEquals("alice@example.com", text("tv_bind_mail_state"));

		open("ll_security_mail", MTPUnBindMailFragment.class);
		assertEquals("a****e@example.com", text("tv_user_mail"));
		tap("but_send_code");
		waitFor(() -> server.mailCode("alice@example.com") != null);
		type("et_valid_code", server.mailCode("alice@example.com"));
		tap("but_submit");
		assertEquals(string("mtp_user_center_notify_unbind_mail_success"), notified("n5"));
		open("but_ok", MTPMainFragment.class);
		assertEquals("", MtConfig.mtUserInfo.getMail());
		assertEquals(string("mtp_user_center_main_unbound"), text("tv_bind_mail_state"));
	}

	@Test
	public void modifyPasswordThenTheNewOneLogsIn() {
		loginAs("player1", "secret1", "", "");
		openUserCenter();
		open("ll_modify_pwd", MTPResetPwdFragment.class);
		type("et_old_pwd", "secret1");
		type("et_new_pwd", "12345678");
		tap("but_submit");
		// A new password of digits only is refused locally, while a wrong old password is refused
		// by the server with its own text.
		assertError(string("mtp_user_center_modify_pwd_new_all_num"));

		type("et_old_pwd", "wrong1");
		type("et_new_pwd", "better2");
		tap("but_submit");
		assertError("The old password is wrong");

		type("et_old_pwd", "secret1");
		// Only the old password is retyped; the new field still holds better2 from the try before.
		tap("but_submit");
		assertEquals(string("mtp_user_center_notify_modify_pwd_success"), notified("n3"));
		// one title, though the notify screen fills itself again on resume
		assertEquals(1, ((ViewGroup) view("rl_title_center")).getChildCount());

		// the next start logs in with the account and the new password
		storeAccount("player1", "better2");
		startGame();
		waitForPrinted("onLogin 0");
		assertEquals("player1", MtConfig.mtUserInfo.getAcc());
	}

	@Test
	public void realNameFromTheMenuThenTheEntryIsGone() {
		loginAs("player1", "secret1", "", "");
		openUserCenter();
		tap("ll_auth_realname");
		MTPPassportRootAty passport = startedBy(uc, MTPPassportRootAty.class);
		// A one-element array lets the lambda keep the fragment it found, for use after the wait.
		Fragment[] dialog = {null};
		// The real-name form is a fragment in the passport root layout. The test waits until it is
		// resumed so its views exist.
		waitFor(() -> (dialog[0] = passport.getSupportFragmentManager().findFragmentById(ResUtil.getId("mtp_passport_root_layout"))) instanceof MTPAuthRealNameDialog
				&& dialog[0].isResumed());
		View form = dialog[0].getView();
		((TextView) form.findViewById(ResUtil.getId("et_real_name"))).setText("Li Lei");
		((TextView) form.findViewById(ResUtil.getId("et_idcard"))).setText("110101199001011234");
		form.findViewById(ResUtil.getId("but_submit")).performClick();
		// Submission counts as done once MtConfig's user info holds the real name.
		waitFor(() -> "Li Lei".equals(MtConfig.mtUserInfo.getRealName()));

		openUserCenter();
		// A user centre opened after that hides the real-name entry.
		assertEquals(View.GONE, view("ll_auth_realname").getVisibility());
	}

	@Test
	public void setNicknameScreen() {
		loginAs("player1", "secret1", "", "");
		// Built directly with the nickname action, the activity opens on the set-nickname screen
		// without passing through the menu.
		uc = Robolectric.buildActivity(MTPUsercenterRootAty.class, new Intent(Defines.INTENT_ACTION_NICKNAME)).setup().get();
		waitForScreen(MTPSetNickNameFragment.class);
		tap("but_submit");
		// An empty nickname is refused locally.
		assertError(string("mtp_user_center_nickname_empty"));
		// The ampersand, spaces and plus must reach both the server and the stored user info
		// unchanged.
		type("et_nick_name", "Tom & Jerry+1");
		tap("but_submit");
		// A valid nickname closes the activity once it is saved.
		waitFor(() -> uc.isFinishing());
		assertEquals("Tom & Jerry+1", server.guluNickname("player1"));
		assertEquals("Tom & Jerry+1", MtConfig.guluUserInfo.getNickName(context));
	}
}

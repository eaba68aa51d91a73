/*
 * Drives the passport screens as a player would, against the `server`, to check phone
 * registration, password reset by phone or mail, guest upgrade and binding, automatic guest
 * binding and real name authentication. Each test types into views found by resource id name and
 * clicks. It then waits for the expected top fragment, an error text or a printed callback, and
 * finally reads MtConfig.mtUserInfo. Errors the form finds itself can be asserted at once, because
 * click idles the main looper, while answers from the server are awaited with waitFor.
 */
package com.mirenix.zyousdk.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.mirenix.zyousdk.ZYouSDK;
import com.mirenix.zyousdk.common.config.Defines;
import com.mirenix.zyousdk.core.MtCore;
import com.mirenix.zyousdk.example.ExampleGameActivity;
import com.mirenix.zyousdk.member.ui.MTPUsercenterRootAty;
import com.mirenix.zyousdk.member.ui.fragment.MTPProtocolFragment;
import com.mirenix.zyousdk.model.MtConfig;
import com.mirenix.zyousdk.passport.ui.MTPPassportRootAty;
import com.mirenix.zyousdk.passport.ui.fragment.MTPAccountUpdateFragment;
import com.mirenix.zyousdk.passport.ui.fragment.MTPAuthRealNameDialog;
import com.mirenix.zyousdk.passport.ui.fragment.MTPBindAccountFragment;
import com.mirenix.zyousdk.passport.ui.fragment.MTPFindPasswordByMailFragment;
import com.mirenix.zyousdk.passport.ui.fragment.MTPFindPasswordByPhoneFragment;
import com.mirenix.zyousdk.passport.ui.fragment.MTPFindPasswordChooseWayFragment;
import com.mirenix.zyousdk.passport.ui.fragment.MTPFindPasswordFragment;
import com.mirenix.zyousdk.passport.ui.fragment.MTPLoginFragment;
import com.mirenix.zyousdk.passport.ui.fragment.MTPRegisterFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Phone registration, forgotten password, guest upgrade, real name and the guest auto bind. */
public class PassportAccountTest extends PassportTestBase {
	/**
	 * Eleven digits starting with 1; the find-password screens show it as "138*****001", keeping
	 * the first and last three digits, while a ten-digit number starting with 2 fails the format
	 * rule in registerFormRules.
	 */
	private static final String PHONE = "13800000001";

	/** Fills the phone register form; the code is the one the server sent, or the given one. */
	private void register(String phone, String code, String pwd, boolean agree) {
		// The protocol box is set on every call, so passing false unchecks it even after an
		// earlier accepted attempt.
		type("et_phone_num", phone);
		type("et_valid_code", code);
		type("et_pwd", pwd);
		((android.widget.CheckBox) view("cb_protocol")).setChecked(agree);
		click("but_next");
	}

	private void sendCode(String phone) {
		type("et_phone_num", phone);
		click("but_send_code");
		// Returns only once the server holds a code for the number, so callers can read
		// server.smsCode(phone) right away instead of getting null.
		waitFor(() -> server.smsCode(phone) != null);
	}

	/** Logs a new guest in from the game (as the game's first start would). */
	private void guestPlays() {
		startGame();
		MtCore.instance().guestLogin(game, null, null);
		waitForPrinted("onLogin 0");
		assertTrue(MtCore.instance().isGuest());
	}

	private void loginWith(String acc, String pwd) {
		type("et_account", acc);
		type("et_pwd", pwd);
		click("but_login");
	}

	@Test
	public void registerByPhoneSendsACodeChecksItAndLogsTheNewAccountIn() {
		openLoginScreen();
		click("but_reg");
		waitForTop(MTPRegisterFragment.class);
		assertEquals(View.GONE, view("tv_bind_account").getVisibility());
		sendCode(PHONE);
		// The right code but an unchecked protocol: the form refuses this itself, so the error is
		// asserted without waiting.
		register(PHONE, server.smsCode(PHONE), "secret1", false);
		assertEquals(string("tips_check_protocol"), error());
		// Picks a six-digit code that surely differs from the one sent: "111111" when the server
		// sent "000000", otherwise "000000"; the server then answers with its wrong-code message.
		register(PHONE, "000000".equals(server.smsCode(PHONE)) ? "111111" : "000000", "secret1", true);
		waitFor(() -> "Wrong verification code".equals(error()));

		click("tv_user_protocol");
		// The protocol link starts a separate activity; building MTPUsercenterRootAty from that
		// same intent checks that its action leads to MTPProtocolFragment.
		Intent protocol = shadowOf(root).getNextStartedActivity();
		assertEquals(Defines.INTENT_ACTION_PROTOCOL, protocol.getAction());
		MTPUsercenterRootAty center = Robolectric.buildActivity(MTPUsercenterRootAty.class, protocol).setup().get();
		idle();
		assertTrue(center.getCurrentFragment() instanceof MTPProtocolFragment);

		// The register form is still on top of root, so the code sent earlier is submitted again
		// with the box checked; the login callback carries the new account's lk, and the account
		// is the phone number.
		register(PHONE, server.smsCode(PHONE), "secret1", true);
		waitForPrinted("onLogin 0 " + MtConfig.mtUserInfo.getLk());
		assertEquals(PHONE, MtConfig.mtUserInfo.getAcc());
	}

	@Test
	public void aPhoneRegisteredMeanwhileIsRefusedWithTheServersMessage() {
		openLoginScreen();
		click("but_reg");
		waitForTop(MTPRegisterFragment.class);
		sendCode(PHONE);
		// Added after the code was sent, so the code still matches but the number is taken; the
		// server's message is shown and no login is reported.
		server.addAccount("other1", "secret2", PHONE, "");
		register(PHONE, server.smsCode(PHONE), "secret1", true);
		waitFor(() -> "This phone number is already registered".equals(error()));
		assertFalse(game.printed().contains("onLogin"));
	}

	@Test
	public void registerFormRules() {
		openLoginScreen();
		click("but_reg");
		waitForTop(MTPRegisterFragment.class);
		// Each row holds phone, code, password and the resource name of the expected error. Every
		// row breaks one rule while the fields before it pass, which pins the order of checks:
		// empty phone, phone format, empty code, a five-digit code, empty password, a
		// five-character password, then a seven-digit all-number password.
		String[][] cases = {
				{"", "123456", "secret1", "mpt_phone_uninput_err_sign"},
				{"2380000000", "123456", "secret1", "mpt_register_phone_wrong"},
				{PHONE, "", "secret1", "mtp_register_phone_reg_et_valid_code_empty"},
				{PHONE, "12345", "secret1", "mtp_register_phone_errTxt_rule1"},
				{PHONE, "123456", "", "mtp_pwd_uninput_err_sign"},
				{PHONE, "123456", "abc12", "mpt_pwd_role_err_sign"},
				{PHONE, "123456", "1234567", "mtp_pwd_role_cant_all_num"}};
		for (String[] c : cases) {
			register(c[0], c[1], c[2], true);
			assertEquals(c[3], string(c[3]), error());
		}
		// The password field drops the space and the accented letter, leaving "secret1".
		type("et_pwd", "se cret\u00e91");
		assertEquals("secret1", text("et_pwd"));
	}

	/** Opens find password from the account login and asks for the account's ways. */
	private void findWays(String acc) {
		openLoginScreen();
		click("but_pass_login");
		waitForTop(MTPLoginFragment.class);
		click("tv_forget_pwd");
		waitForTop(MTPFindPasswordFragment.class);
		type("et_account", acc);
		click("but_next");
		waitForTop(MTPFindPasswordChooseWayFragment.class);
		// The account's ways arrive from the server after the screen is already on top, so this
		// also waits for the root's hug dialog to close.
		waitFor(() -> !root.getHugDialogObj().isShowing());
	}

	/** Sends the code, then resets with it; ends back on the account login. */
	private void reset(String code, String newPwd) {
		type("et_valid_code", code);
		type("et_pwd", newPwd);
		click("but_submit");
		confirm(string("tips_content_reset_pwd_success"));
		waitForTop(MTPLoginFragment.class);
	}

	@Test
	public void findPasswordByPhoneResetsItAndOnlyTheNewOneLogsIn() {
		server.addAccount("player1", "secret1", PHONE, "");
		openLoginScreen();
		click("but_pass_login");
		click("tv_forget_pwd");
		waitForTop(MTPFindPasswordFragment.class);
		type("et_account", "nobody1");
		click("but_next");
		waitFor(() -> "Account does not exist".equals(error()));
		type("et_account", "player1");
		click("but_next");
		waitForTop(MTPFindPasswordChooseWayFragment.class);
		waitFor(() -> text("tv_find_by_phone").endsWith("138*****001"));
		click("ll_find_by_mail");
		// Choosing mail for an account that has only a phone shows a dialog pointing to another
		// way, and the mail screen does not open.
		confirm(string("tips_content_no_bind_mail_try_other_way"));
		click("ll_find_by_phone");
		waitForTop(MTPFindPasswordByPhoneFragment.class);
		assertEquals("138*****001", text("tv_old_bind_phone"));
		click("but_send_code");
		waitFor(() -> server.smsCode(PHONE) != null);
		assertFalse(view("but_send_code").isEnabled());
		// Six characters pass the form's own code check, so the code reaches the server, which
		// refuses it.
		type("et_valid_code", "00000x");
		type("et_pwd", "newpass1");
		click("but_submit");
		waitFor(() -> "Wrong verification code".equals(error()));
		reset(server.smsCode(PHONE), "newpass1");

		loginWith("player1", "secret1");
		waitFor(() -> "Wrong account or password".equals(error()));
		loginWith("player1", "newpass1");
		waitForPrinted("onLogin 0");
	}

	@Test
	public void findPasswordByMailResetsItAndAnAccountWithoutWaysIsTold() {
		server.addAccount("player2", "secret2", "", "p2@example.com");
		server.addAccount("player3", "secret3");
		findWays("player3");
		assertEquals(View.VISIBLE, view("lin_unbind_tips").getVisibility());

		findWays("player2");
		assertEquals(View.GONE, view("lin_unbind_tips").getVisibility());
		click("ll_find_by_mail");
		waitForTop(MTPFindPasswordByMailFragment.class);
		assertEquals("p****2@example.com", text("tv_user_mail"));
		click("but_send_code");
		waitFor(() -> server.mailCode("p2@example.com") != null);
		reset(server.mailCode("p2@example.com"), "newpass2");
		loginWith("player2", "newpass2");
		waitForPrinted("onLogin 0");
	}

	@Test
	public void resetFormRules() {
		server.addAccount("player1", "secret1", PHONE, "");
		findWays("player1");
		click("ll_find_by_phone");
		waitForTop(MTPFindPasswordByPhoneFragment.class);
		// Same row scheme as registerFormRules without the phone. Here the five-digit code gives
		// its own input error, and the all-number password is eight digits long.
		String[][] cases = {
				{"", "newpass1", "mtp_phone_code_uninput_err_sign"},
				{"12345", "newpass1", "mtp_phone_code_input_err_sign"},
				{"123456", "", "mtp_pwd_uninput_err_sign"},
				{"123456", "abc12", "mpt_pwd_role_err_sign"},
				{"123456", "12345678", "mtp_pwd_role_cant_all_num"}};
		for (String[] c : cases) {
			type("et_valid_code", c[0]);
			type("et_pwd", c[1]);
			click("but_submit");
			assertEquals(c[2], string(c[2]), error());
		}
	}

	@Test
	public void accountUpgradeRegistersInBindModeAndTheGuestBecomesThatAccount() {
		guestPlays();
		// For a logged-in guest accountUpgrade returns true and first asks with a dialog;
		// confirming it starts a new root screen, which showRoot then picks up.
		assertTrue(ZYouSDK.accountUpgrade(game));
		confirm(string("tips_dialog_account_upgrade"));
		showRoot();
		waitForTop(MTPRegisterFragment.class);
		assertEquals(View.VISIBLE, view("tv_bind_account").getVisibility());
		assertEquals(string("mtp_register_user_reg_bind_but_reg_text"), text("but_next"));
		sendCode(PHONE);
		register(PHONE, server.smsCode(PHONE), "secret1", true);
		waitForPrinted("onBind 1 " + PHONE);
		confirm(string("tips_content_bind_account_success"));
		// More than two parts means "onLogin 0" was printed at least twice: the guest's login and
		// the one after the bind. For example "onLogin 0 G onLogin 0 P" splits into three parts.
		waitFor(() -> game.printed().split("onLogin 0").length > 2);
		assertEquals(PHONE, MtConfig.mtUserInfo.getAcc());
		assertFalse(MtCore.instance().isGuest());
	}

	@Test
	public void accountUpdateScreenLeadsToBindingAnExistingAccount() {
		server.addAccount("player1", "secret1");
		guestPlays();
		// Built directly with the update-account action instead of through ZYouSDK, so the root
		// opens on the account update fragment.
		root = Robolectric.buildActivity(MTPPassportRootAty.class,
				new Intent(game, MTPPassportRootAty.class).setAction(Defines.INTENT_ACTION_UPDATE_ACCOUNT)).setup().get();
		waitForTop(MTPAccountUpdateFragment.class);
		assertEquals(string("tips_dialog_account_upgrade"), text("tv_content"));
		click("but_confirm");
		waitForTop(MTPRegisterFragment.class);
		click("tv_bind_account");
		waitForTop(MTPBindAccountFragment.class);
		click("tv_reg_now");
		waitForTop(MTPRegisterFragment.class);
		click("tv_bind_account");
		waitForTop(MTPBindAccountFragment.class);
		type("et_account", "player1");
		type("et_pwd", "wrong12");
		click("but_bind");
		waitFor(() -> "Wrong account or password".equals(error()));
		type("et_pwd", "secret1");
		click("but_bind");
		waitForPrinted("onBind 3 player1");
		confirm(string("tips_content_bind_account_success"));
		waitFor(() -> game.printed().split("onLogin 0").length > 2);
		assertEquals("player1", MtConfig.mtUserInfo.getAcc());
	}

	@Test
	public void thirdAccountAutoBindRegistersTheGuestAndLogsInAfresh() {
		guestPlays();
		// A guest's nickname starts with "yk_"; after the auto bind, the account name is that
		// nickname with "TU_" in place of "yk_".
		String guest = MtConfig.mtUserInfo.getNickname();
		ZYouSDK.thirdAccountAutoBind(game, "");
		waitForPrinted("onBind 6 " + guest.replace("yk_", "TU_"));
		confirm(string("tips_content_bind_account_success"));
		waitFor(() -> game.printed().split("onLogin 0").length > 2);
		assertEquals(guest.replace("yk_", "TU_"), MtConfig.mtUserInfo.getAcc());
	}

	@Test
	public void authRealNameOpensTheDialogScreenAndStoresTheName() {
		server.addApp(ExampleGameActivity.APP_ID, false, false, true, "");
		server.addAccount("player1", "secret1");
		// With an account stored, the game's start logs in without the login screen, so the test
		// only waits for the callback.
		storeAccount("player1", "secret1");
		startGame();
		waitForPrinted("onLogin 0");
		ZYouSDK.authRealName(game);
		showRoot();
		waitForTop(MTPAuthRealNameDialog.class);
		assertEquals("player1", text("tv_user_account"));
		click("but_submit");
		waitFor(() -> "Please enter your name and ID card number".equals(error()));
		type("et_real_name", "Li Lei");
		type("et_idcard", "110101199001011234");
		click("but_submit");
		confirm(string("mtp_user_center_notify_auth_realname_success"));
		assertEquals("Li Lei", MtConfig.mtUserInfo.getRealName());
		assertTrue(root.isFinishing());
	}
}

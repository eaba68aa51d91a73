/*
 * Checks the login screen from the player's side: which chooser appears, account, guest, Google
 * and Facebook login, the account history and closing. The sign-in pickers are answered through
 * Robolectric's shadow of the root activity, using getNextStartedActivity and receiveResult with
 * intent extras. The authorizing app's reply comes in as a VIEW intent on a plain Activity, which
 * is handed to ZYouSDK.authorizationLogin. Outcomes are read from the game's printed callbacks and
 * from MtConfig.mtUserInfo.
 */
package com.mirenix.zyousdk.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.mirenix.zyousdk.AuthorizationLogin;
import com.mirenix.zyousdk.ZYouSDK;
import com.mirenix.zyousdk.model.MtConfig;
import com.mirenix.zyousdk.passport.ui.MTPGuestShowDialog;
import com.mirenix.zyousdk.passport.ui.fragment.MTPAccountLoadingFragment;
import com.mirenix.zyousdk.passport.ui.fragment.MTPAuthFragment;
import com.mirenix.zyousdk.passport.ui.fragment.MTPLoginFragment;
import com.mirenix.zyousdk.passport.ui.fragment.MTPNoAuthFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The login screen: chooser, account, guest, Google, Facebook and authorized login, and closing it. */
public class PassportLoginTest extends PassportTestBase {

	private void openAccountLogin() {
		openLoginScreen();
		click("but_pass_login");
		waitForTop(MTPLoginFragment.class);
	}

	private void login(String acc, String pwd) {
		type("et_account", acc);
		type("et_pwd", pwd);
		click("but_login");
	}

	@Test
	public void chooserWithoutGuluAppOffersAccountLogin() {
		openLoginScreen();
		// With no package named AuthorizationLogin.GULU_PACKAGE installed, the chooser is
		// MTPNoAuthFragment.
		waitForTop(MTPNoAuthFragment.class);
	}

	/** The Gulu app opens the game through its app-id scheme with the account it authorized. */
	private void guluAnswers() {
		// The scheme is the app id "1001", the same value the hand-over sends as its appid query;
		// lk, uid and acc carry the authorized account.
		Activity entry = Robolectric.buildActivity(Activity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("1001://auth?lk=LKGULU&uid=7&acc=player1"))).setup().get();
		ZYouSDK.authorizationLogin(entry);
		showRoot();
	}

	@Test
	public void guluAppLoginHandsOverAndItsAnswerLogsIn() {
		// Installing a package with that name is enough for the chooser to show MTPAuthFragment
		// instead.
		PackageInfo gulu = new PackageInfo();
		gulu.packageName = AuthorizationLogin.GULU_PACKAGE;
		shadowOf(context.getPackageManager()).installPackage(gulu);
		openLoginScreen();
		waitForTop(MTPAuthFragment.class);
		click("but_app_login");
		Intent toGulu = shadowOf(root).getNextStartedActivity();
		assertEquals(AuthorizationLogin.GULU_PACKAGE, toGulu.getPackage());
		assertEquals("1001", toGulu.getData().getQueryParameter("appid"));
		assertTrue(root.isFinishing());

		guluAnswers();
		waitForTop(MTPAccountLoadingFragment.class);
		// The loading screen shows the account from the reply, and the login reports the reply's
		// lk.
		assertEquals("player1", text("tv_current_acc_val"));
		waitForPrinted("onLogin 0 LKGULU");
		assertTrue(root.isFinishing());

		// Switch account on the loading screen logs out instead.
		guluAnswers();
		click("but_change_acc");
		assertTrue(game.printed().contains("onLogout"));
	}

	@Test
	public void accountLoginLogsInAndKeepsTheAccountInTheHistory() {
		server.addAccount("player1", "secret1");
		openAccountLogin();
		login("player1", "secret1");
		waitForPrinted("onLogin 0 " + MtConfig.mtUserInfo.getLk());
		assertTrue(root.isFinishing());

		ZYouSDK.logout();
		ZYouSDK.login(game);
		showRoot();
		click("but_pass_login");
		waitForTop(MTPLoginFragment.class);
		// History entries are TextViews inside lin_history, newest login first here; clicking one
		// copies it into et_account.
		click("iv_dropdown");
		LinearLayout history = view("lin_history");
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals("player1", ((TextView) history.getChildAt(0)).getText().toString());
		history.getChildAt(0).performClick();
		assertEquals("player1", text("et_account"));

		// a Facebook account without a name, bound now, is remembered for the next login screen
		login("player1", "secret1");
		waitFor(() -> game.printed().split("onLogin 0").length > 2);
		ZYouSDK.facebookBind();
		// The Facebook result comes back through ZYouSDK.onActivityResult with
		// LoginManager.REQUEST_CODE, here with an empty name.
		ZYouSDK.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, new Intent()
				.putExtra(LoginManager.EXTRA_USER_ID, "f1").putExtra(LoginManager.EXTRA_TOKEN, "ft").putExtra(LoginManager.EXTRA_NAME, ""));
		waitForPrinted("onBind 7 1");
		ZYouSDK.logout();
		ZYouSDK.login(game);
		showRoot();
		click("but_pass_login");
		waitForTop(MTPLoginFragment.class);
		// With an empty name the last-login label is INVISIBLE rather than showing an empty name.
		assertEquals(View.INVISIBLE, view("tv_facebook_last_login_name").getVisibility());
	}

	@Test
	public void accountLoginFormShowsEachRulesErrorAndTheServersMessage() {
		server.addAccount("player1", "secret1");
		openAccountLogin();
		login("player1", "");
		assertEquals(string("mtp_pwd_uninput_err_sign"), error());
		login("player1", "abc12");
		// Unlike the register form, a five-character password and an all-digit one give the same
		// message here; an account starting with a digit is refused next.
		assertEquals(string("ptp_pwd_input_wrong"), error());
		login("player1", "12345678");
		assertEquals(string("ptp_pwd_input_wrong"), error());
		login("1player", "secret1");
		assertEquals(string("mtp_acc_input_wrong"), error());
		login("player1", "wrong12");
		waitFor(() -> "Wrong account or password".equals(error()));
		assertFalse(game.printed().contains("onLogin"));
	}

	@Test
	public void guestLoginConfirmsCreatesShowsTheGuestAndLogsIn() {
		openAccountLogin();
		click("but_guest");
		confirm(string("tips_dialog_account_guest_text"));
		// The guest dialog shows the new nickname in its et_account field.
		waitFor(() -> latestDialog() instanceof MTPGuestShowDialog);
		MTPGuestShowDialog shown = (MTPGuestShowDialog) latestDialog();
		assertEquals(MtConfig.mtUserInfo.getNickname(), ((TextView) shown.findViewById(id("et_account"))).getText().toString());
		assertTrue(MtConfig.mtUserInfo.getNickname().startsWith("yk_"));
		waitForPrinted("onLogin 0 " + MtConfig.mtUserInfo.getLk());
	}

	@Test
	public void googleAndFacebookSignInLogInAndACancelledPickerChangesNothing() {
		openAccountLogin();
		click("but_gp_login");
		Intent picker = shadowOf(root).getNextStartedActivity();
		// Cancelled pickers return RESULT_CANCELED with no data; the root stays open and no login
		// is printed.
		shadowOf(root).receiveResult(picker, Activity.RESULT_CANCELED, null);
		idle();
		click("but_fb_login");
		picker = shadowOf(root).getNextStartedActivity();
		shadowOf(root).receiveResult(picker, Activity.RESULT_CANCELED, null);
		idle();
		assertFalse(root.isFinishing());
		assertFalse(game.printed().contains("onLogin"));

		click("but_gp_login");
		picker = shadowOf(root).getNextStartedActivity();
		shadowOf(root).receiveResult(picker, Activity.RESULT_OK, new Intent()
				.putExtra(com.google.android.gms.auth.api.signin.GoogleSignIn.EXTRA_ID, "g-1")
				.putExtra(com.google.android.gms.auth.api.signin.GoogleSignIn.EXTRA_ID_TOKEN, "gtoken"));
		waitForPrinted("onLogin 0");
		assertEquals("10", MtConfig.mtUserInfo.getLt());
		String googleUser = MtConfig.mtUserInfo.getUid();
		// unbound, the TU_ account is kept in the history as its guest
		String guest = MtConfig.mtUserInfo.getNickname().replace("TU_", "Guest_");
		ZYouSDK.googleUnBind("g-1");
		waitForPrinted("onBind 8 1");

		ZYouSDK.logout();
		ZYouSDK.login(game);
		showRoot();
		click("but_pass_login");
		waitForTop(MTPLoginFragment.class);
		click("iv_dropdown");
		assertEquals(guest, ((TextView) ((LinearLayout) view("lin_history")).getChildAt(0)).getText().toString());
		click("but_fb_login");
		picker = shadowOf(root).getNextStartedActivity();
		shadowOf(root).receiveResult(picker, Activity.RESULT_OK, new Intent()
				.putExtra(com.facebook.login.LoginManager.EXTRA_USER_ID, "f-1")
				.putExtra(com.facebook.login.LoginManager.EXTRA_TOKEN, "ftoken"));
		// The second "onLogin 0" is the Facebook login, and its uid differs from the Google
		// user's.
		waitFor(() -> game.printed().split("onLogin 0").length > 2);
		assertFalse(googleUser.equals(MtConfig.mtUserInfo.getUid()));
	}

	@Test
	public void closingTheLoginScreenReportsLoginCancel() {
		openAccountLogin();
		click("but_close");
		assertTrue(root.isFinishing());
		// Closing reports login code -2.
		assertTrue(game.printed().contains("onLogin -2 "));
	}
}

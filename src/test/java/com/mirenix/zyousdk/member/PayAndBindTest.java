/*
 * Checks payment and binding from the game's side. Each test calls ZYouSDK entry points, plays
 * Google Play's part by pushing purchases into the listener BillingClient holds, and then reads
 * three things: the user centre's screens, the game's printed callbacks and the orders the
 * StandInServer keeps. The BillingClient catalogue is static, so it is filled before every test
 * and emptied after. The pay helper needs a logged-in game, because it waits for a newly started
 * user centre to show its charge-channel screen.
 */
package com.mirenix.zyousdk.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.mirenix.standin.StandInServer;
import com.mirenix.zyousdk.ZYouSDK;
import com.mirenix.zyousdk.common.ResUtil;
import com.mirenix.zyousdk.common.config.Defines;
import com.mirenix.zyousdk.core.MtCore;
import com.mirenix.zyousdk.member.ui.MTPUsercenterRootAty;
import com.mirenix.zyousdk.member.ui.fragment.MTPBindPhoneFragment;
import com.mirenix.zyousdk.member.ui.fragment.MTPChargeChannelFragment;
import com.mirenix.zyousdk.member.ui.fragment.MTPChargeFragment;
import com.mirenix.zyousdk.member.ui.fragment.MTPMainFragment;
import com.mirenix.zyousdk.model.MtConfig;
import com.mirenix.zyousdk.model.MtPayInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Pay, charge from the menu, goods prices, third-party binds, bind-phone entry. */
public class PayAndBindTest extends MemberTestBase {

	/**
	 * Every test starts with one product in the catalogue: gem_60 at US$0.99.
	 */
	@Before
	public void catalogue() {
		BillingClient.clearProducts();
		BillingClient.addProduct("gem_60", "60 gems", "US$0.99");
	}

	@After
	public void emptyCatalogue() {
		// Emptying the catalogue again afterwards keeps this product out of other test classes
		// that share the static state.
		BillingClient.clearProducts();
	}

	private void pay(String productId, int price) {
		// The product name is fixed to 60 gems whatever the id; price is the only value a test
		// varies.
		ZYouSDK.pay(game, new MtPayInfo().setProductId(productId).setProductName("60 gems").setPrice(price)
				.setServerName("s1").setTradeNo("T1").setExtra("x").setNotifyUrl("http://game.example/notify"));
		// Paying starts the user centre, and the helper returns once that activity is on the
		// charge-channel screen.
		uc = startedBy(game, MTPUsercenterRootAty.class);
		waitForScreen(MTPChargeChannelFragment.class);
	}

	/** What Google Play reports when the player did pay: a test delivers it through the project's listener. */
	private void deliverPaid(String orderId, String productId) throws Exception {
		// For GPA.1 and gem_60, the JSON carries orderId GPA.1, productId gem_60 and purchaseToken
		// t-GPA.1, with a fixed signature.
		Purchase purchase = new Purchase("{\"orderId\":\"" + orderId + "\",\"productId\":\"" + productId + "\",\"purchaseToken\":\"t-" + orderId + "\"}", "sig");
		// Reports response code OK with that single purchase, as the Play client does after a
		// payment.
		BillingClient.getPurchasesUpdatedListener().onPurchasesUpdated(
				BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(purchase));
	}

	private String dialogText() {
		// Reads the content line of the dialog shown last, where these tests find the server's
		// refusal texts.
		return ((TextView) latestDialog().findViewById(ResUtil.getId("tv_dialog_content"))).getText().toString();
	}

	@Test
	public void payIsUnpaidOnPlayThenAPaidPurchaseIsRechargedAndNotified() throws Exception {
		loginAs("player1", "secret1", "", "");
		pay("gem_60", 60);
		assertEquals("60 gems", text("tv_product_name"));
		assertEquals("60", text("tv_order_amount"));
		// isPaying stays set while the charge-channel screen waits for a choice.
		assertTrue(MtConfig.isPaying);

		tap("but_google_pay");
		// Tapping Google Pay with no purchase delivered reports onBuy -2, clears isPaying and
		// keeps the charge-channel screen.
		waitForPrinted("onBuy -2");
		assertFalse(MtConfig.isPaying);
		assertTrue(screen() instanceof MTPChargeChannelFragment);

		// A purchase delivered after that is still taken up, and leads to notify screen n6, onBuy
		// 0 and an order on the server.
		deliverPaid("GPA.1", "gem_60");
		assertEquals(string("mtp_user_center_notify_pay_success"), notified("n6"));
		waitForPrinted("onBuy 0");
		// The order is only read once the server marks it paid, because the recharge finishes in
		// the background.
		waitFor(() -> server.orders("player1").get(0).paid);
		StandInServer.Order order = server.orders("player1").get(0);
		assertEquals("gem_60", order.productId);
		assertEquals("GPA.1", order.googleTradeId);
		assertEquals("T1", order.outTradeNo);
		// The stored order keeps the game's trade number and Play's order id, and for a price of
		// 60 its amount is 6.0.
		assertEquals(6.0, order.amount, 0);
		tap("but_ok");
		// The success path closes the user centre through but_ok and never reports onBuy -1.
		assertTrue(uc.isFinishing());
		assertFalse(game.printed().contains("onBuy -1"));
	}

	@Test
	public void anOrderTheServerRefusesEndsInPayFailure() throws Exception {
		loginAs("player1", "secret1", "", "");
		// A price of 0 makes the server refuse the order with Invalid amount. The delivered
		// purchase then ends in onBuy -1 and notify screen n7, and no order is stored.
		pay("gem_60", 0);
		tap("but_google_pay");
		waitForPrinted("onBuy -2");
		deliverPaid("GPA.2", "gem_60");
		waitForPrinted("onBuy -1");
		assertEquals(string("mtp_user_center_notify_pay_failure"), notified("n7"));
		assertEquals("Invalid amount", dialogText());
		assertTrue(server.orders("player1").isEmpty());
		assertFalse(MtConfig.isPaying);
	}

	@Test
	public void chargeFromTheMenuTakesTheSamePurchasePathWithoutTellingTheGame() throws Exception {
		// The menu's charge list is built from the server's charge items, so exactly one row is
		// expected.
		server.addChargeItem("gem_60", "60 gems", 60);
		loginAs("player1", "secret1", "", "");
		openUserCenter();
		open("ll_charge", MTPChargeFragment.class);
		// The rows load after the screen opens, so the test waits for the one row before clicking
		// it.
		waitFor(() -> ((ViewGroup) view("ll_charge_items")).getChildCount() == 1);
		((ViewGroup) view("ll_charge_items")).getChildAt(0).performClick();
		waitForScreen(MTPChargeChannelFragment.class);
		assertEquals("60 gems", text("tv_product_name"));

		tap("but_google_pay");
		deliverPaid("GPA.3", "gem_60");
		notified("n6");
		// isEmpty is checked first because get(0) on an empty list would throw inside waitFor.
		waitFor(() -> !server.orders("player1").isEmpty() && server.orders("player1").get(0).paid);
		assertEquals(6.0, server.orders("player1").get(0).amount, 0);
		// A purchase bought from the menu reaches the server but prints no onBuy to the game.
		assertFalse(game.printed().contains("onBuy"));
		open("but_ok", MTPMainFragment.class);

		open("ll_consume_record", com.mirenix.zyousdk.member.ui.fragment.MTPConsumeRecordFragment.class);
		// The consume record then lists that order, with the product name in the first cell of its
		// only row.
		waitFor(() -> ((ViewGroup) view("ll_consume_record")).getChildCount() == 1);
		assertEquals("60 gems", ((TextView) ((ViewGroup) ((ViewGroup) view("ll_consume_record")).getChildAt(0)).getChildAt(0)).getText().toString());
	}

	@Test
	public void goodsPricesComeFromTheCatalogue() {
		loginAs("player1", "secret1", "", "");
		List<Map<String, String>> got = new ArrayList<>();
		// gem_unknown is not in the catalogue and is left out of the result; the callback adds
		// each map it gets to got.
		ZYouSDK.getGoodsPrice(new ArrayList<>(Arrays.asList("gem_60", "gem_unknown")), got::add);
		waitFor(() -> !got.isEmpty());
		assertEquals(Collections.singletonMap("gem_60", "US$0.99"), got.get(0));
	}

	@Test
	public void googleAndFacebookBindAndUnbind() {
		server.addAccount("other", "secret2");
		loginAs("player1", "secret1", "", "");
		ZYouSDK.googleBind();
		// googleBind starts an activity for a result. The test waits for that start, then answers
		// with an id, a mail and a token.
		waitFor(() -> org.robolectric.Shadows.shadowOf(game).peekNextStartedActivityForResult() != null);
		ZYouSDK.onActivityResult(9002, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g1")
				.putExtra(GoogleSignIn.EXTRA_EMAIL, "p1@gmail.com").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "tok"));
		// onBind 6 1 reports the Google bind; the account's first third-party entry is then of
		// type google, with the mail as its nickname.
		waitForPrinted("onBind 6 1");
		assertEquals("google", MtConfig.mtUserInfo.getThirdBindInfo().get(0).getType());
		assertEquals("p1@gmail.com", MtConfig.mtUserInfo.getThirdBindInfo().get(0).getNickname());

		ZYouSDK.facebookBind();
		ZYouSDK.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, new Intent()
				.putExtra(LoginManager.EXTRA_USER_ID, "f1").putExtra(LoginManager.EXTRA_TOKEN, "ft").putExtra(LoginManager.EXTRA_NAME, "Fay"));
		waitForPrinted("onBind 7 1");
		// After the Facebook bind, both entries are held.
		assertEquals(2, MtConfig.mtUserInfo.getThirdBindInfo().size());

		// Unbinding by the ids given at bind time reports onBind 8 1 for Google and 9 1 for
		// Facebook.
		ZYouSDK.googleUnBind("g1");
		waitForPrinted("onBind 8 1");
		ZYouSDK.facebookUnBind("f1");
		waitForPrinted("onBind 9 1");

		// the server refuses: nothing bound any more
		ZYouSDK.googleUnBind("g1");
		waitForPrinted("onBind 8 0");
		// The refusal comes as onBind 8 0, with the server's text shown in a dialog.
		assertEquals("This account is not bound", dialogText());
	}

	@Test
	public void isAccountBindPhoneTellsAGuestAndABoundAccountElseOpensBindPhone() {
		startGame();
		MtCore.instance().guestLogin(game, null, null);
		waitForPrinted("onLogin 0");
		// A guest is reported as unbound, and the rule23 text is shown.
		assertFalse(ZYouSDK.isAccountBindPhone(game));
		assertEquals(string("mtp_user_center_form_errTxt_rule23"), dialogText());

		server.addAccount("bound", "secret2", "13800000001", "");
		storeAccount("bound", "secret2");
		// startGame destroys the guest's game and logs the stored account in.
		startGame();
		waitForPrinted("onLogin 0");
		// An account whose phone is set on the server gets true and the rule21 text.
		assertTrue(ZYouSDK.isAccountBindPhone(game));
		assertEquals(string("mtp_user_center_form_errTxt_rule21"), dialogText());

		loginAs("player1", "secret1", "", "");
		// An account without a phone gets false, and the user centre starts on the bind-phone
		// action.
		assertFalse(ZYouSDK.isAccountBindPhone(game));
		uc = startedBy(game, MTPUsercenterRootAty.class);
		assertEquals(Defines.INTENT_ACTION_BIND_PHONE, uc.getIntent().getAction());
		waitForScreen(MTPBindPhoneFragment.class);
	}
}

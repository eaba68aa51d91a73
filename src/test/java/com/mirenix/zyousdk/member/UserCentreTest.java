package com.mirenix.zyousdk.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.mirenix.zyousdk.passport.ui.fragment.MTPAuthRealNameDialog;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Issue 4, job 19: the user centre's menu and the screens it opens. */
public class UserCentreTest extends MemberTestBase {

	private void back(Class<MTPMainFragment> to) {
		tap("but_back");
		waitForScreen(to);
	}

	@Test
	public void menuOpensEachScreenAndBackReturns() {
		loginAs("player1", "secret1", "", "");
		openUserCenter();
		assertEquals("player1", text("tv_user_account"));
		assertEquals(string("mtp_user_center_main_unbound"), text("tv_bind_phone_state"));
		assertEquals(View.VISIBLE, view("ll_charge").getVisibility());
		assertEquals(View.VISIBLE, view("ll_auth_realname").getVisibility());

		open("ll_person_info", MTPPersonInfoFragment.class);
		assertEquals("player1", text("tv_user_account"));
		assertEquals(string("mtp_user_center_person_info_unset"), text("tv_user_sex"));
		assertEquals(string("mtp_user_center_person_info_unset"), text("tv_user_nick_name"));
		assertEquals(string("mtp_user_center_person_info_unset"), text("tv_user_signature"));
		back(MTPMainFragment.class);

		open("ll_security_phone", MTPBindPhoneFragment.class);
		back(MTPMainFragment.class);
		open("ll_security_mail", MTPBindMailFragment.class);
		back(MTPMainFragment.class);
		open("ll_modify_pwd", MTPResetPwdFragment.class);
		back(MTPMainFragment.class);
		open("ll_protocol", MTPProtocolFragment.class);
		assertTrue(text("tv_protocol").length() > 1000);
		back(MTPMainFragment.class);
		open("ll_consume_record", MTPConsumeRecordFragment.class);
		waitFor(() -> view("tv_no_record").getVisibility() == View.VISIBLE);
		assertEquals(0, ((LinearLayout) view("ll_consume_record")).getChildCount());
		back(MTPMainFragment.class);

		tap("but_back");
		assertTrue(uc.isFinishing());

		// the game hides payment (MtSetting.showPay false, copied by init)
		MtConfig.isShowUserCenterPay = false;
		openUserCenter();
		assertEquals(View.GONE, view("ll_charge").getVisibility());
	}

	@Test
	public void bindAndUnbindPhone() {
		loginAs("player1", "secret1", "", "");
		openUserCenter();
		open("ll_security_phone", MTPBindPhoneFragment.class);
		type("et_phone_num", "2345");
		tap("but_submit");
		assertError(string("mpt_register_phone_wrong"));

		type("et_phone_num", "13812345678");
		tap("but_send_code");
		waitFor(() -> server.smsCode("13812345678") != null);
		type("et_valid_code", "000000".equals(server.smsCode("13812345678")) ? "111111" : "000000");
		tap("but_submit");
		assertError(string("mtp_user_center_form_errTxt_rule6"));

		type("et_valid_code", server.smsCode("13812345678"));
		tap("but_submit");
		assertEquals(string("mtp_user_center_notify_bind_phone_success"), notified("n1"));
		assertTrue(game.printed().contains("onBind 4 13812345678"));
		open("but_ok", MTPMainFragment.class);
		assertEquals("138*****678", text("tv_bind_phone_state"));

		open("ll_security_phone", MTPUnBindPhoneFragment.class);
		assertEquals("138*****678", text("tv_old_bind_phone"));
		tap("but_send_code");
		waitFor(() -> server.smsCode("13812345678") != null);
		type("et_valid_code", server.smsCode("13812345678"));
		tap("but_submit");
		assertEquals(string("mtp_user_center_notify_unbind_phone_success"), notified("n2"));
		assertEquals("", MtConfig.mtUserInfo.getPhone());
		open("but_ok", MTPMainFragment.class);
		assertEquals(string("mtp_user_center_main_unbound"), text("tv_bind_phone_state"));
	}
}

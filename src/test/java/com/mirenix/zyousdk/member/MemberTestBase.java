package com.mirenix.zyousdk.member;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mirenix.zyousdk.GameTestBase;
import com.mirenix.zyousdk.ZYouSDK;
import com.mirenix.zyousdk.common.ResUtil;
import com.mirenix.zyousdk.common.ui.BaseFragment;
import com.mirenix.zyousdk.member.ui.MTPUsercenterRootAty;
import com.mirenix.zyousdk.member.ui.fragment.MTPMainFragment;
import com.mirenix.zyousdk.member.ui.fragment.MTPNotifyFragment;

import org.robolectric.RuntimeEnvironment;

/** A logged-in player in the user centre: taps, typing and reading the screen on top. */
abstract class MemberTestBase extends GameTestBase {
	protected final Context context = RuntimeEnvironment.getApplication();
	protected MTPUsercenterRootAty uc;

	/** An account of the server (phone and mail "" for none), logged in by the game's start. */
	protected void loginAs(String acc, String pwd, String phone, String mail) {
		server.addAccount(acc, pwd, phone, mail);
		storeAccount(acc, pwd);
		startGame();
		waitForPrinted("onLogin 0");
	}

	protected void openUserCenter() {
		ZYouSDK.showUserCenter(game);
		uc = startedBy(game, MTPUsercenterRootAty.class);
		waitForScreen(MTPMainFragment.class);
	}

	protected BaseFragment screen() {
		return uc.getCurrentFragment();
	}

	protected void waitForScreen(Class<? extends BaseFragment> type) {
		waitFor(() -> type.isInstance(screen()) && screen().isResumed());
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T view(String id) {
		return (T) screen().getView().findViewById(ResUtil.getId(id));
	}

	protected String text(String id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected void type(String id, String text) {
		((TextView) view(id)).setText(text);
	}

	protected void tap(String id) {
		view(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps and waits for the screen it opens. */
	protected void open(String id, Class<? extends BaseFragment> type) {
		tap(id);
		waitForScreen(type);
	}

	/** Waits (5 s at most) for the screen's error line to show this text. */
	protected void assertError(String expected) {
		long deadline = System.currentTimeMillis() + 5000;
		waitFor(() -> System.currentTimeMillis() > deadline
				|| view("ll_error_holder").getVisibility() == View.VISIBLE && text("tv_error_tips").equals(expected));
		assertEquals(expected, text("tv_error_tips"));
		assertEquals(View.VISIBLE, view("ll_error_holder").getVisibility());
	}

	protected String string(String name) {
		return context.getString(ResUtil.getString(name));
	}

	/** Waits for the notify screen of this source and returns its message. */
	protected String notified(String source) {
		waitForScreen(MTPNotifyFragment.class);
		assertEquals(source, screen().getArguments().getString("source"));
		return text("tv_operate_result");
	}
}

/*
 * Drives the float window that appears after a login. It logs a stored account in against the
 * StandInServer, then finds the window's root among the views the shadow window manager holds.
 * Touches go straight to the button's dispatchTouchEvent, and the main looper's clock is moved on
 * by hand, so each test decides exactly how much time passes. The helpers share the floating and
 * button fields, so they only work after loginWithAccount, or a test doing the same steps, has
 * filled them.
 */
package com.mirenix.zyousdk.floatwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mirenix.zyousdk.GameTestBase;
import com.mirenix.zyousdk.ZYouSDK;
import com.mirenix.zyousdk.common.config.Defines;
import com.mirenix.zyousdk.core.MtCore;
import com.mirenix.zyousdk.example.ExampleGameActivity;
import com.mirenix.zyousdk.member.ui.MTPUsercenterRootAty;
import com.mirenix.zyousdk.model.MtConfig;
import com.mirenix.zyousdk.passport.ui.MTPDialog;
import com.mirenix.zyousdk.passport.ui.MTPPassportRootAty;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** The float window after login, its menu, drag, idle fade, close target and logout. */
public class FloatWindowTest extends GameTestBase {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Read once per test instance; buttonX and the edge checks compare the window's x against it.
	 */
	private final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	/**
	 * Root of the window holding iv_float, or null when the login added no such window.
	 */
	private View floating;
	private ImageView button;

	/** Logs the stored account in (the server allows the float window when floatWindow) and finds the window. */
	private void loginWithAccount(boolean floatWindow) {
		// The float flag is this second argument, so the same call with false gives a login
		// without a float window.
		server.addApp(ExampleGameActivity.APP_ID, floatWindow, false, false, "");
		server.addAccount("player1", "secret1");
		storeAccount("player1", "secret1");
		startGame();
		waitForPrinted("onLogin 0");
		floating = windowHolding("iv_float");
		// Guarded so that a login without a float window leaves both fields null instead of
		// failing.
		button = floating == null ? null : (ImageView) find(floating, "iv_float");
	}

	/**
	 * Returns the first root in the window manager that contains a view with this id name, or
	 * null; the close target lives in a window of its own, so the id decides which root comes
	 * back.
	 */
	private View windowHolding(String id) {
		ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
		for (View window : windows.getViews())
			if (find(window, id) != null)
				return window;
		return null;
	}

	private View find(View root, String id) {
		// Ids are looked up by name at run time, and getIdentifier gives 0 for a name the
		// resources lack.
		return root.findViewById(context.getResources().getIdentifier(id, "id", context.getPackageName()));
	}

	private int windowX() {
		// Drags and snaps are checked through the x of the window's LayoutParams, not through the
		// view's own position.
		return ((WindowManager.LayoutParams) floating.getLayoutParams()).x;
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with meta state 0; the event goes to the button
		// directly, not through its window.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Where the player's finger meets the button: its side of the screen. */
	private float buttonX() {
		// For a screen 320 pixels wide, a window at x 0 gives 30, and one past the middle (x above
		// 160) gives 290, so the touch lands on the button's side.
		return windowX() < screenWidth / 2 ? 30 : screenWidth - 30;
	}

	/** A short touch: the float button's click. */
	private void tap() {
		float x = buttonX();
		// A down and an up with no move between them read as a click, and the 100 ms idle lets
		// what the click posts run.
		touch(MotionEvent.ACTION_DOWN, x, 400);
		touch(MotionEvent.ACTION_UP, x, 400);
		idle(100);
	}

	private void drag(float fromX, float toX, float y) {
		touch(MotionEvent.ACTION_DOWN, fromX, y);
		// The move also shifts y by 50, so the drop point always differs from the start point.
		touch(MotionEvent.ACTION_MOVE, toX, y + 50);
		touch(MotionEvent.ACTION_UP, toX, y + 50);
		// Half a second of looper time runs what the release posts before the caller reads
		// windowX.
		idle(500);
	}

	private boolean shows(String drawable) {
		int id = context.getResources().getIdentifier(drawable, "drawable", context.getPackageName());
		// Compares the resource id the button's current drawable was created from, which tells
		// which icon is shown.
		return shadowOf(button.getDrawable()).getCreatedFromResId() == id;
	}

	private Intent nextStarted() {
		// Pops one intent from the game's queue of started activities, so each call consumes what
		// it returns.
		return shadowOf(game).getNextStartedActivity();
	}

	@Test
	public void showsAtTheRightEdgeAfterLoginOnlyWhenTheServersAppAnIs1() {
		loginWithAccount(false);
		assertNull(floating);

		// A second login starts a new game with the app's float flag on; the window then sits at
		// the right edge showing tip1.
		loginWithAccount(true);
		assertEquals(View.VISIBLE, floating.getVisibility());
		assertTrue(windowX() >= screenWidth - button.getWidth());
		assertTrue(shows("tip1"));
	}

	@Test
	public void tapOpensTheMenuWhoseUserButtonOpensTheUserCentre() {
		loginWithAccount(true);
		View menu = find(floating, "rel_button_box");
		// The menu box starts hidden and the first tap shows it, with the button switching to
		// mode_back_right.
		assertEquals(View.GONE, menu.getVisibility());
		tap();
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertTrue(shows("mode_back_right"));

		View user = ((ViewGroup) find(floating, "lin_placeholder_1")).getChildAt(0);
		while (nextStarted() != null);
		// The empty loop just before this drains the intents queued so far, so the check below
		// sees only what this click started.
		user.performClick();
		assertEquals(MTPUsercenterRootAty.class.getName(), nextStarted().getComponent().getClassName());

		idle(600);
		tap();
		assertEquals(View.GONE, menu.getVisibility());
	}

	@Test
	public void forAGuestTheUserButtonAsksToUpgradeAndItsConfirmOpensRegisterBind() {
		server.addApp(ExampleGameActivity.APP_ID, true, false, false, "");
		startGame();
		// Guest login uses no stored account, so the float fields are filled by hand instead of
		// through loginWithAccount.
		MtCore.instance().guestLogin(game, null, null);
		waitForPrinted("onLogin 0");
		floating = windowHolding("iv_float");
		button = (ImageView) find(floating, "iv_float");
		tap();
		while (nextStarted() != null);
		((ViewGroup) find(floating, "lin_placeholder_1")).getChildAt(0).performClick();
		// For a guest the user button starts nothing and shows an MTPDialog; its confirm button
		// then starts the passport screen with the register-bind action.
		assertNull(nextStarted());
		assertTrue(latestDialog() instanceof MTPDialog);

		find(latestDialog().getWindow().getDecorView(), "but_dialog_sure").performClick();
		Intent intent = nextStarted();
		assertEquals(MTPPassportRootAty.class.getName(), intent.getComponent().getClassName());
		assertEquals(Defines.INTENT_ACTION_REGISTER_BIND, intent.getAction());
	}

	@Test
	public void dragAndReleaseSnapsToTheNearerEdge() {
		loginWithAccount(true);
		// A drag from 290 to 60 ends left of the middle on a screen 320 wide, so x becomes 0; from
		// 30 to 280 ends right, and x becomes the width less the button's; a drop at 130 ends at 0
		// again.
		drag(290, 60, 300);
		assertEquals(0, windowX());

		drag(30, 280, 300);
		assertEquals(screenWidth - button.getWidth(), windowX());

		drag(280, 130, 200);
		assertEquals(0, windowX());
	}

	@Test
	public void afterThreeIdleSecondsItDocksAndFadesAndATouchRestoresIt() {
		loginWithAccount(true);
		// At 2.5 s the window is still opaque, and at 3.5 s it is at 0.7 alpha showing tip4, so
		// the fade starts between those two times.
		idle(2500);
		assertEquals(1f, floating.getAlpha(), 0);
		idle(1000);
		assertEquals(0.7f, floating.getAlpha(), 0.001);
		assertTrue(shows("tip4"));

		// A press alone, after 10 ms and before any release, brings back full alpha and tip1.
		touch(MotionEvent.ACTION_DOWN, buttonX(), 400);
		idle(10);
		assertEquals(1f, floating.getAlpha(), 0);
		assertTrue(shows("tip1"));

		// with the menu open it stays as it is
		touch(MotionEvent.ACTION_UP, buttonX(), 400);
		idle(5000);
		assertEquals(View.VISIBLE, find(floating, "rel_button_box").getVisibility());
		assertEquals(1f, floating.getAlpha(), 0);

		// With the menu closed and the window docked on the left, 4 s idle fades it again, this
		// time with tip3.
		tap();
		drag(290, 60, 300);
		idle(4000);
		assertEquals(0.7f, floating.getAlpha(), 0.001);
		assertTrue(shows("tip3"));
	}

	@Test
	public void aDropOnTheCloseTargetHidesIt() {
		loginWithAccount(true);
		View hideArea = windowHolding("iv_float_close");
		// A press held for 600 ms with no move makes the close target's window visible.
		touch(MotionEvent.ACTION_DOWN, 290, 400);
		idle(600);
		assertEquals(View.VISIBLE, hideArea.getVisibility());

		View target = find(hideArea, "iv_float_close");
		int[] at = new int[2];
		target.getLocationOnScreen(at);
		// The drop point is the target's centre on screen: its location plus half its width and
		// half its height.
		float x = at[0] + target.getWidth() / 2f;
		float y = at[1] + target.getHeight() / 2f;
		touch(MotionEvent.ACTION_MOVE, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(100);
		assertEquals(View.GONE, floating.getVisibility());
		assertEquals(View.GONE, hideArea.getVisibility());
		// Dropping on the target also clears MtConfig.isShowFloat.
		assertFalse(MtConfig.isShowFloat);
	}

	@Test
	public void logoutHidesItAndTheNextLoginShowsItAgain() {
		loginWithAccount(true);
		ZYouSDK.logout();
		// Logout hides the window at once, without the looper having to run.
		assertEquals(View.GONE, floating.getVisibility());

		storeAccount("player1", "secret1");
		ZYouSDK.login(game);
		// With text after the last match, two matches of onLogin 0 split printed into three
		// pieces, so this waits for the second login.
		waitFor(() -> game.printed().split("onLogin 0").length == 3);
		// The next login shows the same window view again rather than adding a new one.
		assertSame(floating, windowHolding("iv_float"));
		assertEquals(View.VISIBLE, floating.getVisibility());
	}
}

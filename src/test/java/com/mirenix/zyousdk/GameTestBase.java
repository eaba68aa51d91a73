package com.mirenix.zyousdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.mirenix.standin.StandInServer;
import com.mirenix.utils.Utils;
import com.mirenix.zyousdk.example.ExampleGameActivity;
import com.mirenix.zyousdk.model.MTUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in server and the example game, as a player's session would, and waits on the
 * main looper for what the SDK does in the background.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected StandInServer server;
	protected ExampleGameActivity game;
	private ActivityController<ExampleGameActivity> gameController;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer().start();
		server.addApp(ExampleGameActivity.APP_ID, false, false, false, "");
	}

	@After
	public void stopAll() {
		if (gameController != null)
			gameController.pause().stop().destroy();
		server.stop();
	}

	/** What an earlier session of the game left behind: an account typed on the login screen. */
	protected void storeAccount(String acc, String pwd) {
		MTUserInfo stored = new MTUserInfo(RuntimeEnvironment.getApplication());
		stored.setLoginToken("");
		stored.setLt("0");
		stored.setAcc(acc);
		stored.setPwd(Utils.MD5(pwd));
	}

	/** Starts the example game, which initialises the SDK and asks for a login. */
	protected ExampleGameActivity startGame() {
		return startGame(server.baseUrl());
	}

	protected ExampleGameActivity startGame(String serverUrl) {
		if (gameController != null)
			gameController.pause().stop().destroy();
		Intent intent = new Intent().putExtra(ExampleGameActivity.EXTRA_SERVER, serverUrl);
		gameController = Robolectric.buildActivity(ExampleGameActivity.class, intent).setup();
		game = gameController.get();
		waitFor(() -> game.printed().contains("onInit"));
		return game;
	}

	/** Runs the main looper (and its clock) until the condition holds, for at most ten seconds. */
	protected void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the game to print a line that contains the text. */
	protected void waitForPrinted(String text) {
		waitFor(() -> game.printed().contains(text));
	}

	/** Builds and shows the activity that the given one started last, as Android would. */
	protected <T extends Activity> T startedBy(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("nothing started", intent != null);
		assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}
}

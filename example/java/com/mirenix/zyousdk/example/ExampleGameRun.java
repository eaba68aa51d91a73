package com.mirenix.zyousdk.example;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.mirenix.zyousdk.GameTestBase;
import com.mirenix.zyousdk.passport.ui.MTPPassportRootAty;

import org.junit.Test;

/**
 * Starts the example game against the stand-in server and plays a player: the first start opens the
 * login screen, where the player logs in with an account; the second start logs in by itself.
 */
public class ExampleGameRun extends GameTestBase {

	private View view(MTPPassportRootAty screen, String id) {
		return screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
	}

	@Test
	public void playerLogsInAndIsRememberedOnTheNextStart() {
		server.addAccount("player1", "secret1");
		startGame();
		MTPPassportRootAty login = startedBy(game, MTPPassportRootAty.class);
		view(login, "but_pass_login").performClick();
		waitFor(() -> view(login, "et_account") != null);
		((EditText) view(login, "et_account")).setText("player1");
		((EditText) view(login, "et_pwd")).setText("secret1");
		view(login, "but_login").performClick();
		waitForPrinted("onLogin 0");

		startGame();
		waitForPrinted("onLogin 0");
		assertTrue(game.printed().startsWith("onInit 0\nonLogin 0 "));
	}
}

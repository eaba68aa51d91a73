package com.mirenix.zyousdk.passport;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mirenix.zyousdk.GameTestBase;
import com.mirenix.zyousdk.passport.ui.MTPDialog;
import com.mirenix.zyousdk.passport.ui.MTPPassportRootAty;

import org.robolectric.RuntimeEnvironment;

/** Drives the login screens as a player: type into fields, click, answer dialogs. */
abstract class PassportTestBase extends GameTestBase {
	protected final Context context = RuntimeEnvironment.getApplication();
	protected MTPPassportRootAty root;

	protected int id(String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	protected String string(String name) {
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}

	/** Starts the game with nothing stored; its login opens the login screen. */
	protected MTPPassportRootAty openLoginScreen() {
		startGame();
		return showRoot();
	}

	/** Shows the login screen that the game started last. */
	protected MTPPassportRootAty showRoot() {
		root = startedBy(game, MTPPassportRootAty.class);
		idle();
		return root;
	}

	protected void idle() {
		waitFor(() -> true);
	}

	/** The screen on top of the root's fragment stack. */
	protected Fragment top() {
		return root.getSupportFragmentManager().findFragmentById(id("mtp_passport_root_layout"));
	}

	protected <T extends View> T view(String name) {
		return top().getView().findViewById(id(name));
	}

	protected String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}

	protected void type(String name, String text) {
		((EditText) view(name)).setText(text);
	}

	protected void click(String name) {
		view(name).performClick();
		idle();
	}

	/** The form's error text, or null while the error holder is hidden. */
	protected String error() {
		return view("ll_error_holder").getVisibility() == View.VISIBLE ? text("tv_error_tips") : null;
	}

	/** Waits for an MTPDialog, checks its message and clicks its confirm button. */
	protected void confirm(String message) {
		waitFor(() -> latestDialog() instanceof MTPDialog && latestDialog().isShowing());
		assertEquals(message, ((TextView) latestDialog().findViewById(id("tv_dialog_content"))).getText().toString());
		latestDialog().findViewById(id("but_dialog_sure")).performClick();
		idle();
	}

	protected void waitForTop(Class<? extends Fragment> type) {
		waitFor(() -> type.isInstance(top()) && top().isResumed());
	}
}

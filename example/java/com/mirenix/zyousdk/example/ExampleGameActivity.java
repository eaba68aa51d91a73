/*
 * Runs a host game screen that starts the SDK in onCreate with fixed app settings and one server
 * URL for both passport and billing, then asks for a login once init succeeds. Each
 * ZYouSDKCallback method prints its arguments through print, which appends to the on-screen
 * TextView and writes to standard output, so printed() returns the whole history in order.
 * onActivityResult and onDestroy are forwarded to ZYouSDK so it sees activity results and
 * teardown.
 */
package com.mirenix.zyousdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.mirenix.zyousdk.ZYouSDK;
import com.mirenix.zyousdk.core.interfaces.ZYouSDKCallback;
import com.mirenix.zyousdk.model.MtSetting;

/**
 * The example game (the host's part): it starts the SDK, asks for a login and prints every callback
 * on its screen and to standard output. The server's address comes with the starting Intent.
 */
public class ExampleGameActivity extends Activity implements ZYouSDKCallback {
	public static final String EXTRA_SERVER = "server";
	public static final String APP_ID = "1001";
	public static final String APP_KEY = "example-key";

	private TextView console;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		console = new TextView(this);
		setContentView(console);
		// When the Intent carries no server extra this is null, and that null is handed to both
		// URL setters.
		String server = getIntent().getStringExtra(EXTRA_SERVER);
		ZYouSDK.init(this, MtSetting.Builder()
				.setAppId(APP_ID)
				.setAppKey(APP_KEY)
				.setAppChannel("example")
				.setGameVersion("1.0")
				.setPassportApiURL(server)
				.setBillingApiURL(server), this);
	}

	public String printed() {
		return console.getText().toString();
	}

	private void print(String line) {
		System.out.println("[game] " + line);
		console.append(line + "\n");
	}

	@Override
	public void onInit(int result) {
		print("onInit " + result);
		// Login is asked for only after a successful init; on failure the onInit line is all that
		// gets printed.
		if (result == INIT_SUCCESS)
			ZYouSDK.login(this);
	}

	@Override
	public void onLogin(int result, String data) {
		print("onLogin " + result + " " + data);
	}

	@Override
	public void onBuy(int result) {
		print("onBuy " + result);
	}

	@Override
	public void onLogout() {
		print("onLogout");
	}

	@Override
	public void onBind(int bindType, String data) {
		print("onBind " + bindType + " " + data);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ZYouSDK.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		ZYouSDK.onDestroy();
		super.onDestroy();
	}
}

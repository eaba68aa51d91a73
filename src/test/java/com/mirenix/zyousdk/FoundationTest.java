/*
 * Starts the game through GameTestBase against a local server and checks the text the game
 * printed, such as onInit 0 or onLogin -1 followed by a message. Covers init with server flags and
 * its failure cases, login on start from a stored account or guest, logout, onDestroy, the two
 * signature forms, decryption of the login reply and user info that persists across instances.
 * Each startGame begins a new start of the game on top of what earlier starts stored.
 */
package com.mirenix.zyousdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.mirenix.standin.StandInServer;
import com.mirenix.utils.Utils;
import com.mirenix.zyousdk.common.SignMaker;
import com.mirenix.zyousdk.common.config.Defines;
import com.mirenix.zyousdk.core.MtCore;
import com.mirenix.zyousdk.model.MTUserInfo;
import com.mirenix.zyousdk.model.MtConfig;
import com.mirenix.zyousdk.model.ThirdPlatformInfo;
import com.mirenix.zyousdk.passport.ui.MTPAnnouncementDialog;
import com.mirenix.zyousdk.passport.ui.MTPPassportRootAty;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Init, login without screens, logout, onDestroy, and the rules they rest on. */
public class FoundationTest extends GameTestBase {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void initReadsTheServerFlagsAndShowsTheAnnouncement() {
		// The three true flags come back as isShowFloat, isShowCamera and isForceAuthRealName. The
		// | in the notice becomes a line break in the announcement.
		server.addApp(com.mirenix.zyousdk.example.ExampleGameActivity.APP_ID, true, true, true, "Server maintenance|at noon");
		startGame();
		assertTrue(game.printed().contains("onInit 0"));
		assertTrue(MtConfig.isInit && MtConfig.isShowFloat && MtConfig.isShowCamera && MtConfig.isForceAuthRealName);
		assertTrue(latestDialog() instanceof MTPAnnouncementDialog);
		assertEquals("Server maintenance\nat noon",
				((TextView) latestDialog().findViewById(context.getResources().getIdentifier("tv_dialog_content", "id", context.getPackageName()))).getText().toString());
	}

	@Test
	public void initFailsForAnUnknownAppARefusalAndWithoutServer() throws Exception {
		// A second server that has no app registered refuses init. The same url then fails again
		// once that server is stopped.
		StandInServer other = new StandInServer().start();
		String url = other.baseUrl();
		startGame(url);
		assertTrue(game.printed().contains("onInit -1"));
		assertFalse(MtConfig.isInit);
		other.stop();
		startGame(url);
		assertTrue(game.printed().contains("onInit -1"));
		// a server that refuses with a code of its own
		HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		refusing.createContext("/", ex -> {
			byte[] body = "{\"code\":1,\"msg\":\"Wrong key\"}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		refusing.start();
		startGame("http://" + refusing.getAddress().getHostString() + ":" + refusing.getAddress().getPort());
		refusing.stop(0);
		assertTrue(game.printed().contains("onInit -1"));
	}

	@Test
	public void storedAccountLogsInByItselfAndAgainOnTheNextStart() {
		server.addAccount("player1", "secret1");
		storeAccount("player1", "secret1");
		startGame();
		waitForPrinted("onLogin 0");
		String lk = MtConfig.mtUserInfo.getLk();
		assertTrue(game.printed().contains("onLogin 0 " + lk));
		assertTrue(MtConfig.isLogin);

		// The second start logs in again from the stored account, with no login screen.
		startGame();
		waitForPrinted("onLogin 0");
		assertEquals("player1", MtConfig.mtUserInfo.getAcc());
	}

	@Test
	public void storedGuestLogsInByItself() {
		startGame();
		MtCore.instance().guestLogin(game, null, null);
		waitForPrinted("onLogin 0");
		String guest = MtConfig.mtUserInfo.getNickname();
		assertTrue(MtCore.instance().isGuest());

		// A restart logs in as the same guest, identified here by its nickname.
		startGame();
		waitForPrinted("onLogin 0");
		assertEquals(guest, MtConfig.mtUserInfo.getNickname());
		assertTrue(MtCore.instance().isGuest());
	}

	@Test
	public void wrongStoredPasswordEndsInLoginFailureWithTheServersMessage() {
		server.addAccount("player1", "secret1");
		storeAccount("player1", "wrong1");
		startGame();
		waitForPrinted("onLogin -1");
		assertTrue(game.printed().contains("onLogin -1 Wrong account or password"));
	}

	@Test
	public void logoutClearsTheLoginAndTheNextLoginOpensTheLoginScreen() {
		server.addAccount("player1", "secret1");
		storeAccount("player1", "secret1");
		startGame();
		waitForPrinted("onLogin 0");
		ZYouSDK.logout();
		assertTrue(game.printed().contains("onLogout"));
		assertFalse(MtConfig.isLogin);
		// A fresh MTUserInfo reads from storage, so this shows logout also cleared the stored
		// login key.
		assertEquals("", new MTUserInfo(context).getLk());

		// With no login kept, login starts MTPPassportRootAty with the login action.
		ZYouSDK.login(game);
		Intent intent = org.robolectric.Shadows.shadowOf(game).getNextStartedActivity();
		assertEquals(MTPPassportRootAty.class.getName(), intent.getComponent().getClassName());
		assertEquals(Defines.INTENT_ACTION_LOGIN, intent.getAction());
	}

	@Test
	public void onDestroyClearsMtCoreAndMtConfig() {
		startGame();
		MtCore core = MtCore.instance();
		ZYouSDK.onDestroy();
		assertFalse(MtConfig.isInit);
		assertNull(MtConfig.mtUserInfo);
		assertNull(MtConfig.mtAppId);
		// onDestroy drops the singleton, so instance() then returns a new MtCore.
		assertTrue(core != MtCore.instance());
	}

	@Test
	public void signatureIsTheMd5OfTheSortedFieldsAndTheKeys() throws Exception {
		startGame();
		MTUserInfo user = MtConfig.mtUserInfo;
		String url = SignMaker.getSignUrl(new JSONObject().put("pid", "1001").put("acc", "a"), "http://h/p", 1);
		String time = url.replaceAll(".*timestamp=(\\d+).*", "$1");
		// Mode 1 sorts the given fields plus rid, merchant_name, signature_method and timestamp by
		// name. It joins them as name=value with no separator, appends the user's ik and takes the
		// MD5. The url keeps the given fields in their order first.
		String fields = "acc=a" + "merchant_name=mt_sdk" + "pid=1001" + "rid=" + user.getRid() + "signature_method=MD5" + "timestamp=" + time;
		assertTrue(url.startsWith("http://h/p?pid=1001&acc=a&rid="));
		assertTrue(url.endsWith("&signature=" + Utils.MD5(fields + user.getIk())));

		url = SignMaker.getSignUrl(new JSONObject().put("pid", "1001").put("key", "k"), "http://h/i", 0);
		time = url.replaceAll(".*timestamp=(\\d+).*", "$1");
		// Mode 0 drops key from the query and signs rid + timestamp + key, for example rid r, time
		// 123 and key k give MD5("r123k").
		assertFalse(url.contains("key="));
		assertTrue(url.endsWith("&sign=" + Utils.MD5(user.getRid() + time + "k")));
	}

	private static String encrypt(String keySource, String json) throws Exception {
		// The IV is fixed. The key is the UTF-8 bytes of keySource's 32-character MD5 hex string,
		// which makes 32 bytes and so AES-256.
		byte[] iv = {(byte) 200, (byte) 221, (byte) 162, 7, 34, (byte) 135, 22, (byte) 190, 99, (byte) 179, (byte) 186, (byte) 167, 40, (byte) 220, 82, (byte) 255};
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Utils.MD5(keySource).getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
		return Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void loginReplyIsDecodedWithTheDeviceIdKeyOnly() throws Exception {
		startGame();
		String reply = "{\"code\":0,\"data\":{\"nickname\":\"nick&x\",\"lk\":\"LK1\",\"bk\":\"b\",\"uid\":\"7\",\"bindmobile\":\"\",\"bindemail\":\"\",\"acc\":\"p7\"}}";
		String[] failed = {null};
		// With another device's key, decryption fails. The failure callback gets an empty message
		// and the login key stays empty.
		MtCore.instance().login(encrypt("another-device", reply), game, 0, null, msg -> {
			failed[0] = msg;
			return null;
		});
		assertEquals("", failed[0]);
		assertEquals("", MtConfig.mtUserInfo.getLk());

		// With the device id as the key the reply is accepted. The nickname nick&x is stored as
		// nick, cut at the &, and lt reads "0", matching the 0 passed in.
		MtCore.instance().login(encrypt(Utils.getDeviceId(context), reply), game, 0, null, null);
		assertEquals("LK1", MtConfig.mtUserInfo.getLk());
		assertEquals("nick", MtConfig.mtUserInfo.getNickname());
		assertEquals("0", MtConfig.mtUserInfo.getLt());
		waitForPrinted("onLogin 0 LK1");
	}

	@Test
	public void userInfoIsKeptForTheNextStart() {
		MTUserInfo user = new MTUserInfo(context);
		assertEquals("", user.getPhone());
		user.setAcc("player1");
		user.setLoginToken("token");
		ThirdPlatformInfo google = new ThirdPlatformInfo();
		google.setUId("g1");
		google.setType("google");
		google.setNickname("p@example.com");
		user.getThirdBindInfo().add(google);
		// Saves the bind list, which a fresh instance reads back as type,nickname| in
		// getLastBindInfo.
		user.manualSetThirdBindInfo();

		MTUserInfo next = new MTUserInfo(context);
		// rid is stored, so a second instance on the same context gets the same value.
		assertEquals(user.getRid(), next.getRid());
		assertEquals("player1", next.getAcc());
		assertEquals("token", next.getLoginToken());
		assertEquals(google, next.getThirdBindInfo().get(0));
		assertEquals("google,p@example.com|", next.getLastBindInfo());
	}
}

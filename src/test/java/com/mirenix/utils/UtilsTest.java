package com.mirenix.utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void md5IsLowerCaseHexOfUtf8() {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Utils.MD5(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.MD5("abc"));
		assertTrue(Utils.MD5("密码").matches("[0-9a-f]{32}"));
	}

	/** The login reply scheme: key = UTF-8 bytes of MD5(device id), MtCore's fixed IV. */
	@Test
	public void deviceIdKeyDecryptsWhatTheServerEncrypts() throws Exception {
		String id = Utils.getDeviceId(ctx);
		assertFalse(id.isEmpty());
		assertEquals(id, Utils.getDeviceId(ctx));
		assertEquals(id, Utils.getDeviceId());
		SecretKeySpec key = new SecretKeySpec(Utils.MD5(id).getBytes("utf8"), "AES");
		byte[] iv = {(byte)200, (byte)221, (byte)162, (byte)7, (byte)34, (byte)135, (byte)22, (byte)190, (byte)99, (byte)179, (byte)186, (byte)167, (byte)40, (byte)220, (byte)82, (byte)255};
		byte[] plain = "{\"lk\":\"tok\",\"acc\":\"玩家\"}".getBytes(StandardCharsets.UTF_8);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		assertArrayEquals(plain, AESCrypt.decrypt(key, iv, c.doFinal(plain)));
	}

	@Test
	public void guestIdIsCreatedKeptPerChannelAndCleared() {
		assertEquals("", Utils.getGuid(ctx, "ch1", false));
		String guid = Utils.getGuid(ctx, "ch1", true);
		assertFalse(guid.isEmpty());
		assertEquals(guid, Utils.getGuid(ctx, "ch1", true));
		assertEquals(guid, Utils.getGuid(ctx, "ch1", false));
		assertEquals("", Utils.getGuid(ctx, "ch2", false));
		Utils.clearGuid(ctx, "ch1");
		assertEquals("", Utils.getGuid(ctx, "ch1", false));
		assertNotEquals(guid, Utils.getGuid(ctx, "ch1", true));
	}

	@Test
	public void httpGetAnswersOnMainThreadAndFailureIsNotOk() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = ("{\"q\":\"" + ex.getRequestURI().getQuery() + "\",\"msg\":\"好\"}").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x?a=1";
			Object[] ok = get(url, true);
			assertEquals(url, ok[0]);
			assertEquals(200, ok[1]);
			assertEquals("{\"q\":\"a=1\",\"msg\":\"好\"}", ok[2]);
			assertSame(getMainLooper(), ok[3]);
		} finally {
			server.stop(0);
		}
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Object[] fail = get("http://127.0.0.1:" + port + "/x", false);
		assertNotEquals(200, fail[1]);
		assertEquals("", fail[2]);
		assertSame(getMainLooper(), fail[3]);
	}

	/** Runs HttpUtil.get and waits for the reply; with throwJson the handler then throws, which must not escape. */
	private Object[] get(String url, final boolean throwJson) throws InterruptedException {
		final Object[] reply = new Object[4];
		HttpUtil.get(url, new HttpResponseHandler() {
			@Override
			public void onResponse(String u, int code, String body) throws JSONException {
				reply[0] = u;
				reply[1] = code;
				reply[2] = body;
				reply[3] = Looper.myLooper();
				if (throwJson)
					throw new JSONException("bad reply");
			}
		});
		long deadline = System.currentTimeMillis() + 20000;
		while (reply[3] == null && System.currentTimeMillis() < deadline) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("no reply", reply[3] != null);
		return reply;
	}
}

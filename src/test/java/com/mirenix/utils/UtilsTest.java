/*
 * Checks three rules of Utils and HttpUtil under Robolectric. MD5 gives lowercase hex, the guest
 * id is stored per channel, is made only on request and can be cleared, and HttpUtil.get runs its
 * handler on the main looper. The HTTP test uses a local JDK HttpServer that echoes the raw query
 * it receives. The get helper idles the paused main looper until the handler has run.
 */
package com.mirenix.utils;

import static android.os.Looper.getMainLooper;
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


@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void md5IsLowerCaseHexOfUtf8() {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Utils.MD5(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.MD5("abc"));
		// Non-ASCII input still gives 32 lowercase hex characters.
		assertTrue(Utils.MD5("密码").matches("[0-9a-f]{32}"));
	}

	@Test
	public void guestIdIsCreatedKeptPerChannelAndCleared() {
		// With false nothing is created, so a channel with no id reads back as an empty string.
		assertEquals("", Utils.getGuid(ctx, "ch1", false));
		String guid = Utils.getGuid(ctx, "ch1", true);
		assertFalse(guid.isEmpty());
		assertEquals(guid, Utils.getGuid(ctx, "ch1", true));
		assertEquals(guid, Utils.getGuid(ctx, "ch1", false));
		// Ids are kept per channel, so ch2 has none even though ch1 does.
		assertEquals("", Utils.getGuid(ctx, "ch2", false));
		Utils.clearGuid(ctx, "ch1");
		assertEquals("", Utils.getGuid(ctx, "ch1", false));
		// After a clear, asking with true creates a new id that differs from the old one.
		assertNotEquals(guid, Utils.getGuid(ctx, "ch1", true));
	}

	@Test
	public void httpGetAnswersOnMainThreadAndFailureIsNotOk() throws Exception {
		// Port 0 lets the system pick a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = ("{\"q\":\"" + ex.getRequestURI().getRawQuery() + "\",\"msg\":\"好\"}").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			// The space and the non-ASCII character show the encoding: the server sees
			// a=1%20%E5%A5%BD, while the handler gets the url back exactly as given.
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x?a=1 好";
			// With throwJson true the handler throws after it records the reply, and the test
			// passes only if that exception does not escape.
			Object[] ok = get(url, true);
			assertEquals(url, ok[0]);
			assertEquals(200, ok[1]);
			assertEquals("{\"q\":\"a=1%20%E5%A5%BD\",\"msg\":\"好\"}", ok[2]);
			assertSame(getMainLooper(), ok[3]);
		} finally {
			server.stop(0);
		}
		int port;
		// The socket is closed once its port is read, so most likely nothing listens there and the
		// request fails.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Object[] fail = get("http://127.0.0.1:" + port + "/x", false);
		assertNotEquals(200, fail[1]);
		// A failed connection gives a non-200 code and an empty body, still delivered on the main
		// looper.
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
		// Polls for up to 20 seconds. reply[3] is written last, so once it is set the other slots
		// are filled too.
		long deadline = System.currentTimeMillis() + 20000;
		while (reply[3] == null && System.currentTimeMillis() < deadline) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("no reply", reply[3] != null);
		return reply;
	}
}

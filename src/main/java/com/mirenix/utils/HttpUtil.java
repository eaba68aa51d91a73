package com.mirenix.utils;

import android.os.Handler;
import android.os.Looper;

import com.mirenix.zyousdk.common.log.MTPLog;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * GET requests on a background thread; the reply goes to the handler on the main thread.
 * A request that fails on the network answers with the code -1 and an empty body.
 */
public class HttpUtil {
	private static final MTPLog log = MTPLog.getInstance();
	private static final int TIMEOUT = 15000;
	public static final int NETWORK_ERROR = -1;

	public static void get(final String url, final HttpResponseHandler handler) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = NETWORK_ERROR;
				String body = "";
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(escape(url)).openConnection();
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					int httpCode = conn.getResponseCode();
					InputStream in = httpCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
					body = in == null ? "" : read(in);
					code = httpCode;
				} catch (IOException e) {
					log.e("http get failed: " + url + " " + e);
					body = "";
				} finally {
					if (conn != null)
						conn.disconnect();
				}
				final int replyCode = code;
				final String replyBody = body;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							handler.onResponse(url, replyCode, replyBody);
						} catch (JSONException e) {
							log.e("bad reply from " + url + ": " + e);
						}
					}
				});
			}
		}).start();
	}

	/** Escapes what may not stand in a URL as sent (spaces, line breaks, non-ASCII), as UTF-8 %XX. */
	private static String escape(String url) {
		StringBuilder out = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			if (b <= ' ' || b == 0x7f)
				out.append(String.format("%%%02X", b & 0xff));
			else
				out.append((char) b);
		}
		return out.toString();
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}

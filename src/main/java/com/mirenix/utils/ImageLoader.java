/*
 * Loads a remote image into an ImageView. disPlayImage sets the default resource at once on the
 * caller's thread, then a new thread per call downloads and decodes the image, and a Handler on
 * the main looper swaps the bitmap in. A failed download or undecodable data leaves the default
 * image in place. The Context argument is not kept.
 */
package com.mirenix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.mirenix.zyousdk.common.log.MTPLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows an image from a URL in an ImageView: the default image at once, the downloaded one when it
 * has arrived (downloaded on a background thread).
 */
public class ImageLoader {
	private static final MTPLog log = MTPLog.getInstance();
	private static final int TIMEOUT = 15000;
	private final int defaultResId;

	public ImageLoader(Context context, int defaultResId) {
		this.defaultResId = defaultResId;
	}

	public void disPlayImage(final String url, final ImageView imageView) {
		// A zero id means there is no default, so the view keeps whatever it showed before.
		if (defaultResId != 0)
			imageView.setImageResource(defaultResId);
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				// decodeStream gives null for data it cannot decode, and download gives null on
				// any exception; in either case nothing is posted.
				if (bitmap == null)
					return;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						imageView.setImageBitmap(bitmap);
					}
				});
			}
		}).start();
	}

	private Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			log.e("image load failed: " + url + " " + e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}

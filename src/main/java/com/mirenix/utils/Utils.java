package com.mirenix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.mirenix.zyousdk.common.log.MTPLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Device id, guest ids, hashes, channel and config look-ups, and small conversions.
 */
public class Utils {
	private static final MTPLog log = MTPLog.getInstance();
	private static final String PREFS = "ZYouSDK_utils";
	private static final String KEY_DEVICE_ID = "device_id";
	private static final String KEY_GUID = "guid_";
	private static final String META_CHANNEL = "ZYOU_CHANNEL";
	private static final String SDK_CONFIG = "zyousdk_config.json";
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	private static final Pattern NUMERIC = Pattern.compile("^[0-9]+$");

	/** The id found by the last getDeviceId(Context), for the callers that have no Context. */
	private static String deviceId = "";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** ANDROID_ID when the device has one, else a random id kept in the preferences. */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(id)) {
			SharedPreferences sp = prefs(context);
			id = sp.getString(KEY_DEVICE_ID, "");
			if (TextUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString();
				sp.edit().putString(KEY_DEVICE_ID, id).commit();
			}
		}
		deviceId = id;
		return id;
	}

	public static String getDeviceId() {
		return deviceId;
	}

	/** The guest account id of this channel; with create, a new one is made and kept when none is. */
	public static String getGuid(Context context, String channel, boolean create) {
		SharedPreferences sp = prefs(context);
		String guid = sp.getString(KEY_GUID + channel, "");
		if (TextUtils.isEmpty(guid) && create) {
			guid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_GUID + channel, guid).commit();
		}
		return guid;
	}

	public static void clearGuid(Context context, String channel) {
		prefs(context).edit().remove(KEY_GUID + channel).commit();
	}

	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The channel from the manifest meta-data ZYOU_CHANNEL, or "" when there is none. */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta != null && meta.get(META_CHANNEL) != null)
				return String.valueOf(meta.get(META_CHANNEL));
		} catch (PackageManager.NameNotFoundException e) {
			log.e(e);
		}
		return "";
	}

	/** The text of the assets file zyousdk_config.json, or "{}" when it is missing. */
	public static String readSDKConfig(Context context) {
		try {
			InputStream in = context.getAssets().open(SDK_CONFIG);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int n;
				while ((n = in.read(buf)) != -1)
					out.write(buf, 0, n);
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			log.d("no " + SDK_CONFIG);
			return "{}";
		}
	}

	/** The first IPv4 address of this device that is not the loopback, or "". */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress() && address instanceof Inet4Address)
						return address.getHostAddress();
				}
			}
		} catch (SocketException e) {
			log.e(e);
		}
		return "";
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/** True when the text is made of digits only. */
	public static boolean isNumeric(String str) {
		return str != null && NUMERIC.matcher(str).matches();
	}

	public static boolean isEmailFormart(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}

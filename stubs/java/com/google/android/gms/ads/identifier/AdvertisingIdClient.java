// Stand-in for Play services' AdvertisingIdClient: with Play services missing there is no advertising id.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {
	public static final class Info {
		private final String id;

		private Info(String id) {
			this.id = id;
		}

		public String getId() { return id; }
	}

	/**
	 * Always throws here; with Play services present, the real call returns an Info.
	 */
	public static Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		throw new GooglePlayServicesNotAvailableException(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context));
	}
}

// Stand-in for Play services' GooglePlayServicesNotAvailableException: Play services are not there.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
	public final int errorCode;

	public GooglePlayServicesNotAvailableException(int errorCode) {
		super("Google Play services not available (code " + errorCode + ")");
		this.errorCode = errorCode;
	}
}

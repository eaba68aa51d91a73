// Stand-in for Play services' GooglePlayServicesRepairableException: Play services need repair (never thrown here).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}

/*
 * Stand-in for Google Play Services' ConnectionResult (Play Services are not served here): the
 * result codes that GooglePlayServicesUtil answers with.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SERVICE_INVALID = 9;

    private ConnectionResult() {
    }
}

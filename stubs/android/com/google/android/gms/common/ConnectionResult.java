// Stand-in for Play services' ConnectionResult (Play services are the device's host).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}

package com.google.android.gms.common;

/**
 * Stand-in for Google Play services (not the real library): only the status the app compares.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}

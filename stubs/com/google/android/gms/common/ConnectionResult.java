package com.google.android.gms.common;

/* Stand-in for Google Play services' connection result; the stand-in's connections always succeed. */
public class ConnectionResult {
}

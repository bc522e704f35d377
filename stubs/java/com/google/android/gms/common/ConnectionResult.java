// Stand-in for Google Play services push (com.google.android.gms:play-services-gcm; not served on
// Maven Central): only the members the app calls.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}

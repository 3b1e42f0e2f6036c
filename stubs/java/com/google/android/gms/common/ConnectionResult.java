// Stand-in for Google Play services' ConnectionResult, which no reachable registry serves: only the
// success code that the availability check answers.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}

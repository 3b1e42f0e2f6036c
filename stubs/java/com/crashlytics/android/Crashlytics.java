// Stand-in for Crashlytics' crash reporter (com.crashlytics.android.Crashlytics), which no reachable
// registry serves. It keeps the user name and writes reported exceptions to the Android log.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    /**
     * Set from a background thread by EmpowerApp and from the main thread by LoginActivity.
     */
    private static volatile String userName;

    public static void start(Context context) {
        Log.i(TAG, "Started for " + context.getPackageName());
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Exception for user " + userName, throwable);
    }
}

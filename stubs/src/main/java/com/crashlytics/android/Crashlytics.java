// Stand-in for com.crashlytics.android.Crashlytics (a crash-reporting service): what would be
// reported goes to the device log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception", throwable);
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, "Key " + key + " = " + value);
    }

    public static void setUserEmail(String email) {
        Log.i(TAG, "User email = " + email);
    }
}

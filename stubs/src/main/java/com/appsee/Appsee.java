// Stand-in for com.appsee.Appsee (a session-recording service): records nothing; the calls go to
// the device log.
package com.appsee;

import android.util.Log;

public class Appsee {

    private static final String TAG = "Appsee";

    /**
     * The API key is ignored here, and no session is ever recorded.
     */
    public static void start(String apiKey) {
        Log.i(TAG, "Session started");
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "User id = " + userId);
    }
}

// Stand-in for com.google.firebase.FirebaseApp (a Google service): the default app of the process,
// holding the application context that the Firebase stand-ins work with.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp defaultApp;
    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    // There is one default app per application; a call from the same application returns it.
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Replaces the app for another context; Firebase returns the existing default app instead.
        if (defaultApp == null || defaultApp.applicationContext != applicationContext) {
            defaultApp = new FirebaseApp(applicationContext);
        }
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}

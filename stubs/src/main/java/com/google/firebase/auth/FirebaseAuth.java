// Stand-in for com.google.firebase.auth.FirebaseAuth (a Google service): anonymous sign-in always
// succeeds.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

public class FirebaseAuth {

    private static FirebaseAuth instance;
    private final FirebaseApp app;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    // The sign-in completes on the main looper.
    public Task<AuthResult> signInAnonymously() {
        // Unlike Firebase, no server is contacted and no user is created; the task always
        // succeeds, with an empty result.
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(new AuthResult() {
        }));
        return source.getTask();
    }
}

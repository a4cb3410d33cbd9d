// Stand-in for com.google.firebase.auth.FirebaseAuth (a Google service): anonymous sign-in always
// succeeds, with a uid made here and kept for the app's lifetime.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;
    private final FirebaseApp app;
    private FirebaseUser currentUser;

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

    // The sign-in completes on the main looper; signing in again gives the same anonymous user.
    public Task<AuthResult> signInAnonymously() {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            FirebaseUser user;
            synchronized (this) {
                if (currentUser == null) {
                    currentUser = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""));
                }
                user = currentUser;
            }
            source.setResult(() -> user);
        });
        return source.getTask();
    }
}

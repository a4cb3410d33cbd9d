// Stand-in for com.google.firebase.storage.FirebaseStorage (a Google service): stored objects are
// files under one folder, named by the system property betterguide.storageDir (default: the
// folder "firebase-storage" in the app's files dir); "gs://bucket/path" is <folder>/path.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseStorage {

    private static FirebaseStorage instance;
    private final FirebaseApp app;
    final File root;
    // Transfers run here, off the caller's thread.
    final Executor worker = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "firebase-storage");
        thread.setDaemon(true);
        return thread;
    });

    private FirebaseStorage(FirebaseApp app) {
        this.app = app;
        String dir = System.getProperty("betterguide.storageDir");
        this.root = dir != null ? new File(dir) : new File(app.getApplicationContext().getFilesDir(), "firebase-storage");
    }

    public static synchronized FirebaseStorage getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseStorage(app);
        }
        return instance;
    }

    public StorageReference getReferenceFromUrl(String fullUrl) {
        if (!fullUrl.startsWith("gs://")) {
            throw new IllegalArgumentException("The storage Uri could not be parsed: " + fullUrl);
        }
        // The bucket is ignored; Firebase rejects a bucket other than the instance's and also
        // accepts https URLs.
        String bucketAndPath = fullUrl.substring("gs://".length());
        int slash = bucketAndPath.indexOf('/');
        return new StorageReference(this, slash < 0 ? "" : bucketAndPath.substring(slash + 1));
    }
}

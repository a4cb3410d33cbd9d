package com.briririx.betterguide.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Singleton holding the app's shared background executor and a handler on the main thread.
 */
public class ThreadManager {
    private static ThreadManager instance;

    /**
     * A cached pool makes threads as needed and reuses idle ones. It puts no bound on how many run
     * at once.
     */
    private final Executor executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so posted work runs on the main thread whichever thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ThreadManager() {

    }

    public static ThreadManager getInstance() {
        if (instance == null) {
            instance = new ThreadManager();
        }

        return instance;
    }

    /**
     * Background work: tasks, downloads and observers run here, off the main thread.
     */
    public Executor getExecutor() {
        return executor;
    }

    /**
     * Handler bound to the main looper.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Runs the runnable on the main thread after delayMs milliseconds.
     */
    public void postDelayed(Runnable runnable, long delayMs) {
        handler.postDelayed(runnable, delayMs);
    }
}

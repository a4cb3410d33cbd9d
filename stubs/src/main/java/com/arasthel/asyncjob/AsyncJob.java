// Stands in for com.arasthel.asyncjob.AsyncJob (asyncjob-library, not served): runs a job on a
// background executor, or on the main thread through a main-looper Handler.
package com.arasthel.asyncjob;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AsyncJob {
    private static final Executor BACKGROUND = Executors.newCachedThreadPool(job -> {
        Thread thread = new Thread(job, "AsyncJob");
        thread.setDaemon(true);
        return thread;
    });

    public static void doInBackground(OnBackgroundJob job) {
        doInBackground(job, BACKGROUND);
    }

    public static void doInBackground(OnBackgroundJob job, Executor executor) {
        executor.execute(job::doOnBackground);
    }

    public static void doOnMainThread(OnMainThreadJob job) {
        new Handler(Looper.getMainLooper()).post(job::doInUIThread);
    }

    public interface OnBackgroundJob {
        void doOnBackground();
    }

    public interface OnMainThreadJob {
        void doInUIThread();
    }
}

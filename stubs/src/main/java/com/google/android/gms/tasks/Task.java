// Stand-in for com.google.android.gms.tasks.Task (Play services): the outcome of an asynchronous
// operation; listeners run on the main looper or on the executor given, also when added late.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class Task<TResult> {

    private boolean complete;
    // Set once, before any listener runs.
    private volatile TResult result;
    private volatile Exception exception;
    private final List<Runnable> waiting = new ArrayList<>();

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return whenComplete(mainThread(), null, () -> listener.onComplete(this));
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(mainThread(), listener);
    }

    public Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener) {
        return whenComplete(executor, true, () -> listener.onSuccess(result));
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return addOnFailureListener(mainThread(), listener);
    }

    public Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return whenComplete(executor, false, () -> listener.onFailure(exception));
    }

    // Ends the task with a result (exception null) or a failure, and runs the listeners added so far.
    protected void complete(TResult result, Exception exception) {
        List<Runnable> callbacks;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            this.complete = true;
            this.result = result;
            this.exception = exception;
            callbacks = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable callback : callbacks) {
            callback.run();
        }
    }

    // The callback runs on the executor once the task is complete: always (onSuccess null), or
    // only when the task succeeded (true) or failed (false).
    private Task<TResult> whenComplete(Executor executor, Boolean onSuccess, Runnable callback) {
        Runnable dispatch = () -> {
            if (onSuccess == null || onSuccess == isSuccessful()) {
                executor.execute(callback);
            }
        };
        synchronized (this) {
            if (!complete) {
                waiting.add(dispatch);
                return this;
            }
        }
        dispatch.run();
        return this;
    }

    private static Executor mainThread() {
        Handler handler = new Handler(Looper.getMainLooper());
        return handler::post;
    }
}

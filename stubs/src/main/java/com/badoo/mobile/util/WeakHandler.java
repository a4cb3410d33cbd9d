// Stands in for com.badoo.mobile.util.WeakHandler (android-weak-handler, not served): a main-looper
// Handler whose queued messages reach the runnables only through weak references, so the queue
// does not keep their owner alive; this WeakHandler holds them strongly until they have run.
package com.badoo.mobile.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WeakHandler {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> pending = new ArrayList<>();

    public boolean post(Runnable runnable) {
        return postDelayed(runnable, 0);
    }

    /** The runnable is also the message's token, so removeCallbacksAndMessages(runnable) drops it. */
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        synchronized (pending) {
            pending.add(runnable);
        }
        return handler.postDelayed(new WeakRunnable(runnable, pending), runnable, delayMillis);
    }

    /** Removes the posts whose token is the given one; null removes every post. */
    public void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
        synchronized (pending) {
            if (token == null) {
                pending.clear();
            } else {
                pending.removeAll(Collections.singleton(token));
            }
        }
    }

    private static class WeakRunnable implements Runnable {
        private final WeakReference<Runnable> runnable;
        private final List<Runnable> pending;

        WeakRunnable(Runnable runnable, List<Runnable> pending) {
            this.runnable = new WeakReference<>(runnable);
            this.pending = pending;
        }

        @Override
        public void run() {
            Runnable target = runnable.get();
            if (target != null) {
                synchronized (pending) {
                    pending.remove(target);
                }
                target.run();
            }
        }
    }
}

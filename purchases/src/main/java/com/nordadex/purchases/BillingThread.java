/*
 * Lazily created singleton that owns one single-thread executor. Tasks submitted from the main
 * thread run on that background thread, one at a time and in submission order. Tasks submitted
 * from any other thread run inline on the caller.
 */
package com.nordadex.purchases;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BillingThread {
    /**
     * The field is volatile so that the double-checked locking in getInstance publishes a fully
     * constructed object.
     */
    private static volatile BillingThread mInstance;

    private ExecutorService singleThreadExecutor;

    private BillingThread() {
        singleThreadExecutor = Executors.newSingleThreadExecutor();
    }

    public static BillingThread getInstance() {
        if (mInstance == null) {
            synchronized (BillingThread.class) {
                if (mInstance == null) {
                    mInstance = new BillingThread();
                }
            }
        }
        return mInstance;
    }

    public void addSingleThreadTask(Runnable runnable) {
        if (runnable != null) {
            // Calls made off the main thread run synchronously before this method returns, and a
            // null runnable does nothing.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                singleThreadExecutor.execute(runnable);
            } else {
                runnable.run();
            }
        }
    }
}

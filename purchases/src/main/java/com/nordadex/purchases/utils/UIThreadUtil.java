package com.nordadex.purchases.utils;

import android.os.Handler;
import android.os.Looper;

public class UIThreadUtil {
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs the task now when already on the main thread, else posts it there.
     */
    public static void addMainTask(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    /**
     * Always posts, even from the main thread, so the task never runs before the delay.
     */
    public static void postMainTask(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }
}

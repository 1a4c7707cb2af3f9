/*
 * Shares one Handler bound to the main looper, so each posted runnable runs later on the main
 * thread, in posting order.
 */
package com.nordadex.purchases.common.http;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs callbacks on Android's main thread.
 */
public class Platform {

    private static final Platform PLATFORM = new Platform();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static Platform get() {
        return PLATFORM;
    }

    public void execute(Runnable runnable) {
        mHandler.post(runnable);
    }
}

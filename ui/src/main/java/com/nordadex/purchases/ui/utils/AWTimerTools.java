package com.nordadex.purchases.ui.utils;

import android.os.Handler;
import android.os.Looper;

public class AWTimerTools {

    /**
     * A timer that runs the task on the main thread every period until cancelled.
     */
    public static AWTimer infinite(Runnable task, long periodMs) {
        return new AWTimer(task, periodMs);
    }

    public static class AWTimer {
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final Runnable mTick;
        private final long mPeriodMs;

        AWTimer(Runnable task, long periodMs) {
            mPeriodMs = periodMs;
            // The next tick is posted only after the task returns, so the period runs from the end
            // of each run. A task that throws stops the timer. Calling cancel inside the task does
            // not stop it, because the repost comes afterwards.
            mTick = new Runnable() {
                @Override
                public void run() {
                    task.run();
                    mHandler.postDelayed(this, periodMs);
                }
            };
        }

        /**
         * Starts ticking after one period; starting a running timer starts it over.
         */
        public void start() {
            cancel();
            mHandler.postDelayed(mTick, mPeriodMs);
        }

        public void cancel() {
            // Clearing every callback touches only this timer, since each AWTimer owns its own
            // Handler.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}

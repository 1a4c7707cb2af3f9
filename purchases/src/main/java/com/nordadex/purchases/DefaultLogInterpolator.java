/*
 * Passes each level straight to the android.util.Log call of the same letter, with tag and message
 * unchanged.
 */
package com.nordadex.purchases;

import android.util.Log;

/**
 * Writes the log lines to android.util.Log.
 */
public class DefaultLogInterpolator implements ILogInterpolator {
    @Override
    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

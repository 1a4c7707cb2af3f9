/*
 * Static wrappers over Android's Log, where the info, debug, warning and error levels each have a
 * tag-taking form that writes straight to Log and a message-only form that passes the fixed
 * AWUILog tag to it.
 */
package com.nordadex.purchases.ui.utils;

import android.util.Log;

public class AWUILog {

    /**
     * Tag used by the single-argument i, d, w and e overloads.
     */
    private static final String BASE_TAG = "AWUILog";

    /**
     * Read by none of the methods below.
     */
    private static final boolean isDebug = false;

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String msg) {
        i(BASE_TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String msg) {
        d(BASE_TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * Writes nothing: the body is empty and never reaches Log, whatever the message.
     */
    public static void debug(String msg) {
    }

    public static void w(String msg) {
        w(BASE_TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg) {
        e(BASE_TAG, msg);
    }

}

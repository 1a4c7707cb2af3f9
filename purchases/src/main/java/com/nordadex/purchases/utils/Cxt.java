package com.nordadex.purchases.utils;

import android.content.Context;

/**
 * Holds the application context that Billing.init was given.
 */
public class Cxt {
    private static Context mContext;

    public static void set(Context context) {
        // Keeps only the application context, so an Activity passed in is not held.
        mContext = context.getApplicationContext();
    }

    public static Context get() {
        return mContext;
    }
}

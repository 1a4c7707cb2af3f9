/*
 * Static helpers that read identity from the Android Context: a fresh random UUID on each call,
 * the secure Android ID, the package name and its version code.
 */
package com.nordadex.purchases.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.UUID;

public class AppUtil {

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The app's version code, 0 when it can't be read.
     */
    public static int packageCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A package name the package manager does not know gives 0 rather than an exception.
            return 0;
        }
    }

    public static String packageName(Context context) {
        return context.getPackageName();
    }
}

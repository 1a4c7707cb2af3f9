/*
 * Persists two strings, a random ID and a device ID, in one SPConfig store named
 * "PURCHASES_CONFIG_NAME". The store is created lazily, only once, from the context held in Cxt,
 * so Cxt must be set, as Billing.init does, before any getter or setter runs. Getters return an
 * empty string when no value has been stored.
 */
package com.nordadex.purchases;

import android.content.Context;

import com.nordadex.purchases.common.SPConfig;
import com.nordadex.purchases.utils.Cxt;

/**
 * Describes common configuration information
 *
 */
public class PurchasesConfig {

    public final static String TAG = PurchasesConfig.class.getSimpleName();

    public final static String PURCHASES_CONFIG_NAME = "PURCHASES_CONFIG_NAME";
    private static SPConfig mSpConfig;

    private static final String CACHE_RANDOM_ID = "CACHE_RANDOM_ID";
    private static final String CACHE_U_DEVICE_ID = "CACHE_U_DEVICE_ID";

    private static SPConfig getSPConfig(Context context) {
        // Double-checked creation means the context from the first call wins, and later contexts
        // are ignored. Only the application context is kept.
        if (mSpConfig == null) {
            synchronized (PurchasesConfig.class) {
                if (mSpConfig == null) {
                    mSpConfig = new SPConfig(context.getApplicationContext(), PURCHASES_CONFIG_NAME);
                }
            }
        }

        return mSpConfig;
    }

    public static SPConfig getSPConfig() {
        // The public accessor has no context parameter and relies on Cxt.get() instead.
        return getSPConfig(Cxt.get());
    }

    public static String getCacheRandomID() {
        return getSPConfig().getString(CACHE_RANDOM_ID, "");
    }

    public static void setCacheRandomID(String randomID) {
        getSPConfig().putValue(CACHE_RANDOM_ID, randomID);
    }

    public static String getUDeviceId() {
        return getSPConfig().getString(CACHE_U_DEVICE_ID, "");
    }

    public static void setUDeviceId(String uDeviceId) {
        getSPConfig().putValue(CACHE_U_DEVICE_ID, uDeviceId);
    }
}

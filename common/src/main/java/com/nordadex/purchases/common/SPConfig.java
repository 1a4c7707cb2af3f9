/*
 * Stores string and boolean settings in one private SharedPreferences file picked by name; reads
 * fall back to the given default when a key is absent, and each write opens its own editor.
 */
package com.nordadex.purchases.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings kept in the SharedPreferences of the given name.
 */
public class SPConfig {

    private final SharedPreferences mPreferences;

    public SPConfig(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putValue(String key, String value) {
        // apply updates the in-memory values at once and writes to disk later, so a read right
        // after sees the new value.
        mPreferences.edit().putString(key, value).apply();
    }

    public void putValue(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }
}

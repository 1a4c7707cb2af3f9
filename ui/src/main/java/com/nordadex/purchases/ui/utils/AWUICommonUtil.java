/*
 * Reports whether a string is neither null nor empty.
 */
package com.nordadex.purchases.ui.utils;

import android.text.TextUtils;

public class AWUICommonUtil {

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }
}

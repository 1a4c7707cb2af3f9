/*
 * Formats each log line as "[classTag][msg]" and forwards it under the fixed tag "MTGBilling" to
 * the delegate Billing currently holds. Replacing that delegate through setLogInterpolator
 * therefore redirects all of this class's output.
 */
package com.nordadex.purchases;

import com.nordadex.purchases.utils.StringUtil;

@SuppressWarnings({"unused", "WeakerAccess"})
public class BillingLog {
    private static final String BASE_TAG = "MTGBilling";
    private static final String LEFT_BOUNDARY = "[";
    private static final String RIGHT_BOUNDARY = "]";

    public static void i(String classTag, String msg) {
        Billing.getLogInterpolator().i(BASE_TAG, getFormatMsg(classTag, msg));
    }

    public static void d(String classTag, String msg) {
        Billing.getLogInterpolator().d(BASE_TAG, getFormatMsg(classTag, msg));
    }

    public static void w(String classTag, String msg) {
        Billing.getLogInterpolator().w(BASE_TAG, getFormatMsg(classTag, msg));
    }

    public static void e(String classTag, String msg) {
        Billing.getLogInterpolator().e(BASE_TAG, getFormatMsg(classTag, msg));
    }

    private static String getFormatMsg(String classTag, String msg) {
        // For example, classTag "Market" with msg "init" gives "[Market][init]".
        return StringUtil.append(LEFT_BOUNDARY, classTag, RIGHT_BOUNDARY, LEFT_BOUNDARY, msg, RIGHT_BOUNDARY);
    }
}

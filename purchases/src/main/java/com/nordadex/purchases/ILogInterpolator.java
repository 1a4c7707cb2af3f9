package com.nordadex.purchases;

/**
 * Receives every BillingLog line; set one with Billing.setLogInterpolator.
 */
public interface ILogInterpolator {
    /**
     * The four levels match android.util.Log: i, d, w and e.
     */
    void i(String tag, String msg);

    void d(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}

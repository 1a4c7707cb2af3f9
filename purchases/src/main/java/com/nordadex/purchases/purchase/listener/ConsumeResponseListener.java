/*
 * Receives a single integer response code when consumption completes.
 */
package com.nordadex.purchases.purchase.listener;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode);
}

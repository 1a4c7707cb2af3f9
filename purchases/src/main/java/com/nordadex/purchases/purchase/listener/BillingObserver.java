/*
 * Lets callers register and unregister BillingUpdatesObserver instances for billing callbacks.
 */
package com.nordadex.purchases.purchase.listener;

public interface BillingObserver {
    void addObserver(BillingUpdatesObserver observer);
    void deleteObserver(BillingUpdatesObserver observer);
}

/*
 * Callback for billing setup completion and purchase updates; updates pair an integer response
 * code with MTGPurchase objects.
 */
package com.nordadex.purchases.purchase.listener;

import com.nordadex.purchases.purchase.data.MTGPurchase;

import java.util.List;

public interface BillingUpdatesObserver {
    void onBillingClientSetupFinished();
    void onPurchasesUpdated(int responseCode, List<MTGPurchase> purchases);
    void onBillingSetupFinished(int responseCode);
}

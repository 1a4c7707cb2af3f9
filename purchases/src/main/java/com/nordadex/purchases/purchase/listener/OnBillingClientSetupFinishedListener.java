/*
 * Implements BillingUpdatesObserver with empty bodies for all three callbacks, so a subclass can
 * override only the ones it needs and ignore the rest.
 */
package com.nordadex.purchases.purchase.listener;

import com.nordadex.purchases.purchase.data.MTGPurchase;

import java.util.List;

public class OnBillingClientSetupFinishedListener implements BillingUpdatesObserver {
    @Override
    public void onBillingClientSetupFinished() {

    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<MTGPurchase> purchases) {

    }

    @Override
    public void onBillingSetupFinished(int billingResponseCode) {

    }


}

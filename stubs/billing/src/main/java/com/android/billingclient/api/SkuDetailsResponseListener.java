package com.android.billingclient.api;

import java.util.List;

/*
 * Stand-in for the Google Play Billing client (3.x API), see stubs/billing/pom.xml.
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}

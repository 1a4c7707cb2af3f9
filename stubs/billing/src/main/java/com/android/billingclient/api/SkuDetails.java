package com.android.billingclient.api;

/*
 * Stand-in for the Google Play Billing client (3.x API), see stubs/billing/pom.xml.
 */
public class SkuDetails {

    private String sku;
    private String type;
    private String price;
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private String subscriptionPeriod;
    private String freeTrialPeriod;

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /**
     * A period missing from the catalogue is null in this stub, while Play Billing's getters give
     * an empty string.
     */
    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public String getFreeTrialPeriod() {
        return freeTrialPeriod;
    }
}

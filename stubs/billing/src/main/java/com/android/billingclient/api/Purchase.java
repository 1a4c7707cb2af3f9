package com.android.billingclient.api;

import java.util.List;

/*
 * Stand-in for the Google Play Billing client (3.x API), see stubs/billing/pom.xml.
 */
public class Purchase {

    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    final String orderId;
    final String sku;
    final String type;
    final long purchaseTime;
    final String purchaseToken;
    boolean acknowledged;

    Purchase(String orderId, String sku, String type, long purchaseTime, String purchaseToken) {
        this.orderId = orderId;
        this.sku = sku;
        this.type = type;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        // This stub always answers PURCHASED, while Play Billing reports each purchase's own
        // state, which can be PENDING.
        return PurchaseState.PURCHASED;
    }

    public boolean isAutoRenewing() {
        // This stub derives the flag from the sku type, while Play Billing reads the purchase's
        // own autoRenewing value, which turns false once the user cancels.
        return BillingClient.SkuType.SUBS.equals(type);
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public static class PurchasesResult {

        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public BillingResult getBillingResult() {
            return billingResult;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}

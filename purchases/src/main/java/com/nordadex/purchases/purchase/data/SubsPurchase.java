/*
 * Subscription form of MTGPurchase, created by MTGPurchase.reBuild for payment type 1, adding the
 * server's grace-period flag and expiry time.
 */
package com.nordadex.purchases.purchase.data;

import com.nordadex.purchases.net.data.PurchaseInfo;

public class SubsPurchase extends MTGPurchase {
    private boolean inGracePeriod;
    private long expireTimeMs;

    SubsPurchase(MTGPurchase purchase, PurchaseInfo purchaseInfoFromServer) {
        super(purchase);
        // Unlike reBuild, this takes the server's order id even when the local one is set, which
        // also changes equals and hashCode.
        this.orderId = purchaseInfoFromServer.getOrderId();
        this.inGracePeriod = purchaseInfoFromServer.isInGracePeriod();
        this.expireTimeMs = purchaseInfoFromServer.getExpireTimeMs();
    }

    public boolean isInGracePeriod() {
        return inGracePeriod;
    }

    public long getExpireTimeMs() {
        return expireTimeMs;
    }

    /**
     * Compares only against expireTimeMs and ignores inGracePeriod; an expiry of 0 counts as
     * expired.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() > expireTimeMs;
    }

    @Override
    public String toString() {
        return "SubsPurchase{" + '\n' +
                "expireTimeMs=" + expireTimeMs +
                ", \npaymentType=" + paymentType +
                ", \norderId='" + orderId + '\'' +
                ", \nproductId='" + productId + '\'' +
                ", \npurchaseTime=" + purchaseTime +
                ", \ninGracePeriod=" + inGracePeriod +
                ", \npurchaseState=" + purchaseState +
                ", \nautoRenewing=" + autoRenewing +
                ", \npurchaseToken='" + purchaseToken + '\'' +
                '}';
    }
}

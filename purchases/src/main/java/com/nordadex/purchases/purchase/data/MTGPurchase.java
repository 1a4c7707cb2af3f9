/*
 * One store purchase as kept in the order cache, built through Builder or copied, and serializable
 * so BillingDAO can write it to disk. reBuild merges a server verification result into it and
 * turns payment type 1 into a SubsPurchase. Identity is the order id alone: equals and hashCode
 * ignore every other field.
 */
package com.nordadex.purchases.purchase.data;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.nordadex.purchases.net.data.PurchaseInfo;

import java.io.Serializable;

public class MTGPurchase implements Serializable {

    /**
     * Fixed so that previously serialized cache files still deserialize; changing it makes objects
     * already written fail to load.
     */
    private static final long serialVersionUID = -7429468125498430886L;

    protected int paymentType;//支付类型，1表示为自动续费
    protected String orderId;//订单id
    protected String productId;
    protected long purchaseTime;
    protected String purchaseToken;
    protected int purchaseState;
    protected boolean autoRenewing;


    public MTGPurchase(Builder builder) {
        this.paymentType = builder.paymentType;
        this.orderId = builder.orderId;
        this.productId = builder.productId;
        this.purchaseTime = builder.purchaseTime;
        this.purchaseToken = builder.purchaseToken;
        this.purchaseState = builder.purchaseState;
        this.autoRenewing = builder.autoRenewing;
    }

    /**
     * Field-by-field copy used by SubsPurchase, sharing the same String instances.
     */
    public MTGPurchase(MTGPurchase purchase) {
        this.paymentType = purchase.paymentType;
        this.orderId = purchase.orderId;
        this.productId = purchase.productId;
        this.purchaseTime = purchase.purchaseTime;
        this.purchaseToken = purchase.purchaseToken;
        this.purchaseState = purchase.purchaseState;
        this.autoRenewing = purchase.autoRenewing;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    /**
     * Applies the server's verification result; subscriptions (payment type 1) come back as a SubsPurchase.
     */
    public MTGPurchase reBuild(PurchaseInfo purchaseInfoFromServer) {
        // The server's payment type always replaces the local one.
        this.paymentType = purchaseInfoFromServer.getPaymentType();

        // Order id, auto-renewing and a purchase state of 1 come from the server only when the
        // local order id is null or empty; a purchase that already has an order id keeps its own
        // values.
        if (TextUtils.isEmpty(this.orderId)) {
            this.orderId = purchaseInfoFromServer.getOrderId();
            this.autoRenewing = purchaseInfoFromServer.isAutoRenewing();
            this.purchaseState = 1;
        }

        // The SubsPurchase is a new object, but this one has already been changed above, so
        // holders of the original also see the new payment type.
        if (this.paymentType == 1)
            return new SubsPurchase(this, purchaseInfoFromServer);

        return this;
    }

    @Override
    public String toString() {
        return "MTGPurchase{" + '\n' +
                "paymentType=" + paymentType +
                ", \norderId='" + orderId + '\'' +
                ", \nproductId='" + productId + '\'' +
                ", \npurchaseTime=" + purchaseTime +
                ", \npurchaseState=" + purchaseState +
                ", \nautoRenewing=" + autoRenewing +
                ", \npurchaseToken='" + purchaseToken + '\'' +
                '}';
    }

    /**
     * Two purchases are equal when their order ids match, including when both are null; hashCode
     * agrees by returning 0 for a null order id.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) return false;
        if (this == obj) return true;

        if (obj instanceof MTGPurchase) {
            MTGPurchase other = (MTGPurchase) obj;
            return TextUtils.equals(orderId, other.orderId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return orderId == null ? 0 : orderId.hashCode();
    }

    /**
     * Fields are package-visible so the MTGPurchase constructor can read them; build() returns a
     * new MTGPurchase on each call.
     */
    public static class Builder {
        int paymentType;
        String orderId;
        String subscriptionId;
        String productId;
        long purchaseTime;
        String purchaseToken;
        int purchaseState;
        boolean autoRenewing;

        public Builder setPaymentType(int paymentType) {
            this.paymentType = paymentType;
            return this;
        }

        public Builder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public Builder setSubscriptionId(String subscriptionId) {
            this.subscriptionId = subscriptionId;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setPurchaseTime(long purchaseTime) {
            this.purchaseTime = purchaseTime;
            return this;
        }

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public Builder setPurchaseState(int purchaseState) {
            this.purchaseState = purchaseState;
            return this;
        }

        public Builder setAutoRenewing(boolean autoRenewing) {
            this.autoRenewing = autoRenewing;
            return this;
        }

        public MTGPurchase build() {
            return new MTGPurchase(this);
        }
    }
}

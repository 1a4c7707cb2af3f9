package com.android.billingclient.api;

/*
 * Stand-in for the Google Play Billing client (3.x API), see stubs/billing/pom.xml.
 */
public class AcknowledgePurchaseParams {

    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Unlike the real builder, a missing purchase token does not throw.
         */
        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}

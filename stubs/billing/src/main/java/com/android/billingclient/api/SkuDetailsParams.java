package com.android.billingclient.api;

import java.util.List;

/*
 * Stand-in for the Google Play Billing client (3.x API), see stubs/billing/pom.xml.
 */
public class SkuDetailsParams {

    List<String> skusList;
    String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) {
            params.skusList = skusList;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        /**
         * This stub checks nothing and returns one shared instance, while Play Billing's build()
         * rejects a missing type or sku list.
         */
        public SkuDetailsParams build() {
            return params;
        }
    }
}

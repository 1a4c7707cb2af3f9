/*
 * Request payload naming a purchased product and its purchase token, optionally with a
 * subscription ID and an integer kind. It has no getters or setters.
 */
package com.nordadex.purchases.net.data;

public class RequestPurchaseInfo {

    /**
     * product id
     */
    private String productId;

    /**
     * purchase token
     */
    private String token;

    /**
     * subscription id
     */
    private String subscriptionId;

    private int kind;

    /**
     * Leaves subscriptionId null and kind 0.
     */
    public RequestPurchaseInfo(String productId, String token) {
        this.productId = productId;
        this.token = token;
    }

    public RequestPurchaseInfo(String productId, String token, String subscriptionId, int kind) {
        this.productId = productId;
        this.token = token;
        this.subscriptionId = subscriptionId;
        this.kind = kind;
    }
}

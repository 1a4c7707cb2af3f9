/*
 * Base for the purchase-query strategies run by Context. It keeps the purchase client for
 * subclasses, whose update answers through the given listener.
 */
package com.nordadex.purchases.purchase.flow;

import com.nordadex.purchases.purchase.IPurchaseClient;
import com.nordadex.purchases.purchase.listener.UpdatePurchaseListener;

public abstract class UpdatePurchaseStrategy {

    protected IPurchaseClient mPurchaseClient;

    public UpdatePurchaseStrategy(IPurchaseClient client) {
        mPurchaseClient = client;
    }

    public abstract void update(UpdatePurchaseListener listener);
}

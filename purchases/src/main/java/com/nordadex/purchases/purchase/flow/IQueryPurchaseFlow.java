/*
 * Contract for starting a query of the user's current purchases.
 */
package com.nordadex.purchases.purchase.flow;

public interface IQueryPurchaseFlow {

    void queryPurchaseFlow();
}

/*
 * Internal order store that the billing code updates: it adds, deletes and replaces MTGPurchase
 * records, with separate handling for restore purchases.
 */
package com.nordadex.purchases.purchase;

import com.nordadex.purchases.purchase.data.MTGPurchase;

import java.util.List;

public interface IProtectUserOrderProvider {


    void clear();

    boolean addPurchase(MTGPurchase purchase);

    /**
     * consumeAsync fires dataChangedEvent only when this returns true.
     */
    boolean deletePurchase(MTGPurchase purchase);

    /**
     * Removes the given purchases from the orders, except restore purchases.
     */
    boolean removeAllExceptRestore(List<MTGPurchase> purchases);

    void updatePurchase(List<MTGPurchase> purchases, boolean isRestore);

    MTGPurchase queryPurchase(String orderId, String token);

    void fillRestorePurchase();

    void releaseRestorePurchase(List<MTGPurchase> purchases);

    void dataChangedEvent();

    List<MTGPurchase> getOrders();
}
